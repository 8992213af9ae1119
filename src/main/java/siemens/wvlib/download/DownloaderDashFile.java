package siemens.wvlib.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.ContentProtection;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.FrameworkMediaDrm;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.extractor.mp4.PsshAtomUtil;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;
import com.siemens.playoutsdk.datamodel.DRMInfoItem;

import java.io.File;
import java.io.IOException;

import siemens.wvlib.DRMTodayMediaDrmCallback;

/** Simply downloads the DASH manifest(local url), encrypted video and audio (remote urls, cdn)
 * The DASH manifest and Video & Audio have different Ids, hence, one Id per download.
 */

class DownloaderDashFile {

    private static final String TAG = "DownloaderDashFile";

    private static final boolean IS_VISIBLE_IN_DOWNLOADS_UI = true;

    /**
     * @param context
     * @param mDownloadManager
     * @param allowMobile
     * @param mName
     * @param mUrl
     * @param manifest
     * @param mToWhere
     * @return
     * @throws DownloadFailedException
     */
    public static long download(Context context, DownloadManager mDownloadManager, boolean allowMobile, String mName, String mUrl, MediaPresentationDescription manifest, Uri mToWhere) throws DownloadFailedException {

        // Grab the first period of Manifest, hmm, funny name.
        Period period = manifest.getPeriod(0);

        Representation audioRepresentation = null;
        Representation videoRepresentation = null;

        for ( AdaptationSet adaptationSet : period.adaptationSets ) {

            // Keeps the highest bitrate across all audio sets; a tie keeps the first one found.
            if (adaptationSet.type == AdaptationSet.TYPE_AUDIO ) {

                for ( Representation representation : adaptationSet.representations ) {
                    // Find Audio Rep with the highest bitrate
                    if ( audioRepresentation == null ||
                            representation.format.bitrate > audioRepresentation.format.bitrate ) {
                        audioRepresentation = representation;
                    }
                }
            }

            if (adaptationSet.type == AdaptationSet.TYPE_VIDEO ) {

                for ( Representation representation : adaptationSet.representations ) {
                    // Find Video Rep with the highest bitrate
                    if ( videoRepresentation == null ||
                            representation.format.bitrate > videoRepresentation.format.bitrate ) {
                        videoRepresentation = representation;
                    }
                }
            }
        }

        String baseUrlVideo = null, mIdVideo = null;
        // Only single-segment representations carry one base URL that can be fetched as a whole
        // file; any other kind leaves the URL null.
        if ( videoRepresentation instanceof Representation.SingleSegmentRepresentation) {
            Representation.SingleSegmentRepresentation singleSegmentRepresentation =  (Representation.SingleSegmentRepresentation)videoRepresentation;
            baseUrlVideo = singleSegmentRepresentation.baseUrl;
            mIdVideo = singleSegmentRepresentation.format.id;
         }

        String baseUrlAudio = null, mIdAudio = null;
        if ( audioRepresentation instanceof Representation.SingleSegmentRepresentation ) {
            Representation.SingleSegmentRepresentation singleSegmentRepresentation = (Representation.SingleSegmentRepresentation) audioRepresentation;
            baseUrlAudio = singleSegmentRepresentation.baseUrl;
            mIdAudio = singleSegmentRepresentation.format.id;
        }

        // Both tracks need a direct URL, otherwise the download would be incomplete, so this fails
        // before anything is enqueued.
        if ( baseUrlAudio == null || baseUrlVideo == null )
            throw new DownloadFailedException(DownloadFailedException.ERROR_URI_FORMAT);

        if ( mDownloadManager == null )
            throw new DownloadFailedException(DownloadFailedException.DOWNLOADMANAGER_NOT_FOUND);

        // Ensure path we want to download to exists:
        File mpdDirectory = new File(mToWhere.getPath());
        VideoDownloadManager.ensurePathExists(context, mpdDirectory);

        // Slots in order: manifest, video, audio.
        long[] idsOfDownloads = new long[3];

        // MainFest:
        Uri downloadUri = Uri.parse(mUrl);
        Uri downloadUriVideo = Uri.parse(baseUrlVideo);
        Uri downloadUriAudio = Uri.parse(baseUrlAudio);

        DownloadManager.Request downloadRequest = null;
        DownloadManager.Request downloadRequestVideo = null;
        DownloadManager.Request downloadRequestAudio = null;
        try {
            downloadRequest = new DownloadManager.Request(downloadUri);
            downloadRequestVideo = new DownloadManager.Request(downloadUriVideo);
            downloadRequestAudio = new DownloadManager.Request(downloadUriAudio);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " DOWNLOAD CANCELLED! Wrong Uri?");
            e.printStackTrace();
        }

