/*
 * Serializable holder for the values a DRM license request needs. It is filled either by the
 * six-argument constructor (device, server, portal, user data and file locations) or by the
 * session constructor, which sets a session id and key id and switches the MIME type to
 * "video/mp4". isValideForLicenseCheck reports whether the first group of values is usable.
 */
package com.siemens.playoutsdk.player;

import java.io.Serializable;

/**
 * class to hold info to check license with widevine server
 */
public class WidevineDRMValues implements Serializable {
    public String WIDEVINE_MIME_TYPE = "video/wvm";
    public String DEVICE_ID = "";
    public String DRM_SERVER_URI = "";
    public String PORTAL_NAME = "";
    public String USER_DATA = "";
    public String LOCAL_FILE = "";
    public String ONLINE_FILE = "";
    public String WV_SESSION_ID = "";
    public byte[] WV_LICENSE_KEY_ID = null;

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -8598322355236535115L;

    public WidevineDRMValues() {

    }

    public WidevineDRMValues(String deviceID, String drmServerUri, String portal, String userData, String localFile, String onlineFile) {
        this.DEVICE_ID = deviceID;
        this.DRM_SERVER_URI = drmServerUri;
        this.PORTAL_NAME = portal;
        this.USER_DATA = userData;
        this.LOCAL_FILE = localFile;
        this.ONLINE_FILE = onlineFile;
    }

    public WidevineDRMValues(String wvSessionId, byte[] wvLicenseKeyId) {
        this.WV_SESSION_ID = wvSessionId;
        this.WIDEVINE_MIME_TYPE = "video/mp4";
        this.WV_LICENSE_KEY_ID = wvLicenseKeyId;
    }

    public boolean isValideForLicenseCheck() {
        // All six strings must be non-null and ONLINE_FILE must also be non-empty, while the other
        // five may be empty as their defaults are. An object built only with the session
        // constructor therefore always fails this check.
        return (DEVICE_ID != null && DRM_SERVER_URI != null && PORTAL_NAME != null && USER_DATA != null && LOCAL_FILE != null && ONLINE_FILE != null && !ONLINE_FILE.isEmpty());
    }
}
