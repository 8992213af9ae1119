/*
 * Fetches an HLS playlist and, if it is a master playlist, follows the variant with the largest
 * BANDWIDTH to its media playlist; duration and video size then come from these texts.
 * loadPlaylist returns the URI after redirects and the body as a pair, and that URI is the base
 * the variant line resolves against. Only the chosen variant's RESOLUTION is kept, and both
 * MediaFormats use fixed MIME types rather than anything read from the playlist.
 */
package siemens.wvlib;

import android.content.Context;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renderers for an HLS stream: a master playlist picks its variant of the highest bandwidth, whose
 * media playlist gives the duration (the sum of its segments; unknown while it has no
 * EXT-X-ENDLIST, i.e. live). One video and one audio track.
 */
public class HlsRendererBuilder extends RendererBuilderBase {

	private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
	private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
	private static final Pattern SEGMENT_DURATION = Pattern.compile("#EXTINF:([\\d.]+)");

	private final String mUrl;

	public HlsRendererBuilder(Context context, String userAgent, String url) {
		super(context, userAgent, null, null, null);
		mUrl = url;
	}

	@Override
	protected Media load() throws Exception {
		String[] playlist = loadPlaylist(mUrl);
		int width = -1;
		int height = -1;
		// A media playlist has no #EXT-X-STREAM-INF and is used as it is; text containing the tag
		// anywhere takes the master path.
		if (playlist[1].contains("#EXT-X-STREAM-INF")) {
			long bestBandwidth = -1;
			String variant = null;
			String[] lines = playlist[1].split("\\r?\\n");
			// Stops one short of the end because a variant's URI is on the line after its tag.
			for (int i = 0; i < lines.length - 1; i++) {
				if (!lines[i].startsWith("#EXT-X-STREAM-INF")) {
					continue;
				}
				Matcher bandwidth = BANDWIDTH.matcher(lines[i]);
				// A tag without BANDWIDTH counts as 0, which still beats the starting -1, so the
				// first such variant is picked when none names a bandwidth.
				long value = bandwidth.find() ? Long.parseLong(bandwidth.group(1)) : 0;
				if (value > bestBandwidth) {
					bestBandwidth = value;
					variant = URI.create(playlist[0]).resolve(lines[i + 1].trim()).toString();
					Matcher resolution = RESOLUTION.matcher(lines[i]);
					width = resolution.find() ? Integer.parseInt(resolution.group(1)) : -1;
					// Height is read only when the same matcher found a resolution; otherwise both
					// stay -1.
					height = width == -1 ? -1 : Integer.parseInt(resolution.group(2));
				}
			}
			playlist = loadPlaylist(variant);
		}
		Media media = new Media();
		// Sums every #EXTINF: segments of 10, 10 and 4.5 seconds give 24.5 s, rounded below to
		// 24500 ms.
		if (playlist[1].contains("#EXT-X-ENDLIST")) {
			double seconds = 0;
			Matcher segment = SEGMENT_DURATION.matcher(playlist[1]);
			while (segment.find()) {
				seconds += Double.parseDouble(segment.group(1));
			}
			media.durationMs = Math.round(seconds * 1000);
		} else {
			media.durationMs = ExoPlayer.UNKNOWN_TIME;
		}
		media.video.add(new MediaFormat("video/mp2t", width, height, null));
		media.audio.add(new MediaFormat("audio/mp4a-latm", -1, -1, null));
		return media;
	}

	/** The URI the playlist came from and its text. */
	private String[] loadPlaylist(String url) throws IOException {
		DefaultUriDataSource source = new DefaultUriDataSource(mContext, mUserAgent);
		DataSourceInputStream in = open(source, url);
		try {
			String text = readText(in);
			if (!text.startsWith("#EXTM3U")) {
				throw new IOException("Input does not start with the #EXTM3U header: " + url);
			}
			// getUri() is read after open(), so it reflects any redirect.
			return new String[] { source.getUri(), text };
		} finally {
			Util.closeQuietly(in);
		}
	}
}
