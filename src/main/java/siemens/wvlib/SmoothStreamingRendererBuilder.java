/*
 * Fetches a Smooth Streaming manifest as XML with the platform DOM parser and maps its root
 * attributes, ProtectionHeader and StreamIndex elements onto the base class's Media. The
 * constructor appends the Manifest suffix only when the URL lacks it, and passes PlayReady's UUID
 * and the given callback to the base with no offline key set id. Any ProtectionHeader marks the
 * stream encrypted, so build() creates a DRM session manager for it.
 */
package siemens.wvlib;

import android.content.Context;
import android.util.Base64;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Renderers for a Smooth Streaming stream: its manifest (url + "/Manifest") gives the duration,
 * a track per video and audio StreamIndex, and for a PlayReady-protected stream the protection
 * header, whose licence comes through drmCallback.
 */
public class SmoothStreamingRendererBuilder extends RendererBuilderBase {

	private final String mUrl;

	public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
		super(context, userAgent, StreamingDrmSessionManager.PLAYREADY_UUID, drmCallback, null);
		mUrl = url.endsWith("/Manifest") || url.endsWith("/manifest") ? url : url + "/Manifest";
	}

	@Override
	protected Media load() throws Exception {
		DefaultUriDataSource source = new DefaultUriDataSource(mContext, mUserAgent);
		DataSourceInputStream in = open(source, mUrl);
		Element manifest;
		try {
			manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		} finally {
			Util.closeQuietly(in);
		}
		// Any other XML document fails here, before a field is read.
		if (!"SmoothStreamingMedia".equals(manifest.getTagName())) {
			throw new IOException("Not a Smooth Streaming manifest: " + mUrl);
		}
		Media media = new Media();
		String timescale = manifest.getAttribute("TimeScale");
		String duration = manifest.getAttribute("Duration");
		// DOM getAttribute returns "" for a missing attribute, so the empty checks stand for
		// absence; a live stream or a missing Duration gives unknown time.
		if (!"TRUE".equalsIgnoreCase(manifest.getAttribute("IsLive")) && !duration.isEmpty()) {
			// TimeScale defaults to 10000000 ticks per second: Duration 1200000000 gives
			// 1200000000 * 1000 / 10000000 = 120000 ms.
			media.durationMs = Long.parseLong(duration) * 1000 / (timescale.isEmpty() ? 10000000L : Long.parseLong(timescale));
		} else {
			media.durationMs = ExoPlayer.UNKNOWN_TIME;
		}
		NodeList headers = manifest.getElementsByTagName("ProtectionHeader");
		for (int i = 0; i < headers.getLength(); i++) {
			Element header = (Element) headers.item(i);
			// Created lazily, so a manifest without ProtectionHeader leaves drmInitData null and
			// plays without DRM.
			if (media.drmInitData == null) {
				media.drmInitData = new DrmInitData();
			}
			// UUID.fromString needs the bare form, so the braces around SystemID are stripped; the
			// key is the header's own system id, not the UUID passed to the base.
			String systemId = header.getAttribute("SystemID").replace("{", "").replace("}", "");
			// The header text is Base64; trim drops the whitespace the XML puts around it.
			media.drmInitData.put(UUID.fromString(systemId), new DrmInitData.SchemeInitData("video/mp4", Base64.decode(header.getTextContent().trim(), Base64.DEFAULT)));
		}
		// getElementsByTagName searches all descendants in document order, so tracks keep the
		// manifest's order.
		NodeList streams = manifest.getElementsByTagName("StreamIndex");
		for (int i = 0; i < streams.getLength(); i++) {
			Element stream = (Element) streams.item(i);
			String language = stream.getAttribute("Language");
			if ("video".equals(stream.getAttribute("Type"))) {
				media.video.add(new MediaFormat("video/mp4", intAttribute(stream, "MaxWidth"), intAttribute(stream, "MaxHeight"), null));
			} else if ("audio".equals(stream.getAttribute("Type"))) {
				// An empty Language attribute becomes null, meaning no language.
				media.audio.add(new MediaFormat("audio/mp4", -1, -1, language.isEmpty() ? null : language));
			}
		}
		return media;
	}

	private static int intAttribute(Element element, String name) {
		String value = element.getAttribute(name);
		// A missing attribute gives -1; a non-numeric one throws NumberFormatException, which
		// leaves load() and reaches DemoPlayer.onRenderersError through the base.
		return value.isEmpty() ? -1 : Integer.parseInt(value);
	}
}
