// Stand-in for the backend middleware's CDN: placeholder images, a tiny clear media clip, its DASH manifest and subtitles.
package de.welribex.backend;

import de.welribex.backend.BackendData.Asset;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Files the replies name, made in code: solid-colour PNG placeholders (img/NAME.png), the profile
 * images (kids-icons/indexrange, kids-icons/aPhoneN.png, kids-icons/aTabletN.png), and per
 * playable instance (media/I-ID/...) a clear DASH manifest as long as the title, with a one-frame
 * video track (a PNG still) and a one-second tone (WAV) as placeholder tracks, plus a one-cue SRT
 * subtitle (sub/I-ID.srt).
 */
final class MediaFiles {

	private static final int W = 160, H = 90, ICON = 24;

	private MediaFiles() {
	}

	/** The bytes for a file path (after the interface prefix), or null when it names no file. */
	static byte[] serve(BackendServer server, String key, String base) {
		if (key.startsWith("img/menu_") && key.endsWith(".png"))
			return png(key.hashCode(), ICON, ICON);
		if (key.startsWith("img/") && key.endsWith(".png"))
			return png(key.hashCode());
		if (key.equals("kids-icons/indexrange"))
			return indexRange().getBytes(StandardCharsets.UTF_8);
		if (key.matches("kids-icons/a(Phone|Tablet)\\d+\\.png") && ("\n" + indexRange()).contains("\n" + key.replaceAll("\\D", "") + "\n"))
			return png(key.replaceAll("\\D", "").hashCode());
		if (key.startsWith("sub/") && key.endsWith(".srt")) {
			Asset a = server.data.assetByInstance(key.substring(4, key.length() - 4));
			return a == null ? null : ("1\n00:00:00,000 --> 00:00:01,000\n" + a.name + "\n").getBytes(StandardCharsets.UTF_8);
		}
		if (!key.startsWith("media/"))
			return null;
		String[] parts = key.split("/");
		Asset a = parts.length == 3 ? server.data.assetByInstance(parts[1]) : null;
		if (a == null || !a.playable())
			return null;
		if (parts[2].equals("manifest.mpd"))
			return mpd(a.length).getBytes(StandardCharsets.UTF_8);
		if (parts[2].equals("video.png"))
			return png(a.id.hashCode());
		if (parts[2].equals("audio.wav"))
			return wav();
		return null;
	}

	/** The profile images' index file: one image number a line, 1 to 12. */
	private static String indexRange() {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 12; i++)
			b.append(i).append('\n');
		return b.toString();
	}

	static String contentType(String key) {
		return key.endsWith(".png") ? "image/png" : key.endsWith(".wav") ? "audio/wav"
				: key.endsWith(".mpd") ? "application/dash+xml" : "text/plain; charset=UTF-8";
	}

	/** Bytes an offline download of the asset takes (video still and audio). */
	static int size(Asset a) {
		return png(a.id.hashCode()).length + wav().length;
	}

	/**
	 * The manifest of a title lasting the asset's length in minutes (at least a second); its tracks are the
	 * placeholders, named relative to it by their representation ids, so a downloaded copy plays from its folder.
	 */
	private static String mpd(int minutes) {
		String duration = minutes > 0 ? "PT" + minutes + "M" : "PT1S";
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
				+ " mediaPresentationDuration=\"" + duration + "\" minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\">"
				+ "<Period id=\"0\" start=\"PT0S\" duration=\"" + duration + "\">"
				+ "<AdaptationSet id=\"0\" contentType=\"video\" mimeType=\"image/png\"><Representation id=\"video.png\" bandwidth=\"1000\""
				+ " width=\"" + W + "\" height=\"" + H + "\"><BaseURL>video.png</BaseURL><SegmentBase indexRange=\"0-0\"/>"
				+ "</Representation></AdaptationSet>"
				+ "<AdaptationSet id=\"1\" contentType=\"audio\" mimeType=\"audio/wav\" lang=\"de\"><Representation id=\"audio.wav\""
				+ " bandwidth=\"64000\" audioSamplingRate=\"8000\"><BaseURL>audio.wav</BaseURL><SegmentBase indexRange=\"0-0\"/>"
				+ "</Representation></AdaptationSet></Period></MPD>";
	}

	/** A solid-colour PNG whose colour comes from the seed. */
	static byte[] png(int seed) {
		return png(seed, W, H);
	}

	/** A solid-colour PNG of that size (menu icons are small). */
	static byte[] png(int seed, int w, int h) {
		byte r = (byte) (64 + (seed & 0x7f)), g = (byte) (64 + ((seed >> 8) & 0x7f)), b = (byte) (64 + ((seed >> 16) & 0x7f));
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(r);
					z.write(g);
					z.write(b);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
					.put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(ByteBuffer.allocate(4).putInt(body.length).array(), 0, 4);
		out.write(t, 0, 4);
		out.write(body, 0, body.length);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
	}

	/** One second of a 440 Hz tone, 8 kHz, 8 bit, mono. */
	static byte[] wav() {
		int n = 8000;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++)
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
		return b.array();
	}
}
