/*
 * Chooses a Widevine mode for the app by reading a "drm-type" manifest meta-data entry, probing
 * classic Widevine and, when configured, modular Widevine, and comparing their scores. Each probe
 * returns DRM_NOT_SUPPORTED, DRM_NOT_SURE or DRM_SUPPORTED (0, 1, 2), so the higher number is the
 * more confident result. The classic probe registers a portal with a WidevineDrm object and checks
 * provisioning. The modular probe opens a MediaDrm session and then looks for secure decoders.
 */
package siemens.wvlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaDrm;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer.drm.FrameworkMediaDrm;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.siemens.playoutsdk.player.WidevineDRMValues;

public class DRMDetection {

    /**
     * Ordered so that a larger value means more confidence; getDrmType compares them numerically.
     */
    public static int DRM_NOT_SUPPORTED = 0;
    public static int DRM_NOT_SURE = 1;
    public static int DRM_SUPPORTED = 2;

    /** return CL_WV, CL_DASH, or empty **/
    public static String getDrmType(Context context) {

        String preferredDrmType = "CL_WV";

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // If the lookup fails or the meta-data bundle is absent, the exception is swallowed
            // and "CL_WV" stays in place.
            preferredDrmType = ai.metaData.getString("drm-type", "CL_WV");
        } catch (Exception e) { }

        // Classic Widevine is always checked, modular only when configured
        boolean preferClassicWidewevine = true;
        // Any value other than "CL_DASH" skips the modular probe, leaving its score at 0.
        boolean preferModularWidewevine = preferredDrmType.equals("CL_DASH");

        int supportClassicWidewevine = DRM_NOT_SUPPORTED;
        int supportModularWidewevine = DRM_NOT_SUPPORTED;

        if (preferClassicWidewevine) {
            supportClassicWidewevine = isWidevineClassicSupported(context);
        }

        if (preferModularWidewevine) {
            supportModularWidewevine = isWidevineModularSupported();
        }

        // Modular wins only on a strictly higher score: classic 1 with modular 2 gives "CL_DASH",
        // while 2 and 2 gives "CL_WV".
        if (supportModularWidewevine > supportClassicWidewevine) {
            return "CL_DASH";
        }

        // Reaching here with classic at 0 means modular was also 0, so the empty string signals
        // that no DRM is usable.
        return (supportClassicWidewevine == DRM_NOT_SUPPORTED) ? "" : "CL_WV";
    }

    public static int isWidevineClassicSupported(Context context) {
        int result = DRM_NOT_SUPPORTED;

        try {

            WidevineDRMValues drmValues = new WidevineDRMValues();
            drmValues.PORTAL_NAME = "welribex";
            WidevineDrm drmDetector = new WidevineDrm(context, drmValues);
            drmDetector.registerPortal();
            if (!drmDetector.isProvisionedDevice()) {
                result = DRM_NOT_SUPPORTED;
            } else {
                // On API 23 and later a provisioned device scores only NOT_SURE, so a modular
                // score of SUPPORTED outranks it in getDrmType.
                result = Build.VERSION.SDK_INT >= 23 ? DRM_NOT_SURE : DRM_SUPPORTED;
            }

        } catch (Exception ignored) {
            // Any failure in construction, registration or the provisioning check counts as
            // unsupported.
            result = DRM_NOT_SUPPORTED;
        }

        return result;
    }

    public static int isWidevineModularSupported() {
        int result = DRM_NOT_SUPPORTED;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return DRM_NOT_SUPPORTED;
        }

        if (!MediaDrm.isCryptoSchemeSupported(StreamingDrmSessionManager.WIDEVINE_UUID)) {
            return DRM_NOT_SUPPORTED;
        }

        String securityLevelL3 = "L3";
        String securityLevel = "";
        try {
            FrameworkMediaDrm wvDrm = new FrameworkMediaDrm(StreamingDrmSessionManager.WIDEVINE_UUID);
            securityLevel = wvDrm.getPropertyString("securityLevel");
            Log.i("SrtlApplication.DRM", "Widevine modular securityLevel=" + securityLevel);
            // Opening and immediately closing a session confirms the plugin is usable; a failure
            // here returns NOT_SUPPORTED through the catch below.
            byte[] sessionId = wvDrm.openSession();
            wvDrm.closeSession(sessionId);
        } catch (Exception e) {
            return DRM_NOT_SUPPORTED;
        }

        // SUPPORTED if any decoder offers secure playback or the level is "L3"; for example, an
        // "L1" device with no secure decoder found gets NOT_SURE.
        if (secureCodecsSafeToUse() || TextUtils.equals(securityLevel, securityLevelL3)){
            result = DRM_SUPPORTED;
        } else {
            result = DRM_NOT_SURE;

        }

        return result;
    }

    private static boolean secureCodecsSafeToUse() {
        boolean codecSupport = false; // Stays false below Lollipop

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
                MediaCodecInfo[] mediaCodecInfos = mcl.getCodecInfos();

                // True only when some decoder supports secure playback.
                for (MediaCodecInfo info : mediaCodecInfos) {
                    // Encoders are skipped; any decoder type with FEATURE_SecurePlayback sets the
                    // flag, and the loop keeps scanning afterwards.
                    if (info.isEncoder()) continue;
                    for (String type : info.getSupportedTypes()) {
                        if (info.getCapabilitiesForType(type).isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                            codecSupport = true;
                        }
                    }
                }

            }

        } catch (Exception ignored) {
        }

        // An exception during the scan leaves whatever value had been found before it was thrown.
        return codecSupport;
    }
}
