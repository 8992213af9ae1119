package siemens.wvlib;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Renderers for a plain media file. Its head tells the container: a WAV file gives an audio track
 * and its duration; other files a video and an audio track of unknown duration.
 */
public class ExtractorRendererBuilder extends RendererBuilderBase {

	private final Uri mUri;

	public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
		super(context, userAgent, null, null, null);
		mUri = uri;
	}

	@Override
	protected Media load() throws Exception {
		DefaultUriDataSource source = new DefaultUriDataSource(mContext, mUserAgent);
		DataSourceInputStream in = open(source, mUri.toString());
		// Only the first 64 bytes are read. The data chunk header has to lie within them, or the
		// file is not treated as WAV.
		byte[] head = new byte[64];
		int length = 0;
		try {
			// read may return fewer bytes than asked, so it loops until 64 bytes or end of stream.
			// A shorter file leaves length below 64.
			for (int n; length < head.length && (n = in.read(head, length, head.length - length)) != -1; ) {
				length += n;
			}
		} finally {
			Util.closeQuietly(in);
		}
		Media media = new Media();
		// RIFF fields are little-endian.
		long wavDurationMs = wavDurationMs(ByteBuffer.wrap(head, 0, length).order(ByteOrder.LITTLE_ENDIAN));
		if (wavDurationMs >= 0) {
			media.durationMs = wavDurationMs;
			media.audio.add(new MediaFormat("audio/wav", -1, -1, null));
		} else {
			media.durationMs = ExoPlayer.UNKNOWN_TIME;
			media.video.add(new MediaFormat(null, -1, -1, null));
			media.audio.add(new MediaFormat(null, -1, -1, null));
		}
		return media;
	}

	/** The duration of a RIFF/WAVE file from its fmt and data chunks, or -1 for other files. */
	private static long wavDurationMs(ByteBuffer head) {
		if (head.remaining() < 12 || head.getInt(0) != 0x46464952 || head.getInt(8) != 0x45564157) { // "RIFF", "WAVE"
			return -1;
		}
		long byteRate = 0;
		// Chunks start at offset 12, each with an 8-byte header (id, then size). The loop stops
		// once a header no longer fits in the buffer.
		for (int chunk = 12; chunk + 8 <= head.limit(); ) {
			int id = head.getInt(chunk);
			// The chunk size is an unsigned 32-bit value, widened to long so sizes above 2 GB stay
			// positive.
			long size = head.getInt(chunk + 4) & 0xFFFFFFFFL;
			// The byte rate lies 8 bytes into the fmt body, so 20 bytes from the chunk start must
			// be present.
			if (id == 0x20746d66 && chunk + 20 <= head.limit()) { // "fmt "
				byteRate = head.getInt(chunk + 16) & 0xFFFFFFFFL;
			} else if (id == 0x61746164 && byteRate > 0) { // "data"
				// Example: a data size of 1,764,000 bytes at 176,400 bytes/s gives 10,000 ms. A
				// data chunk before any fmt chunk leaves byteRate at 0 and is skipped.
				return size * 1000 / byteRate;
			}
			// Stops before stepping past the buffer; this also keeps the int cast below from
			// seeing huge sizes.
			if (chunk + 8 + size > head.limit()) {
				break;
			}
			chunk += 8 + (int) size;
		}
		return -1;
	}
}
