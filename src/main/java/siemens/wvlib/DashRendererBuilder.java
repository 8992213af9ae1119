/*
 * Reads a DASH manifest and turns its first period into the track lists and DRM init data that
 * RendererBuilderBase.build consumes. load() opens the URL through the base class's open(), parses
 * the MPD, then walks each adaptation set once. Protection entries fill one shared DrmInitData
 * keyed by scheme UUID, and the representation with the highest bitrate becomes that set's single
 * MediaFormat. The Widevine UUID and the callback or stored key set id go to the base constructor,
 * which uses them only when drmInitData ends up non-null.
 */
package siemens.wvlib;

import android.content.Context;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.ContentProtection;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

/**
 * Renderers for a DASH stream (MPD): a video track per video adaptation set and an audio track per
 * audio adaptation set of the first period. A Widevine-protected stream gets its licence through
 * drmCallback, or plays with the stored offline licence of downloadedLicenseKeyId.
 */
public class DashRendererBuilder extends RendererBuilderBase {

	private final String mUrl;

	public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback, byte[] downloadedLicenseKeyId) {
		super(context, userAgent, StreamingDrmSessionManager.WIDEVINE_UUID, drmCallback, downloadedLicenseKeyId);
		mUrl = url;
	}

	@Override
	protected Media load() throws Exception {
		DefaultUriDataSource source = new DefaultUriDataSource(mContext, mUserAgent);
		DataSourceInputStream in = open(source, mUrl);
		MediaPresentationDescription manifest;
		try {
			// Parsing against source.getUri(), the address after redirects, rather than mUrl gives
			// the parser the base the manifest really came from.
			manifest = new MediaPresentationDescriptionParser().parse(source.getUri(), in);
		} finally {
			Util.closeQuietly(in);
		}
		Media media = new Media();
		media.durationMs = manifest.durationMs;
		// Only period 0 is read, so later periods of a multi-period manifest add no tracks.
		Period period = manifest.getPeriod(0);
		for (AdaptationSet set : period.adaptationSets) {
			for (ContentProtection protection : set.contentProtections) {
				if (protection.uuid != null) {
					// Created lazily, so a stream whose ContentProtection entries all lack a UUID
					// keeps drmInitData null and is built without a DRM session manager.
					if (media.drmInitData == null) {
						media.drmInitData = new DrmInitData();
					}
					// Without a PSSH box in the manifest the challenge is empty.
					media.drmInitData.put(protection.uuid, protection.data != null ? protection.data : new DrmInitData.SchemeInitData("video/mp4", new byte[0]));
				}
			}
			Format best = null;
			for (Representation representation : set.representations) {
				// Strictly greater, so on equal bitrates the first wins: representations of
				// 800000, 1200000 and 1200000 pick the second.
				if (best == null || representation.format.bitrate > best.bitrate) {
					best = representation.format;
				}
			}
			// A set with no representations adds no track, but its protection data above is still
			// recorded.
			if (best == null) {
				continue;
			}
			MediaFormat format = new MediaFormat(best.mimeType, best.width, best.height, best.language);
			// Sets of any other type add no track.
			if (set.type == AdaptationSet.TYPE_VIDEO) {
				media.video.add(format);
			} else if (set.type == AdaptationSet.TYPE_AUDIO) {
				media.audio.add(format);
			}
		}
		return media;
	}
}
