package siemens.wvlib;

import android.content.ContentValues;
import android.content.Context;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.player.WidevineDRMValues;

/**
 * Widevine classic DRM through the platform's DRM framework (android.drm): registers the portal
 * with the Widevine plug-in, tells whether the device is provisioned and reads the rights of the
 * local file. Devices without the plug-in answer nothing: they count as not provisioned.
 */
public class WidevineDrm {

	private static final String TAG = "WidevineDrm";

	/** Registration statuses of a provisioned device (all content, or SD content only). */
	private static final String DEVICE_IS_PROVISIONED = "0";
	private static final String DEVICE_IS_PROVISIONED_SD_ONLY = "2";

	private final Context mContext;
	private final WidevineDRMValues mValues;
	/**
	 * Null until registerPortal has run, and also when the plug-in answered nothing;
	 * isProvisionedDevice is false in both cases.
	 */
	private String mRegistrationStatus;

	public WidevineDrm(Context context, WidevineDRMValues values) {
		mContext = context;
		mValues = values;
	}

	/** Registers the portal, licence server and device with the plug-in. */
	public void registerPortal() {
		DrmInfoRequest request = new DrmInfoRequest(DrmInfoRequest.TYPE_REGISTRATION_INFO, mValues.WIDEVINE_MIME_TYPE);
		request.put("WVPortalKey", mValues.PORTAL_NAME);
		request.put("WVDRMServerKey", mValues.DRM_SERVER_URI);
		request.put("WVDeviceIDKey", mValues.DEVICE_ID);
		request.put("WVAssetURIKey", mValues.ONLINE_FILE);
		DrmManagerClient drmManager = new DrmManagerClient(mContext);
		DrmInfo reply;
		try {
			// Without the Widevine plug-in the reply can be null; it then counts as not
			// provisioned.
			reply = drmManager.acquireDrmInfo(request);
		} finally {
			// The client is closed even when acquireDrmInfo throws.
			drmManager.close();
		}
		Object status = reply == null ? null : reply.get("WVDrmInfoRequestStatusKey");
		// Compared as a string so any value type the plug-in returns can be matched against the
		// status constants.
		mRegistrationStatus = status == null ? null : status.toString();
		Logger.d(TAG, "registerPortal status: " + mRegistrationStatus);
	}

	/** Whether registerPortal found the device provisioned. */
	public boolean isProvisionedDevice() {
		// A device provisioned for SD content only also counts as provisioned.
		return DEVICE_IS_PROVISIONED.equals(mRegistrationStatus) || DEVICE_IS_PROVISIONED_SD_ONLY.equals(mRegistrationStatus);
	}

	/** The play rights of the local file (e.g. "license_available_time"), or null if it has none. */
	public ContentValues showRightsLocal() {
		DrmManagerClient drmManager = new DrmManagerClient(mContext);
		try {
			// The client is closed after the query whether it returns or throws.
			return drmManager.getConstraints(mValues.LOCAL_FILE, DrmStore.Action.PLAY);
		} finally {
			drmManager.close();
		}
	}
}
