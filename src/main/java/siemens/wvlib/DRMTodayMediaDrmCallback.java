package siemens.wvlib;

import android.util.Base64;

import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.util.Util;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.datamodel.DRMInfoItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Asks the DRM licence server of the login's DRM settings (DRMInfoItem: the Widevine licence URL
 * wv_lic_url, else url) for a licence. The challenge is POSTed with the user's custom data
 * (user, session, merchant and, for an offline licence, asset and variant); the reply body is the
 * licence. A refusal (HTTP status other than 2xx) or a missing URL is an IOException.
 */
public class DRMTodayMediaDrmCallback implements MediaDrmCallback {

	private static final String TAG = "DRMTodayMediaDrmCallback";

	private final DRMInfoItem mDrmInfo;
	private final String mAssetId;
	private final String mVariantId;
	private final String mSessionId;

	/** For streaming: DemoPlayer passes the player's DRM session id. */
	public DRMTodayMediaDrmCallback(DRMInfoItem drmInfo, String sessionId) {
		this(drmInfo, null, null, sessionId);
	}

	/** For an offline licence of a download. */
	public DRMTodayMediaDrmCallback(DRMInfoItem drmInfo, String assetId, String variantId, String sessionId) {
		mDrmInfo = drmInfo;
		mAssetId = assetId;
		mVariantId = variantId;
		mSessionId = sessionId;
	}

	@Override
	public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws IOException {
		// An empty wv_lic_url counts as unset, so the generic url is used and an empty Widevine
		// URL never reaches the POST.
		String url = mDrmInfo.wv_lic_url != null && !mDrmInfo.wv_lic_url.isEmpty() ? mDrmInfo.wv_lic_url : mDrmInfo.url;
		if (url == null || url.isEmpty()) {
			throw new IOException("No DRM licence server set");
		}
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/octet-stream");
		// The custom data travels in a single HTTP header, so it is sent as one Base64 line.
		headers.put("x-dt-custom-data", customData());
		Logger.d(TAG, "licence request to " + url);
		return Util.executePost(url, request.getData(), headers);
	}

	/**
	 * JSON of the user's custom data. For streaming, assetId and variantId are null, and
	 * JSONObject.put with a null value removes the key, so only the offline licence carries them.
	 */
	private String customData() {
		JSONObject data = new JSONObject();
		try {
			data.put("userId", mDrmInfo.userId);
			data.put("sessionId", mSessionId);
			data.put("merchant", mDrmInfo.merchantId);
			data.put("assetId", mAssetId);
			data.put("variantId", mVariantId);
		} catch (JSONException e) {
			// The keys are constant strings and the values are strings. This is rethrown unchecked
			// because executeKeyRequest only declares IOException.
			throw new IllegalStateException(e);
		}
		// NO_WRAP keeps line breaks out of the header value.
		return Base64.encodeToString(data.toString().getBytes(), Base64.NO_WRAP);
	}
}
