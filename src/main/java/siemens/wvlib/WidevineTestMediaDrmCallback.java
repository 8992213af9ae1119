package siemens.wvlib;

import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;
import com.siemens.playoutsdk.player.Player;

import java.io.IOException;
import java.util.UUID;

/**
 * Asks a Widevine test licence proxy for a licence: the one the key request names, else the key
 * server of the login's DRM settings (Player.mKeyServer), for the content id and provider given.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

	private final String mContentId;
	private final String mProvider;

	public WidevineTestMediaDrmCallback(String contentId, String provider) {
		mContentId = contentId;
		mProvider = provider;
	}

	@Override
	public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
		// A non-empty URL in the key request wins over Player.mKeyServer.
		String url = request.getDefaultUrl().isEmpty() ? Player.mKeyServer : request.getDefaultUrl();
		if (url == null || url.isEmpty()) {
			throw new IOException("No DRM licence server set");
		}
		// An empty content id leaves the URL unchanged. Otherwise the parameters are joined with
		// "?" or "&" depending on an existing query. Example: ".../lic" with id "abc" and provider
		// "p" gives ".../lic?video_id=abc&provider=p".
		if (!mContentId.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + "video_id=" + mContentId + "&provider=" + mProvider;
		}
		return Util.executePost(url, request.getData(), null);
	}
}
