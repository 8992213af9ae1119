/*
 * A serializable holder of public fields that carries what a player needs at start: player type,
 * asset identity and URL, DRM license URLs and identifiers, preferred audio and subtitle
 * languages, and age-restriction and PIN values. It also carries timeshift settings and lists of
 * asset instances, audio channels and bookmarks. It has no methods, so any field left unset stays
 * null, zero or false.
 */
package siemens.wvlib;

import com.siemens.components.tools.datamodel.TimePointItem;
import com.siemens.playoutsdk.datamodel.AudioChnItem;
import com.siemens.playoutsdk.datamodel.assets.AssetInstanceItem;
import com.siemens.playoutsdk.datamodel.xml.CDNKeepAliveItem;

import java.io.Serializable;
import java.util.ArrayList;

public class UniPlayerInitData implements Serializable
{
    /**
     * A fixed serialVersionUID keeps stored or passed instances readable after compatible field
     * changes, as long as this value stays the same.
     */
    private static final long serialVersionUID = -2409675483016990025L;

    public int uniPlayerType;
    
    public long timestampSeconds;
    
    public String instId;
    public String scId;
    
    public String assetId;
    public String assetName;
    public String assetUrl;
    public int assetType;

    public String drm_fp_lic_url;
    public String drm_wv_lic_url;
    
    public byte[] drmDownloadedLicenseKeyId;
    
    public String drmAssetId;
    public String drmMerchantId;
    public String drmUserId;
    public String drmSessionId;
    public String drmVariantId;
    
    public String audioTrackLang;
    public String srtTrackLang;
    
    public boolean isDrm;
    public boolean isDownloaded;
    
    public String lowestAgeRst;
    public String pin;
    
    public String primaryAdServer;
    
    /**
     * Both flags start false, so callers must turn seeking and timeshift on explicitly.
     */
    public boolean autoSeekToTime = false;
    public boolean swiped;
    
    public boolean isTimeshifted = false;
 
    public long timeIntoPast;
    
    public long timeshiftWindowSeconds;
    
    public ArrayList<AssetInstanceItem> instances;
    
    public ArrayList<AudioChnItem> langs;

    public ArrayList<TimePointItem> bmarks;
    
    public CDNKeepAliveItem cdnKeepaliveItem;
}
