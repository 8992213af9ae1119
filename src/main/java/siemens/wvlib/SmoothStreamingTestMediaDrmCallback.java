package siemens.wvlib;

import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;
import com.siemens.playoutsdk.player.Player;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Asks a PlayReady test licence server for a licence: the one the key request names, else the key
 * server of the login's DRM settings (Player.mKeyServer).
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {

	@Override
	public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
		// A non-empty URL in the key request wins; Player.mKeyServer is only the fallback.
		String url = request.getDefaultUrl().isEmpty() ? Player.mKeyServer : request.getDefaultUrl();
		if (url == null || url.isEmpty()) {
			throw new IOException("No DRM licence server set");
		}
		Map<String, String> headers = new HashMap<>();
		// The PlayReady challenge is XML, hence text/xml.
		headers.put("Content-Type", "text/xml");
		return Util.executePost(url, request.getData(), headers);
	}
}