        if ( downloadRequest == null || downloadRequestVideo == null || downloadRequestAudio == null )
            throw new DownloadFailedException(DownloadFailedException.ERROR_URI_FORMAT);

        // Where to download to:
        downloadRequest.setDestinationUri(Uri.parse(mToWhere + "/Manifest.mpd"));
        // Media files are named by format id beside Manifest.mpd in the same folder.
        downloadRequestVideo.setDestinationUri(Uri.parse(mToWhere + "/" + mIdVideo));
        downloadRequestAudio.setDestinationUri(Uri.parse(mToWhere + "/" + mIdAudio));

        // Network needed:
        if ( allowMobile ) {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
            downloadRequestVideo.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
            downloadRequestAudio.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
        } else {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            downloadRequestVideo.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            downloadRequestAudio.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

         // Manifest:

        //  Set the title of this download, to be displayed in notifications (if enabled).
        downloadRequest.setTitle("Manifest " + mName);
        // Set a description of this download, to be displayed in notifications (if enabled)
        downloadRequest.setDescription("..downloading..");
        // Download is made visible in the system's Downloads UI
        downloadRequest.setVisibleInDownloadsUi(IS_VISIBLE_IN_DOWNLOADS_UI);


        // The manifest is enqueued first; if a later enqueue throws, the earlier requests stay
        // queued.
        long id = mDownloadManager.enqueue(downloadRequest);

        // At end, always save
        idsOfDownloads[0] = id;

        // Video:

        //  Set the title of this download, to be displayed in notifications (if enabled).
        downloadRequestVideo.setTitle("Video " + mName);
        // Set a description of this download, to be displayed in notifications (if enabled)
        downloadRequestVideo.setDescription("..downloading..");
        // Download is made visible in the system's Downloads UI
        downloadRequestVideo.setVisibleInDownloadsUi(IS_VISIBLE_IN_DOWNLOADS_UI);

        id = mDownloadManager.enqueue(downloadRequestVideo);

        // At end, always save
        idsOfDownloads[1] = id;

        // Audio:

        //  Set the title of this download, to be displayed in notifications (if enabled).
        downloadRequestAudio.setTitle("Audio " + mName);
        // Set a description of this download, to be displayed in notifications (if enabled)
        downloadRequestAudio.setDescription("..downloading..");
        // Download is made visible in the system's Downloads UI
        downloadRequestAudio.setVisibleInDownloadsUi(IS_VISIBLE_IN_DOWNLOADS_UI);

        id = mDownloadManager.enqueue(downloadRequestAudio);

        // At end, always save
        idsOfDownloads[2] = id;

        // Return Video id
        return idsOfDownloads[1];
    }


    /** Loads and parsed a MediaPresentationDescription from a Uri.
     *
     * @param context
     * @param mUrl
     * @return
     * @throws IOException
     * @throws InterruptedException
     */
    static MediaPresentationDescription loadMediaPresentationDescription(Context context, String mUrl)
            throws IOException, InterruptedException {

        // The user agent is built from the context plus the fixed name string.
        String userAgent = Util.getUserAgent(context, "welribex");
        MediaPresentationDescriptionParser parser = new MediaPresentationDescriptionParser();

        DefaultUriDataSource manifestDataSource = new DefaultUriDataSource(context, userAgent);

        return load(parser, manifestDataSource, mUrl);
    }


