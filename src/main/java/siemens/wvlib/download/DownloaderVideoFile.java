package siemens.wvlib.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.util.Log;

/** Simply runs the already up-and-running Download Manager.
 *
 */

public class DownloaderVideoFile {

    private static final String TAG = "DownloaderVideoFile";

    private static final boolean IS_VISIBLE_IN_DOWNLOADS_UI = true;

    public static long download(DownloadManager mDownloadManager, boolean allowMobile, String mName, String mUrl, Uri mToWhere) throws DownloadFailedException {

        Uri downloadUri = Uri.parse(mUrl);

        DownloadManager.Request downloadRequest = null;
        try {
            downloadRequest = new DownloadManager.Request(downloadUri);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, " DOWNLOAD CANCELLED! Wrong Uri?");
            e.printStackTrace();
        }

        if ( downloadRequest == null )
            throw new DownloadFailedException(DownloadFailedException.ERROR_URI_FORMAT);

        // Takes the text from the last dot to the end of the path's last segment, e.g. ".../a.mp4"
        // gives ".mp4"; without a dot no suffix is added.
        final String lastSegment = downloadUri.getLastPathSegment();
        final int dot = lastSegment == null ? -1 : lastSegment.lastIndexOf(".");
        final String extension = dot < 0 ? "" : lastSegment.substring(dot);

        String path = mToWhere.toString();
        // Appends the extension, so mToWhere must name the file without its suffix.
        final Uri mToWhereFinal = Uri.parse(path + extension);

        downloadRequest.setDestinationUri(mToWhereFinal);

        // Network needed:
        if ( allowMobile ) {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI|DownloadManager.Request.NETWORK_MOBILE);
        } else {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }

        //  Set the title of this download, to be displayed in notifications (if enabled).
        downloadRequest.setTitle(mName);
        // Set a description of this download, to be displayed in notifications (if enabled)
        downloadRequest.setDescription("..downloading..");
        // Download is made visible in the system's Downloads UI
        downloadRequest.setVisibleInDownloadsUi(IS_VISIBLE_IN_DOWNLOADS_UI);


        // Let's start downloader:
        long id = 0;
        // Checked only after the request is built, so a bad URI is reported before a missing
        // manager.
        if ( mDownloadManager != null ) {
            id = mDownloadManager.enqueue(downloadRequest);
        } else {
            throw new DownloadFailedException(DownloadFailedException.DOWNLOADMANAGER_NOT_FOUND);
        }

        return id;
    }

}