    /** Loads and parses a Dash manifest
     *
     * @param parser
     * @param manifestDataSource
     * @param url
     * @return
     * @throws IOException
     * @throws InterruptedException
     */
    protected static MediaPresentationDescription load(
            MediaPresentationDescriptionParser parser,
            DefaultUriDataSource manifestDataSource,
            String url) throws IOException, InterruptedException {

        DataSpec dataSpec = new DataSpec(Uri.parse(url), DataSpec.FLAG_ALLOW_GZIP);
        DataSourceInputStream inputStream = new DataSourceInputStream(manifestDataSource, dataSpec);
        try {
            inputStream.open();
            // Uses the data source's resolved URI, so relative URLs in the manifest resolve
            // against any redirect target.
            return parser.parse(manifestDataSource.getUri(), inputStream);
        } finally {
            // Runs on success and on failure, so the stream is always released.
            Util.closeQuietly(inputStream);
        }
    }

    /** Load License from MediaPresentationDescription
     *
     * @param manifest
     * @param drmData
     * @param drmAssetId
     * @param drmVariantId
     * @param drmSessionId
     * @return
     * @throws IOException
     * @throws UnsupportedDrmException
     */
    static byte[] loadLicense(MediaPresentationDescription manifest, DRMInfoItem drmData, String drmAssetId, String drmVariantId, String drmSessionId) throws IOException, UnsupportedDrmException {

        DrmInitData.SchemeInitData schemeInitData = null;
        Period period = manifest.getPeriod(0);

        for ( AdaptationSet adaptationSet : period.adaptationSets ) {

            // Only getting Video here, Todo - should look at Audio too?
            // And we should NOT look at both Audio AND Video,
            // Because ALL have same init data I guess?

            if ( (adaptationSet.type == AdaptationSet.TYPE_VIDEO) && (adaptationSet.contentProtections.size() > 0) )  {

                for ( ContentProtection contentProtection : adaptationSet.contentProtections ) {

                    // Takes the first Widevine entry in a video set; audio sets are never looked
                    // at.
                    if (contentProtection.uuid != null && contentProtection.uuid.equals(StreamingDrmSessionManager.WIDEVINE_UUID)) {
                        schemeInitData = contentProtection.data;
                        break;
                    }
                }
            }
        }

        if ( schemeInitData == null )
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);


        // Before API 21 the scheme-specific data is unwrapped from the PSSH box; when parsing
        // returns null the raw data stays as is.
        if (Util.SDK_INT < 21) {
            // Prior to L the Widevine CDM required data to be extracted from the PSSH atom.
            byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(schemeInitData.data, StreamingDrmSessionManager.WIDEVINE_UUID);
            if (psshData != null) {
                schemeInitData = new DrmInitData.SchemeInitData(schemeInitData.mimeType, psshData);
            }
        }

        ExoMediaDrm<FrameworkMediaCrypto> mediaDrm;
        try {
            mediaDrm = new FrameworkMediaDrm(StreamingDrmSessionManager.WIDEVINE_UUID);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }

        ExoMediaDrm.KeyRequest keyRequest;
        byte[] sessionId;

        try {
            sessionId = mediaDrm.openSession();
            // Offline key type asks for a persistable license so playback can happen without the
            // network.
            keyRequest = mediaDrm.getKeyRequest(sessionId, schemeInitData.data, schemeInitData.mimeType,
                    ExoMediaDrm.KEY_TYPE_OFFLINE, null);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }

        DRMTodayMediaDrmCallback drmTodayMediaDrmCallback = new DRMTodayMediaDrmCallback(drmData, drmAssetId, drmVariantId, drmSessionId);

        byte[] bytes = drmTodayMediaDrmCallback.executeKeyRequest(StreamingDrmSessionManager.WIDEVINE_UUID, keyRequest);

        byte[] licenseKeyId = null;

        if ( bytes == null ) {
            // A null response is an error, since provideKeyResponse needs bytes to store.
            throw new IOException("License to store from executeKeyRequest is NULL");
        }

        try {
            // On failure this stays null and the caller gets null rather than an exception.
            licenseKeyId = mediaDrm.provideKeyResponse(sessionId, bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The session is closed whether or not the key response was accepted.
        mediaDrm.closeSession(sessionId);

        return licenseKeyId;
    }
}
