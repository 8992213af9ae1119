package com.siemens.playoutsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.connection.parsers.AnonymousParser;
import com.siemens.playoutsdk.connection.parsers.CommonResponseDataParser;
import com.siemens.playoutsdk.connection.parsers.GetAssetListParser;
import com.siemens.playoutsdk.connection.parsers.GetAssetsDetailsParser;
import com.siemens.playoutsdk.connection.parsers.GetBookmarksParser;
import com.siemens.playoutsdk.connection.parsers.GetEpgDescriptionParser;
import com.siemens.playoutsdk.connection.parsers.GetEpgParser;
import com.siemens.playoutsdk.connection.parsers.GetPersonDetailsParser;
import com.siemens.playoutsdk.connection.parsers.GetPlaylistsParser;
import com.siemens.playoutsdk.connection.parsers.ListDevicesParser;
import com.siemens.playoutsdk.connection.parsers.McsParser;
import com.siemens.playoutsdk.connection.parsers.SdkXmlParser;
import com.siemens.playoutsdk.connection.parsers.SearchDataParser;
import com.siemens.playoutsdk.datamodel.BookmarkItem;
import com.siemens.playoutsdk.datamodel.DeviceSlot;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ParamItem;
import com.siemens.playoutsdk.datamodel.PlayerNotifyItem;
import com.siemens.playoutsdk.datamodel.PlaylistValidityItem;
import com.siemens.playoutsdk.datamodel.PrimaryAssetFilter;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.SecondaryAssetFilter;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.SubtitleItem;
import com.siemens.playoutsdk.datamodel.SwipeDeviceItem;
import com.siemens.playoutsdk.datamodel.TagFilter;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.swipe.SwipeItem;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.EPGData;
import com.siemens.playoutsdk.datamodel.xml.EPGDescription;
import com.siemens.playoutsdk.datamodel.xml.NotifIdsListParserResponse;
import com.siemens.playoutsdk.datamodel.xml.NotifListParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.Playlist;
import com.siemens.playoutsdk.datamodel.xml.PlaylistList;
import com.siemens.playoutsdk.datamodel.xml.RecommendationParserResponse;
import com.siemens.playoutsdk.datamodel.xml.SwipeData;
import com.siemens.playoutsdk.general.AesSecurity;
import com.siemens.playoutsdk.general.Logger;
import com.siemens.playoutsdk.managers.Service;
import com.siemens.playoutsdk.managers.ServiceManager;
import com.siemens.playoutsdk.managers.URLCreator;
import com.siemens.playoutsdk.player.Player;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * <p>
 * GenericInterface provides all common needed functions to communicate with the
 * PLAYOUT cloud. Here you can also keep session information, which is
 * needed for all server communication.
 * </p>
 *
 */
public abstract class GenericInterface extends ServiceManager {
    /** DRM solution sent on login, can be changed before login */
    public static String selectedDRMSolution = "CL_WV";

    private static final String TAG = "SwipeServiceManager";

    public static final String PLAYLIST_PL_NAME = "Playlist";
    public static final String FAVORITES_PL_NAME = "Favorites";
    public static final String HISTORY_PL_NAME = "History";
    public static final String WHITELIST_PL_NAME = "Whitelist";
    public static final String BLACKLIST_PL_NAME = "Blacklist";
    public static final String PLAYLIST_PL_TYPE = "default";
    public static final String FAVORITES_PL_TYPE = "favorites";
    public static final String HISTORY_PL_TYPE = "history";
    public static final String WHITELIST_PL_TYPE = "whitelist";
    public static final String BLACKLIST_PL_TYPE = "blacklist";

    // member variables
    private static String mWatchlistId = null;
    private static String mHistoryId = null;
    private static String mFavoritesId = null;
    private static String mWhiteListId = null;
    private static String mBlackListId = null;

    public static final String NO_SESSION = "no_session_id_assigned";

    public static final String PAY_TYPE_ALA_CARTE = "ala";
    public static final String PAY_TYPE_WILD_CARD = "wild";

    public static final String SERVICE_CATEGORY_TYPE_BUTTON = "PARENT_BUTTON";

    public static final String POPUP_ID_MORE_DEVICE = "mp_setting_addDev";
    public static final String POPUP_ID_MAX_DEVICES = "mp_setting_maxDev";
    public static final String POPUP_ID_MAND_TV = "mp_setting_mandTV";
    public static final String POPUP_ID_DEVICE_ADDED = "mp_setting_add1Dev";



    public interface ProfileLoadedListener {
        void callback(boolean isLoaded);
    }
    public interface CommonErrorHandleInterface{
        public void checkCommonErrors(Context context, ArrayList<ResponseItem> responses);
    }
    // LinkedHashMap preserve the ordering of elements
    protected LinkedHashMap<Integer, ServiceItem> mServiceCategories;
    protected String mSessionId = "";
    protected String mNpsToken = "";
    private CommonErrorHandleInterface mErrorInterface;
    protected int mSessionType;

    protected ProfileV2Item mSelectedProfile;
    protected ProfileV2Item mSelectedProfileParent;

    private ArrayList<DeviceSlot> mSlotList;
    /**
     * This list is replaced, not mutated, by setDevices and listDevices; callers that hold the old
     * list do not see updates.
     */
    private ArrayList<SwipeDeviceItem> mDeviceList = new ArrayList<SwipeDeviceItem>();
    private String mAppVersion;
    private Boolean mProfileLoaded = false;
    private String mProfilePIN;
    private String mProfileParentSel;
    private int mMaxSubAccounts = -1;
    private int mCountSubAccounts = -1;

    protected HashMap<String, ArrayList<SubtitleItem>> mSubtitleMap = new HashMap<String, ArrayList<SubtitleItem>>();

    //Swipe stuff
    private boolean swipeEnabled = true;
    private SwipeDeviceItem pairedDevice = null;
    private ArrayList<SwipeDeviceItem> swipeDevices = new ArrayList<SwipeDeviceItem>();
    private int pairedDeviceState = PAIRED_DEVICE_STATE_NOTHING;
    protected boolean swipeNotifsDisabled = false;
    /**
     * Public and mutable, shared across all instances.
     */
    public static int SWIPE_POSITION_COMPENSATION = 5000;

    public static final int UNKNOWN = 0;
    public static final int ANONYMOUS = 1;
    public static final int LOGGED_IN = 2;
    public static final int EXPIRED = 3;

    /**
     * actions for swipe device
     */
    public static final String SWIPE_ACTION_BACK = "back";
    public static final String SWIPE_ACTION_FF = "ff";
    public static final String SWIPE_ACTION_RR = "rr";
    public static final String SWIPE_ACTION_RESUME = "resume";
    public static final String SWIPE_ACTION_PAUSE = "pause";
    public static final String SWIPE_ACTION_STOP = "stop";
    public static final String SWIPE_ACTION_PLAY = "play";
    public static final String SWIPE_ACTION_WAIT = "wait";
    public static final String SWIPE_ACTION_IDLE = "idle";
    public static final String SWIPE_ACTION_UNPAIR = "unpair";
    public static final String SWIPE_ACTION_PAIR = "pair";

    /**
     * types of assets
     */
    public static final String SWIPE_TYPE_TRAILER = "trailer";
    public static final String SWIPE_TYPE_EPG = "channel";
    public static final String SWIPE_TYPE_MOVIE = "video";

    public static final String SWIPE_DEVIDE_TYPE_RECEIVER = "receiver";

    /**
     * constraint values for assettype
     */
    public static final String ASSET_TYPE_VOD = "vod";
    public static final String ASSET_TYPE_TVCHANNEL = "tv";
    public static final String ASSET_TYPE_CHANNEL = "channel";
    public static final String ASSET_TYPE_CHANNEL_2 = "tv_channel";
    public static final String ASSET_TYPE_CATCHUP = "catchup";
    public static final String ASSET_TYPE_PLAY = "play";
    public static final String ASSET_TYPE_MUSIC = "musicvod";
    public static final String ASSET_TYPE_SHOW = "show";
    public static final String ASSET_TYPE_SEASON = "season";
    public static final String ASSET_TYPE_EPISODE = "episode";
    public static final String ASSET_TYPE_AUDIO = "audiobook";
    public static final String SOCIAL_NETWORK_TYPE_AMAZON = "Amazon";


    /**
     * constraint values for pay state (/payment)
     */
    public static final int PAY_STATE_PENDING = 0;
    public static final int PAY_STATE_SUCCESS = 1;
    public static final int PAY_STATE_FAILURE = 2;

    /**
     * playState (/playState)
     */
    public static final int PAIRED_DEVICE_STATE_NOTHING = 0;
    public static final int PAIRED_DEVICE_STATE_PLAYING = 1;
    public static final int PAIRED_DEVICE_STATE_PAUSED = 2;

    /**
     * DRM Customer solution Widevine
     */
    public static final String DRM_TYPE_CL_WV = "CL_WV";
    public static final String DRM_TYPE_CL_DASH = "CL_DASH";


    /**
     * constraint values for parameter unregister_type (for unregister request)
     */
    public static final String UNREGISTER_KEEPACTIVE = "keepactive";
    public static final String UNREGISTER_IMMEDIATELY = "immediately";
    public static final String UNREGISTER_DISABLE = "disable";

    /**
     * constraint values for asset list type
     */
    public static final int VOD_MOVIE = 0;
    public static final int VOD_SHOW = 1;
    public static final int VOD_SHOW_SEASON = 2;
    public static final int VOD_SHOW_EPISODE = 3;
    public static final int EPG = 4;
    public static final int VOD_CATCHUP = 5;
    public static final int VOD_PLAY = 6;
    public static final int VOD_MUSIC_CLIP = 7;
    public static final int VOD_PACKAGE = 8;
    public static final int AUDIOBOOK = 9;

    public static final int SOCIAL_TYPE_ASSET = 0;
    public static final int SOCIAL_TYPE_EPG = 1;

    /**
     * Returns the Interface which handles common errors.
     *
     * @return the Interface
     */
    public CommonErrorHandleInterface getCommonErrorHandleInterface() {
        return mErrorInterface;
    }

    /**
     * Constructor, sets the session id to empty and type to UNKNOWN
     *
     * @param errorInterface Interface which handles common errors
     */
    @SuppressLint("UseSparseArrays")
    GenericInterface(CommonErrorHandleInterface errorInterface) {
        this.mErrorInterface = errorInterface;
        this.mSessionType = UNKNOWN;
        this.mSessionId = "";
        // The watchlist id is static, so creating a new instance also resets it for any other
        // instance.
        mWatchlistId = null;
        mServiceCategories = new LinkedHashMap<Integer, ServiceItem>();
    }

    /**
     * Clear session data (session_id and user_group)
     */
    public void clearSessionData() {
        // After this the session id is the NO_SESSION marker rather than empty, while the S_ID
        // parameter is set to an empty string.
        mSessionId = NO_SESSION;
        putParam(URLCreator.S_ID, "");
        putParam(URLCreator.USER_GROUP, null);
        mSessionType = UNKNOWN;
        mWatchlistId = null;
        mSelectedProfile = null;
    }

    /**
     * Returns the current session id. This may be the session id of a logged in user or the
     * session of an anonymous user.
     *
     * @return the session id
     */
    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Sets the current session id.
     *
     * @param session_id the session id
     */
    public void setSessionId(String session_id) {
        // Setting a new session id invalidates the cached watchlist id and updates the S_ID
        // request parameter.
        mSessionId = session_id;
        mWatchlistId = null;
        putParam(URLCreator.S_ID, mSessionId);
    }

    /**
     * Returns the currently selected profile
     *
     * @return selected profile
     */
    public ProfileV2Item getSelectedProfile() {
        return mSelectedProfile;
    }

    /**
     * Sets the selected profile
     *
     * @param selectedProfile ProfileV2Item
     */
    public void setSelectedProfile(ProfileV2Item selectedProfile) {
        mSelectedProfile = selectedProfile;
    }

    /**
     * Returns the selected profile | mSelectedProfileParent is returned
     *
     * @return selected profileParent
     */
    public ProfileV2Item getSelectedProfileParent() {
        return mSelectedProfileParent;
    }

    /**
     * Sets the selected profile parent
     *
     * @param selectedProfileParent ProfileV2Item
     */
    public void setSelectedProfileParent(ProfileV2Item selectedProfileParent) {
        mSelectedProfileParent = selectedProfileParent;
    }

    /**
     *
     * @return mSelectedProfile.getPlaylistValidity
     */
    public PlaylistValidityItem getProfilePlaylistValidity() {
        // Returns null when no profile is selected.
        return (mSelectedProfile != null) ? mSelectedProfile.getPlaylistValidity() : null;
    }

    /**
     * Returns the nps token
     *
     * @return npsToken
     */
    public String getNpsToken() {
        return mNpsToken;
    }

    /**
     * Returns the current session type. mSessionType returned
     *
     * @return current session type
     */
    public int getSessionType() {
        return mSessionType;
    }

    /**
     * Sets the current session type
     *
     * @param session_type current session type
     */
    public void setSessionType(int session_type) {
        mSessionType = session_type;
    }

    /**
     * Returns true if the current session is from a logged in user
     */
    public boolean isLoggedIn() {
        return (mSessionType == LOGGED_IN);
    }

    /**
     * Returns the service categories
     *
     * @return LinkedHashMap<Integer, ServiceItem>
     */
    public LinkedHashMap<Integer, ServiceItem> getServiceCategories() {
        return mServiceCategories;
    }

    /**
     * Returns a service, provided by type
     *
     * @return the searched ServiceItem
     */
    public ServiceItem getServiceFromType(String type) {
        // This is a linear search in insertion order, so the first category with a matching type
        // wins. An item with a null type throws.
        if (!mServiceCategories.values().isEmpty()) {
            Iterator<ServiceItem> iterator = mServiceCategories.values().iterator();
            ServiceItem item;
            while (iterator.hasNext()) {
                item = iterator.next();
                if (item.getType().equals(type)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns a service, provided by id
     *
     * @return the searched ServiceItem
     */
    public ServiceItem getServiceFromId(String serviceCategoryId) {
        // The id must be numeric; an unknown id returns null.
        return mServiceCategories
                .get(Integer.parseInt(serviceCategoryId));
    }

    /**
     * Returns all service categories.
     *
     * @return a LinkedHashMap of all service categories. Parent service categories
     * can be accessed via getChildServices
     */
    public LinkedHashMap<Integer, ServiceItem> getServiceAllCategories() {
        return mServiceCategories;
    }

    /** Returns all buttons */
    public ArrayList<ServiceItem> getServiceAllButtonCategories() {
        ArrayList<ServiceItem> buttonCategories = new ArrayList<ServiceItem>();
        for (ServiceItem item : mServiceCategories.values()) {
            if (item.getType().equals(SERVICE_CATEGORY_TYPE_BUTTON)) {
                buttonCategories.add(item);
            }
        }
        return buttonCategories;
    }

    /**
     * Returns the top level service categories.
     */
    public ArrayList<ServiceItem> getServiceTopLevelCategories() {
        // A top-level category has an empty parent id (see getScList).
        ArrayList<ServiceItem> topLevelCategories = new ArrayList<ServiceItem>();
        for (ServiceItem item : mServiceCategories.values()) {
            if (item.getParentID().length() == 0) {
                topLevelCategories.add(item);
            }
        }
        return topLevelCategories;
    }

    /**
     * Returns the child service categories of the given category
     */
    public ArrayList<ServiceItem> getServiceCategories(
            String parentServiceCategoryId) {
        // A parent id that is not in the map makes the get return null, and the following call
        // then throws.
        return mServiceCategories.get(Integer.parseInt(parentServiceCategoryId))
                .getChildServices();
    }

    /**
     * Sets the service items.
     *
     * @param listOfserviceCategories List of service categories
     */
    public void setServiceCategories(
            LinkedHashMap<Integer, ServiceItem> listOfserviceCategories) {
        mServiceCategories = listOfserviceCategories;
    }

    /**
     * Returns the list of 'My Devices' devices
     */
    public ArrayList<SwipeDeviceItem> getListOfDevices() {
        return mDeviceList;
    }

    /** Returns list of 'My Devices' slots */
    public ArrayList<DeviceSlot> getSlotList() {
        return mSlotList;
    }

    /**
     * Return slot on given position
     *
     * @param position of searched slot
     * @return DeviceSlot
     */
    public DeviceSlot getSlotOnPosition(int position) {
        // This throws a NullPointerException if listDevices has not yet run, or ran without slot
        // data, because mSlotList is then null.
        for (DeviceSlot slot : mSlotList) {
            if (slot.position == position) {
                return slot;
            }
        }
        return null;
    }

    /**
     * set listofDevices
     *
     * @param devices list of devices
     */
    public void setDevices(ArrayList<SwipeDeviceItem> devices) {
        mDeviceList = devices;
    }

    /**
     * Set the application version string (for reporting)
     *
     * @param appVersion the app version string
     */
    public void setAppVersion(String appVersion) {
        mAppVersion = appVersion;
    }

    /**
     * Returns the app version string (see setAppVersion)
     *
     * @return the app version string
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Returns the xml content to be sent on anonymous login calls.
     *
     * @return the xml content of the reporting tag as String.
     */
    public String reportingPayload() {
        String result = "<cmt><device_type_info>";
        result += "<manufacturer>" + android.os.Build.MANUFACTURER
                + "</manufacturer>";
        result += "<model>" + android.os.Build.MODEL + "</model>";
        result += "<release_version>" + android.os.Build.VERSION.RELEASE
                + "</release_version>";
        result += "<build_version>" + android.os.Build.VERSION.INCREMENTAL
                + "</build_version>";
        result += "<product>" + android.os.Build.PRODUCT + "</product>";
        result += "<id>" + android.os.Build.ID + "</id>";
        result += "<device_HW>" + android.os.Build.DEVICE + "</device_HW>";
        result += "</device_type_info>";
        result += "<app_version>" + getAppVersion() + "</app_version>";
        result += "</cmt>";
        return result;
    }

    /**
     * Returns the xml content to be sent on login calls.
     *
     * @return the xml content of the login tag as String.
     */
    public String reportingLoginPayload(String uid, String pw,
                                        String oneTimeToken, String did, String dType,
                                        String socialAccountToken, String socialNetworkType) {
        String result = "<cmt><device_type_info>";
        result += "<manufacturer>" + android.os.Build.MANUFACTURER
                + "</manufacturer>";
        result += "<model>" + android.os.Build.MODEL + "</model>";
        result += "<release_version>" + android.os.Build.VERSION.RELEASE
                + "</release_version>";
        result += "<build_version>" + android.os.Build.VERSION.INCREMENTAL
                + "</build_version>";
        result += "<product>" + android.os.Build.PRODUCT + "</product>";
        result += "<id>" + android.os.Build.ID + "</id>";
        result += "<device_HW>" + android.os.Build.DEVICE + "</device_HW>";
        result += "</device_type_info>";
        result += "<app_version>" + getAppVersion() + "</app_version>";
        // The user id and other values are escaped, while the password is written through
        // encodeTag so the XML serializer escapes it.
        result += "<login_info><u_id>" + escapeXml(uid) + "</u_id>";
        if (pw != null) {
            result += encodeTag("pw", pw);
        }
        if (oneTimeToken != null) {
            result += "<one-time-token>" + escapeXml(oneTimeToken) + "</one-time-token>";
        }
        result += "<d_id>" + escapeXml(did) + "</d_id>";
        result += "<d_type>" + escapeXml(dType) + "</d_type>";
        if (socialAccountToken != null) {
            result += "<social-account-token>" + escapeXml(socialAccountToken) + "</social-account-token>";
        }
        if (socialNetworkType != null) {
            result += "<social_network_type>" + escapeXml(socialNetworkType) + "</social_network_type>";
        }
        result += "</login_info>";
        result += "</cmt>";
        return result;
    }

    private String encodeText(String text) {
        if (text == null) {
            return null;
        }
        if (!text.isEmpty()) {
            try {
                text = URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * null stays null, so callers that concatenate the result produce the text "null" in the XML.
     */
    private static String escapeXml(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * XmlSerializer escapes the text, including characters that htmlEncode would also handle. If
     * serialization fails, the tag is built by hand without escaping.
     */
    private String encodeTag(String tag, String text) {
        XmlSerializer xs = Xml.newSerializer();
        StringWriter sw = new StringWriter();

        try {
            xs.setOutput(sw);
            xs.startTag(null, tag);
            xs.text(text);
            xs.endTag(null, tag);
            xs.endDocument();
        } catch (IOException e) {
            e.printStackTrace();
            return "<" + tag + ">" + text + "</" + tag + ">";
        }

        return sw.toString();
    }

    /**
     * Returns the xml content for widevine DRM to be sent on login calls.
     * <XML>
     * <uId></uId>
     * <pw></pw>
     * <one-time-token></one-time-token>
     * <d_id></d_id>
     * <d_type></d_type>
     * </XML>
     *
     * @return the xml content of the login tag as String.
     */
    public String reportingLoginWidevineDrmPayload(String uid, String pw,
                                                   String oneTimeToken, String dPw, String did, String dType,
                                                   String cl_d_id) {
        return reportingLoginWidevineDrmPayload(uid, pw, oneTimeToken, dPw, did,
                dType, cl_d_id, null, "cmt");
    }

    /**
     * Returns the xml content for widevine DRM to be sent on login calls.
     * <XML>
     * <uId></uId>
     * <pw></pw>
     * <one-time-token></one-time-token>
     * <d_id></d_id>
     * <d_type></d_type>
     * <swipe_type></swipe_type>
     * </XML>
     *
     * @return the xml content of the login tag as String.
     */
    public String reportingLoginWidevineDrmPayload(String uid, String pw,
                                                   String oneTimeToken, String dPw, String did, String dType,
                                                   String cl_d_id, String swipeType, String rootElement) {
        return reportingLoginWidevineDrmPayload(uid, pw,
                oneTimeToken, dPw, did, dType, cl_d_id, swipeType, rootElement,
                null, null);
    }

    /**
     * Returns the xml content for drm to be sent on login calls.
     * <XML>
     * <uId></uId>
     * <pw></pw>
     * <one-time-token></one-time-token>
     * <d_id></d_id>
     * <d_type></d_type>
     * <swipe_type></swipe_type>
     * </XML>
     *
     * @return the xml content of the login tag as String.
     */
    public String reportingLoginWidevineDrmPayload(String uid, String pw,
                                                   String oneTimeToken, String dPw, String did, String dType,
                                                   String cl_d_id, String swipeType, String rootElement, String socialAccountToken, String socialNetworkType) {
        // A null or empty root element falls back to cmt, so the payload always has a root.
        if (rootElement == null || rootElement.isEmpty()) {
            rootElement = "cmt";
        }
        String result = "<" + rootElement + "><device_type_info>";
        result += "<manufacturer>" + android.os.Build.MANUFACTURER
                + "</manufacturer>";
        result += "<model>" + android.os.Build.MODEL + "</model>";
        result += "<release_version>" + android.os.Build.VERSION.RELEASE
                + "</release_version>";
        result += "<build_version>" + android.os.Build.VERSION.INCREMENTAL
                + "</build_version>";
        result += "<product>" + android.os.Build.PRODUCT + "</product>";
        result += "<id>" + android.os.Build.ID + "</id>";
        result += "<device_HW>" + android.os.Build.DEVICE + "</device_HW>";
        result += "</device_type_info>";
        result += "<app_version>" + getAppVersion() + "</app_version>";
        result += "<login_info><u_id>" + escapeXml(uid) + "</u_id>";
        if (pw != null) {
            result += encodeTag("pw", pw);
        }
        if (oneTimeToken != null) {
            result += "<one-time-token>" + escapeXml(oneTimeToken) + "</one-time-token>";
        }
        if (dPw != null) {
            result += encodeTag("d_pw", dPw);
        }
        result += "<d_id>" + escapeXml(did) + "</d_id>";
        result += "<d_type>" + escapeXml(dType) + "</d_type>";
        if (swipeType != null) {
            result += "<swipe_type>" + escapeXml(swipeType) + "</swipe_type>";
        }
        // DRM
        if (!TextUtils.isEmpty(selectedDRMSolution)) {
            result += "<drm>" + escapeXml(selectedDRMSolution) + "</drm>";
            result += "<cl_d_id>" + escapeXml(cl_d_id) + "</cl_d_id>";
        }
        if (socialAccountToken != null) {
            result += "<social-account-token>" + escapeXml(socialAccountToken) + "</social-account-token>";
        }
        if (socialNetworkType != null) {
            result += "<social_network_type>" + escapeXml(socialNetworkType) + "</social_network_type>";
        }
        result += "</login_info>";
        result += "</" + rootElement + ">";
        return result;
    }

    /**
     * Returns the xml content for anonymous to be sent on call.
     *
     * @return the xml content of the login tag as String.
     */
    public String reportingPayloadAnonymousSignOn(String did, String dType) {
        String result = "<cmt_anonymSignOn><device_type_info>";
        result += "<manufacturer>" + android.os.Build.MANUFACTURER
                + "</manufacturer>";
        result += "<model>" + android.os.Build.MODEL + "</model>";
        result += "<release_version>" + android.os.Build.VERSION.RELEASE
                + "</release_version>";
        result += "<build_version>" + android.os.Build.VERSION.INCREMENTAL
                + "</build_version>";
        result += "<product>" + android.os.Build.PRODUCT + "</product>";
        result += "<id>" + android.os.Build.ID + "</id>";
        result += "<device_HW>" + android.os.Build.DEVICE + "</device_HW>";
        result += "</device_type_info>";
        result += "<app_version>" + getAppVersion() + "</app_version>";
        result += "<login_info>";
        result += "<d_id>" + escapeXml(did) + "</d_id>";
        result += "<d_type>" + escapeXml(dType) + "</d_type>";
        result += "</login_info>";
        result += "</cmt_anonymSignOn>";
        return result;
    }

    /**
     * Returns the xml content to be sent on relogin calls.
     *
     * @return the xml content of the relogin tag as String.
     */
    public String reportingPayloadReLogin() {
        String result = "<cmt>";
        // No payload used, the data is sent as request parameters
        result += "</cmt>";
        return result;
    }

    /**
     * Logs in, using the device id and type of the current parameters.
     *
     * @param context
     * @param uid
     * @param pw
     * @param oneTimeToken
     * @param language
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse loginV4(Context context, String uid, String pw,
                                  String oneTimeToken, String language, boolean isDrm, boolean remember)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        return loginV4(context, uid, pw, oneTimeToken, lParams
                        .get(URLCreator.D_ID), lParams.get(URLCreator.D_TYPE),
                language, isDrm, remember);
    }

    public ParserResponse loginV4(Context context, String uid, String pw,
                                  String oneTimeToken, String language, boolean isDrm,
                                  boolean remember, String socialNetworkType) throws NetworkError,
            InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        return loginV4(context, uid, pw, oneTimeToken, lParams
                        .get(URLCreator.D_ID), lParams.get(URLCreator.D_TYPE),
                language, isDrm, remember, null, socialNetworkType);
    }

    /**
     * Logs in with the given device id and type
     *
     * @param context
     * @param uid
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse loginV4(Context context, String uid, String pw,
                                  String oneTimeToken, String d_id, String d_type, String language,
                                  boolean isDrm, boolean remember) throws NetworkError,
            InternThrowError {
        return loginV4(context, uid, pw, oneTimeToken, d_id, d_type, language,
                isDrm, remember, null, null);
    }

    /**
     * Logs in with the given device id and type, optionally with a social account
     *
     * @param context
     * @param uid
     * @param pw
     * @param oneTimeToken
     * @param language
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse loginV4(Context context, String uid, String pw,
                                  String oneTimeToken, String d_id, String d_type, String language,
                                  boolean isDrm, boolean remember, String socialAccountToken, String socialNetworkType)
            throws NetworkError, InternThrowError {
        String postData;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        // The DRM client device id is always taken from the current parameters, even when a
        // different d_id is passed in.
        String cl_d_id = lParams.get(URLCreator.D_ID);
        if (isDrm) {
            postData = reportingLoginWidevineDrmPayload(uid, pw, oneTimeToken,
                    null, d_id, d_type, cl_d_id, null, null, socialAccountToken, socialNetworkType);
        } else {
            postData = reportingLoginPayload(uid, pw, oneTimeToken, d_id,
                    d_type, socialAccountToken, socialNetworkType);
        }
        // DRM and non-DRM logins go to different service ids and send different payloads (the DRM
        // payload adds the drm and cl_d_id tags).
        ParserResponse parser_response = Service.servicePost(context,
                (isDrm ? URLCreator.URL_KEY_LOGIN_DRM_V4 : URLCreator.URL_KEY_LOGIN_V4),
                new CommonResponseDataParser(), postData, this, lParams);
        // Session state changes only when a notf_2 response is present. On any other outcome the
        // old session id, type and tokens stay as they were.
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            if (r.getCode().equals("notf_2")) {
                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                // With "remember" set, the server's one-time token is stored, encrypted per user,
                // instead of the password. If encryption fails, or remember is off, any earlier
                // stored session is cleared so a stale login cannot be restored.
                if (remember && data.getOneTimeToken() != null) {
                    byte[] pwCrypto = AesSecurity.encryptFromUid(this,
                            data.getOneTimeToken());
                    if (pwCrypto != null) {
                        storePersistentSession(context, new LoginData(uid, pwCrypto, socialNetworkType));
                    } else {
                        clearPersistentSession(context);
                    }
                } else {
                    clearPersistentSession(context);
                }
                // Check DRMinfo
                if (data.getDRMInfo() != null) {
                    Player.mCompanyName = data.getDRMInfo().company;
                    Player.mKeyServer = data.getDRMInfo().url;
                    Player.mVMXEnabled = true;
                    Player.drmInfo = data.getDRMInfo();
                } else {
                    Player.mCompanyName = "";
                    Player.mKeyServer = "";
                    Player.mVMXEnabled = false;
                }
                // AccessConditionsInfo
                if (data.getAccessConditionsInfo() != null) {
                    mMaxSubAccounts = data.getAccessConditionsInfo()
                            .getMaxSubAccount();
                }
                mSessionId = data.getId();
                // The user id parameter is replaced only for social logins with a non-empty
                // returned id, because a social user logs in with a token rather than a known user
                // id.
                if (socialAccountToken != null && data.getUId() != null
                        && !data.getUId().equals("")) {
                    putParam(URLCreator.U_ID, data.getUId());
                }
                mNpsToken = data.getNpsToken();
                putParam(URLCreator.S_ID, mSessionId);
                mSessionType = LOGGED_IN;
                // The cached watchlist id belongs to the previous session and must be reset.
                // Otherwise a stale playlist id would be reused for the new user.
                mWatchlistId = null;
            }
        }
        return parser_response;
    }

    /**
     * Device login
     *
     * @param context
     * @param userName
     * @param dPw
     * @param language
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse deviceLogin(Context context, String userName,
                                      String dPw, String language, boolean remember)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.U_ID, userName);
        putParam(lParams, URLCreator.D_PW, dPw);
        putParam(lParams, URLCreator.LANG, language);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_DEVICE_LOGIN, new CommonResponseDataParser(),
                "", this, lParams);
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            if (r.getCode().equals("notf_2")) {
                // The device password itself is encrypted and stored here, unlike the V4 login,
                // which stores the returned one-time token. When remember is off, stored data is
                // left untouched.
                if (remember) {
                    // Store login data (restore later)
                    byte[] pwCrypto = AesSecurity.encryptFromUid(this, dPw);
                    if (pwCrypto != null) {
                        storePersistentSession(context, new LoginData(userName,
                                pwCrypto));
                    } else {
                        clearPersistentSession(context);
                    }

                }
                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                // Check DRMinfo
                if (data.getDRMInfo() != null) {
                    Player.mCompanyName = data.getDRMInfo().company;
                    Player.mKeyServer = data.getDRMInfo().url;
                    Player.mVMXEnabled = true;
                } else {
                    Player.mCompanyName = "";
                    Player.mKeyServer = "";
                    Player.mVMXEnabled = false;
                }
                mSessionId = data.getId();
                mNpsToken = data.getNpsToken();
                putParam(URLCreator.S_ID, mSessionId);
                mSessionType = LOGGED_IN;
                mWatchlistId = null;

            }
        }
        return parser_response;
    }

    /**
     * Device login with xml payload
     *
     * @param context
     * @param swipeType
     * @param userName
     * @param dPw
     * @param language
     * @param remember
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public ParserResponse deviceLoginV4(Context context, String userName,
                                        String dPw, String d_id, String d_type, String swipeType,
                                        String language, boolean remember) throws NetworkError,
            InternThrowError {
        String postData;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        String cl_d_id = lParams.get(URLCreator.D_ID);
        postData = reportingLoginWidevineDrmPayload(userName, null, null, dPw,
                d_id, d_type, cl_d_id, swipeType, "cmt_deviceLogin");
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_DEVICE_LOGIN, new CommonResponseDataParser(),
                postData, this, lParams);
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            if (r.getCode().equals("notf_2")) {
                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                if (remember && data.getOneTimeToken() != null) {
                    byte[] pwCrypto = AesSecurity.encryptFromUid(this,
                            data.getOneTimeToken());
                    if (pwCrypto != null) {
                        storePersistentSession(context, new LoginData(userName,
                                pwCrypto));
                    } else {
                        clearPersistentSession(context);
                    }
                } else {
                    clearPersistentSession(context);
                }
                // Check DRMinfo
                if (data.getDRMInfo() != null) {
                    Player.mCompanyName = data.getDRMInfo().company;
                    Player.mKeyServer = data.getDRMInfo().url;
                    Player.mVMXEnabled = true;
                    Player.drmInfo = data.getDRMInfo();
                } else {
                    Player.mCompanyName = "";
                    Player.mKeyServer = "";
                    Player.mVMXEnabled = false;
                }
                // AccessConditionsInfo
                if (data.getAccessConditionsInfo() != null) {
                    mMaxSubAccounts = data.getAccessConditionsInfo()
                            .getMaxSubAccount();
                }
                mSessionId = data.getId();
                mNpsToken = data.getNpsToken();
                putParam(URLCreator.S_ID, mSessionId);
                mSessionType = LOGGED_IN;
                mWatchlistId = null;
            }
        }
        return parser_response;
    }

    /**
     * Relogin
     *
     * @param context
     * @param suid          subaccount id
     * @param pin
     * @param remember      stores the relogin data on success
     * @param skipCheckPin  sent as initial call; if true the pin is not stored
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse relogin(Context context, String suid, String pin,
                                  boolean remember, boolean skipCheckPin) throws NetworkError,
            InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        lParams.put(URLCreator.SUID, suid);
        // A missing PIN is sent empty, as on an initial call; pin itself stays null below.
        lParams.put(URLCreator.PIN, pin == null ? "" : pin);
        // The flag is sent as the text "true" or "false".
        lParams.put(URLCreator.INITIAL_CALL, "" + skipCheckPin);
        ParserResponse parser_response;
        parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_RELOGIN, new CommonResponseDataParser(),
                reportingPayloadReLogin(), this, lParams);
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            // Relogin accepts notf_2 and notf_5 as success, but only when remember is set. Without
            // remember, even the new session id is not taken over.
            if ((r.getCode().equals("notf_2") || r.getCode().equals("notf_5") ) && remember) {
                // The pin is persisted only on a normal call; an initial call with the pin check
                // skipped never stores it.
                if (!skipCheckPin) {
                    storePersistentPin(context, pin);
                }
                if (pin == null || pin.equals("")) {
                    // Store login subprofile data (restore later)
                    byte[] pwCrypto = AesSecurity.encryptFromUid(this, pin);
                    storePersistentSubSession(context, new LoginSubprofileData(
                            suid, pwCrypto));
                } else {
                    // Empty login subprofile data (no storing)
                    storePersistentSubSession(context, null);
                }
                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                // Relogin switches the session id only. The session type, NPS token and cached
                // playlist ids keep their current values.
                mSessionId = data.getId();
                putParam(URLCreator.S_ID, mSessionId);
            }
        }
        return parser_response;
    }

    /**
     * Anonymous signOn
     *
     * @param context
     * @param language
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public ParserResponse anonymousSignOn(Context context, String language, boolean isDrm)
            throws NetworkError, InternThrowError {
        ParserResponse parser_response;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        parser_response = Service.servicePost(
                context,
                (isDrm ? URLCreator.URL_KEY_ANONYMOUS_SIGN_DRM
                        : URLCreator.URL_KEY_ANONYMOUS_SIGN), new CommonResponseDataParser(),
                reportingPayload(), this, lParams);
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            if (r.getCode().equals("notf_2")) {
                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                // Check DRMinfo
                if (data.getDRMInfo() != null) {
                    Player.mCompanyName = data.getDRMInfo().company;
                    Player.mKeyServer = data.getDRMInfo().url;
                    Player.mVMXEnabled = true;
                } else {
                    Player.mCompanyName = "";
                    Player.mKeyServer = "";
                    Player.mVMXEnabled = false;
                }
                mSessionId = data.getId();
                // Anonymous sessions never get a real NPS token; this fixed value is used in its
                // place.
                mNpsToken = "npstokendebug";
                putParam(URLCreator.S_ID, mSessionId);
                // The anonymous sign-on also clears the cached watchlist id, because playlists are
                // per session.
                mSessionType = ANONYMOUS;
                mWatchlistId = null;
            }
        }
        return parser_response;
    }

    /**
     * Anonymous signOn with device id and type payload
     *
     * @param context
     * @param language
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public ParserResponse anonymousSignOnV4(Context context, String language, boolean isDrm)
            throws NetworkError, InternThrowError {
        ParserResponse parser_response;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        parser_response = Service.servicePost(
                context,
                (isDrm ? URLCreator.URL_KEY_ANONYMOUS_SIGN_DRM
                        : URLCreator.URL_KEY_ANONYMOUS_SIGN), new CommonResponseDataParser(),
                reportingPayloadAnonymousSignOn(lParams.get(URLCreator.D_ID),
                        lParams.get(URLCreator.D_TYPE)), this, lParams);
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            if (r.getCode().equals("notf_2")) {
                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                // Check DRMinfo
                if (data.getDRMInfo() != null) {
                    Player.mCompanyName = data.getDRMInfo().company;
                    Player.mKeyServer = data.getDRMInfo().url;
                    Player.mVMXEnabled = true;
                } else {
                    Player.mCompanyName = "";
                    Player.mKeyServer = "";
                    Player.mVMXEnabled = false;
                }
                mSessionId = data.getId();
                mNpsToken = "npstokendebug";
                putParam(URLCreator.S_ID, mSessionId);
                mSessionType = ANONYMOUS;
                mWatchlistId = null;
            }
        }
        return parser_response;
    }

    /**
     * Creates an account.
     *
     * @param context
     * @param uid
     * @param pw
     * @param email
     * @param language
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse register(Context context, String uid, String pw,
                                   String email, String language) throws NetworkError,
            InternThrowError {
        return register(context, uid, pw, email, null, null, null, null, null,
                null, null, null, language);
    }

    /**
     * Creates an account with Social Accounts
     *
     * @param context
     * @param userId
     * @param accountPIN
     * @param email
     * @param firstName
     * @param surname
     * @param birthday
     * @param gender
     * @param zipCode
     * @param country
     * @param socialAccountId
     * @param socialAccountToken
     * @param socialNetworkType
     * @param language
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse registerV3(Context context, String userId,
                                     String accountPIN, String email, String firstName, String surname,
                                     String birthday, String gender, String zipCode, String country,
                                     String socialAccountId, String socialAccountToken,
                                     String socialNetworkType, String language) throws NetworkError,
            InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        String postData = createPostXMLRegisterV3(userId, accountPIN, email,
                firstName, surname, birthday, gender, zipCode, country, socialAccountId,
                socialAccountToken, socialNetworkType);
        return Service.servicePost(context, URLCreator.URL_KEY_REGISTER_V3,
                new CommonResponseDataParser(), postData, this, lParams);
    }

    /**
     * Creates an account.
     *
     * @param context
     * @param uid
     * @param pw
     * @param email
     * @param firstName  gives first name
     * @param surname    gives family/last name
     * @param birthday
     * @param gender
     * @param country
     * @param state
     * @param city
     * @param mobileNo   giving cellular phone number
     * @param language
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse register(Context context, String uid, String pw,
                                   String email, String firstName, String surname, String birthday,
                                   String gender, String country, String state, String city,
                                   String mobileNo, String language) throws NetworkError,
            InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        String postData = createPostXMLRegister(uid, pw, email, firstName,
                surname, birthday, gender, country, state, city, mobileNo);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_REGISTER, new CommonResponseDataParser(),
                postData, this, lParams);
        return parser_response;
    }

    protected String createPostXMLRegister(String uid, String pw, String email,
                                           String firstName, String surname, String birthday, String gender,
                                           String country, String state, String city, String mobileNo) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // register_v2
        result.append("<register_v2>");
        result.append("<u_id>" + escapeXml(uid) + "</u_id>");
        result.append("<u_pw>" + escapeXml(pw) + "</u_pw>");
        if (email != null) { // optional
            result.append("<email_address>" + escapeXml(email) + "</email_address>");
        }
        if (firstName != null) { // optional
            result.append("<firstname>" + escapeXml(firstName) + "</firstname>");
        }
        if (surname != null) { // optional
            result.append("<surname>" + escapeXml(surname) + "</surname>");
        }
        if (birthday != null) { // optional
            result.append("<birthday>" + escapeXml(birthday) + "</birthday>");
        }
        if (gender != null) { // optional
            result.append("<gen>" + escapeXml(gender) + "</gen>");
        }
        if (country != null) { // optional
            result.append("<ctr>" + escapeXml(country) + "</ctr>");
        }
        if (state != null) { // optional
            result.append("<sta>" + escapeXml(state) + "</sta>");
        }
        if (city != null) { // optional
            result.append("<cty>" + escapeXml(city) + "</cty>");
        }
        if (mobileNo != null) { // optional
            result.append("<msisdn>" + escapeXml(mobileNo) + "</msisdn>");
        }

        result.append("</register_v2>");
        result.append("</cmt>");

        // substring over the full length returns the buffer contents as a String.
        return result.substring(0, result.length());
    }

    /**
     * @param userId
     * @param pin
     * @param email
     * @param firstName
     * @param surname
     * @param birthday
     * @param gender
     * @param zipCode
     * @param country
     * @param socialAccountId
     * @param socialAccountToken
     * @param socialNetworkType
     * @return the xml payload
     */
    private String createPostXMLRegisterV3(String userId, String pin,
                                           String email, String firstName, String surname, String birthday,
                                           String gender, String zipCode, String country,
                                           String socialAccountId, String socialAccountToken,
                                           String socialNetworkType) {
        String userDispName = firstName;


        // The server apparently needs both name fields. A missing one is filled from the other,
        // and with neither the fallback text split over the two fields is used. The display name
        // follows the first name, or the surname when only that exists.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(surname)) {
            //this is a fallback to fill name with "Nicht Verfügbar"
            firstName = "Nicht";
            surname = "Verfügbar";
            userDispName = "Nicht Verfügbar";
        } else if (TextUtils.isEmpty(firstName)) {
            firstName = surname;
            userDispName = surname;
        } else if (TextUtils.isEmpty(surname)) {
            surname = firstName;
        }

        StringBuilder result = new StringBuilder();

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // profile_v2
        result.append("<profile_v2>");

        // Empty values are left out entirely instead of being sent as empty elements.
        if (!TextUtils.isEmpty(userId))
            result.append("<u_id>").append(escapeXml(userId)).append("</u_id>");
        if (!TextUtils.isEmpty(email))
            result.append("<email_address>").append(escapeXml(email))
                    .append("</email_address>");
        if (!TextUtils.isEmpty(firstName)) {
            result.append("<firstname>").append(escapeXml(firstName))
                    .append("</firstname>");
            result.append("<user_disp_name>").append(escapeXml(userDispName)).append("</user_disp_name>");
        }
        if (!TextUtils.isEmpty(surname))
            result.append("<surname>").append(escapeXml(surname)).append("</surname>");

        if (!TextUtils.isEmpty(pin))
            result.append("<accountPIN>").append(escapeXml(pin)).append("</accountPIN>");
        if (!TextUtils.isEmpty(country))
            result.append("<ctr>").append(escapeXml(country)).append("</ctr>");
        if (!TextUtils.isEmpty(zipCode))
            result.append("<zip>").append(escapeXml(zipCode)).append("</zip>");

        if (!TextUtils.isEmpty(birthday))
            result.append("<birthday>").append(escapeXml(birthday)).append("</birthday>");
        if (!TextUtils.isEmpty(gender))
            result.append("<gen>").append(escapeXml(gender)).append("</gen>");
        // A social account block is written only when id, token and network type are all
        // non-empty. A partial set is dropped silently.
        if (!TextUtils.isEmpty(socialAccountId)
                && !TextUtils.isEmpty(socialAccountToken)
                && !TextUtils.isEmpty(socialNetworkType)) {
            result.append("<social_accounts>");
            result.append("<social_account>");
            result.append("<social_account_id>").append(escapeXml(socialAccountId))
                    .append("</social_account_id>");
            result.append("<social_network>").append(escapeXml(socialNetworkType))
                    .append("</social_network>");
            result.append("<token>").append(escapeXml(socialAccountToken)).append("</token>");
            result.append("</social_account>");
            result.append("</social_accounts>");
        }

        result.append("</profile_v2>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    /**
     * Confirm registration of an account. On success the session of the
     * given account is taken over.
     *
     * @param context
     * @param uid
     * @param pw
     *
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse confirmRegister(Context context, String uid,
                                          String pw, String region) throws NetworkError,
            InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        String postData = createPostXMLConfirmRegister(uid, pw, region);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_CONFIRM_REGISTER, new CommonResponseDataParser(),
                postData, this, lParams);
        ArrayList<ResponseItem> responses = parser_response.getResponses();
        for (ResponseItem r : responses) {
            // A confirmed registration always stores the password for later restore and takes over
            // the returned session as logged in.
            if (r.getCode().equals("notf_2")) {
                // Store login data (restore later)
                byte[] pwCrypto = AesSecurity.encryptFromUid(this, pw);
                if (pwCrypto != null) {
                    storePersistentSession(context, new LoginData(uid, pwCrypto));
                } else {
                    clearPersistentSession(context);
                }

                CommonResponseData data = (CommonResponseData) parser_response
                        .getData();
                mSessionId = data.getId();
                mNpsToken = data.getNpsToken();
                putParam(URLCreator.S_ID, mSessionId);
                mSessionType = LOGGED_IN;
                mWatchlistId = null;
            }
        }
        return parser_response;
    }

    protected String createPostXMLConfirmRegister(String uid, String pw,
                                                  String region) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // confirmRegister_v1
        result.append("<confirmRegister_v1>");
        result.append("<u_id>" + escapeXml(uid) + "</u_id>");
        result.append("<u_pw>" + escapeXml(pw) + "</u_pw>");
        if (region != null) { // optional
            result.append("<region>" + escapeXml(region) + "</region>");
        }

        result.append("</confirmRegister_v1>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    /**
     * Gets the service categories and links them to their parents
     *
     * @param context
     * @param serviceListVersion
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getScList(Context context, int serviceListVersion)
            throws NetworkError, InternThrowError {
        LinkedHashMap<Integer, ServiceItem> serviceCategories = new LinkedHashMap<Integer, ServiceItem>();
        ServiceItem item;
        String parentId;

        // The version and filter flag are written to the shared parameters and stay set for later
        // requests.
        putParam(URLCreator.SCL_VER, "" + serviceListVersion);
        putParam(URLCreator.FILTERS, "yes");
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_SCLIST, new CommonResponseDataParser(), this);

        CommonResponseData data = (CommonResponseData) parser_response
                .getData();
        // The map key is the numeric service id. A non-numeric id throws NumberFormatException,
        // and duplicate ids keep the last item while keeping the first item's position in the
        // order.
        for (ServiceItem scitem : data.getServices()) {
            Logger.d("ScList", "!-- " + scitem.getId() + ":" + scitem.getName());
            serviceCategories.put(Integer.parseInt(scitem.getId()), scitem);
        }
        // fill children list
        for (ServiceItem scitemIt : serviceCategories.values()) {
            parentId = scitemIt.getParentID();
            // An empty parent id marks a top-level category. A non-numeric parent id throws.
            if (parentId.length() != 0) {
                item = serviceCategories.get(
                        Integer.parseInt(parentId));
                if (item != null) {
                    item.getChildServices().add(scitemIt);
                }
            }
        }

        // The new map replaces the old one only after it has been built completely. Readers never
        // see a half-linked tree unless the request throws, in which case the old map stays.
        mServiceCategories = serviceCategories;
        return parser_response;
    }

    /**
     * Log off the given session
     *
     * @param context
     * @param sessionId
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse logout(Activity context, String sessionId)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        lParams.put(URLCreator.S_ID, sessionId);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_LOGOUT, new CommonResponseDataParser(), this, lParams);
        return parser_response;
    }

    /**
     * Keep alive/sync session
     *
     * @param context
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse heartbeat(Activity context) throws NetworkError,
            InternThrowError {
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_HEARTBEAT_EXT, new CommonResponseDataParser(), this);
        return parser_response;
    }

    /**
     * Get link
     *
     * @param context
     * @param linkId    id of the link
     * @param language
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getLink(Activity context, String linkId,
                                  String language)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LINK_ID, linkId);
        putParam(lParams, URLCreator.LANG, language);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_LINK, new CommonResponseDataParser(), this,
                lParams);
        return parser_response;
    }

    /**
     * Updates session, sets session language
     *
     * @param language
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse setLanguage(Activity context, String language) throws
            NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.LANG, language);
        ParserResponse r = Service.serviceGet(context,
                URLCreator.URL_KEY_SET_LANGUAGE, new CommonResponseDataParser(), this,
                lParams);
        return r;
    }

    /**
     * Gets the list of devices and the maximum number of devices
     *
     * @throws CommonError
     */
    public MyDevicesResponseData myDevices(Context context)
            throws CommonError {
        Hashtable<String, String> lParams = this.getParamClone();
        // Unlike listDevices, this does not change the stored device or slot lists. maxDevices
        // stays -1 when the response has no device data.
        MyDevicesResponseData reps = new MyDevicesResponseData();
        // gets list of devices
        reps.devices = new ArrayList<SwipeDeviceItem>();
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_SWIPE_DEVICES, new ListDevicesParser(), this,
                lParams);
        if (parser_response != null && parser_response.getData() != null) {
            if (parser_response.getData() instanceof SwipeData) {
                SwipeData swipe_data = (SwipeData) parser_response.getData();
                reps.devices = swipe_data.getDevices();
                if (reps.devices == null) {
                    reps.devices = new ArrayList<SwipeDeviceItem>();
                }
                reps.maxDevices = swipe_data.getMaxDevices();
            }
        }


        Logger.d("AccountServiceManager.listDevices", "device list size = "
                + reps.devices.size());

        return reps;
    }

    /**
     * List of devices
     *
     * @param context
     * @throws CommonError In case of REST error.
     */
    public ArrayList<ResponseItem> listDevices(Context context)
            throws CommonError {
        Hashtable<String, String> lParams = this.getParamClone();
        // gets list of devices
        mDeviceList = new ArrayList<SwipeDeviceItem>();
        mSlotList = null;

        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_SWIPE_DEVICES, new ListDevicesParser(), this,
                lParams);
        if (parser_response != null && parser_response.getData() != null) {
            if (parser_response.getData() instanceof SwipeData) {
                SwipeData swipe_data = (SwipeData) parser_response.getData();
                mDeviceList = swipe_data.getDevices();
                if (mDeviceList == null) {
                    mDeviceList = new ArrayList<SwipeDeviceItem>();
                }
                mSlotList = swipe_data.getSlotList();
            }
        }
        Logger.d("AccountServiceManager.listDevices",
                "device list size = " + mDeviceList.size());

        /* ----- SWIPE DEVICE CHECK ----- */
        /*
         * If the paired device is no longer in the device list, it is unpaired
		 */
        if (getPairedDevice() != null) {
            boolean paired_included = false;
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (mDeviceList.get(i).getdId().equals(getPairedDevice().getdId())) {
                    paired_included = true;
                }
            }
            if (paired_included == false) {
                setPairedDevice(null);
            }
        }
        /* ----- END SWIPE DEVICE CHECK ----- */

        setSwipeDevices(mDeviceList);
        // parser_response is dereferenced here without a null check, unlike the checks above.
        return parser_response.getResponses();
    }

    /**
     * Unregister
     *
     * @param context
     * @param deviceId        id of the device that should be unregistered
     * @param unregisterType  "immediately" or "keepactive" or "disable"
     * @throws CommonError In case of REST error.
     */
    public ArrayList<ResponseItem> unregister(Activity context,
                                              String deviceId, String unregisterType) throws CommonError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.UD_ID, deviceId);
        putParam(lParams, URLCreator.UNREGISTER_TYPE, unregisterType);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_UNREGISTER, new CommonResponseDataParser(), this,
                lParams);
        return parser_response.getResponses();
    }

    /**
     * Synchronizes the subscriptions for a service.
     *
     * @param context current activity or service
     * @throws CommonError In case of REST error.
     */
    public ArrayList<ResponseItem> syncSubscriptions(Activity context)
            throws CommonError {
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_SEND_SUBSCRIPTIONS, new CommonResponseDataParser(),
                this);
        return parser_response.getResponses();
    }

    /**
     * Synchronizes the subscriptions for a service.
     *
     * @param context  current activity or service
     * @param password password to sync
     * @throws CommonError In case of REST error.
     */
    public ArrayList<ResponseItem> syncSubscriptions(Activity context,
                                                     String password) throws CommonError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.PW, password);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_SEND_SUBSCRIPTIONS, new CommonResponseDataParser(),
                this, lParams);
        return parser_response.getResponses();
    }

    /**
     * @param mCaller
     * @param chunk   can be null (will give all profile information) or
     *                the name of a profile chunk
     * @throws CommonError In case of REST error.
     */
    public ParserResponse getProfileService(Activity mCaller, String chunk) throws CommonError {
        ParserResponse result = new ParserResponse();
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.CHUNK, chunk);
        result = Service.serviceGet(mCaller, URLCreator.URL_KEY_GET_PROFILE,
                new CommonResponseDataParser(), this, lParams);

        return result;
    }

    /**
     * @param mCaller
     * @param chunk   can be null (will give all profile information) or
     *                the name of a profile chunk
     * @throws NetworkError In case of REST error.
     */
    public ParserResponse getProfile(Activity mCaller, String chunk, ProfileLoadedListener mCallback) throws NetworkError {
        ParserResponse result = new ParserResponse();
        ParserResponse mData;
        Hashtable<String, String> lParams = this.getParamClone();

        try {
            putParam(lParams, URLCreator.CHUNK, chunk);
            mData = Service.serviceGet(mCaller, URLCreator.URL_KEY_GET_PROFILE,
                    new CommonResponseDataParser(), this, lParams);
        } catch (CommonError e) {
            // A request failure is reported as a NetworkError with an empty message; the original
            // cause is not kept.
            throw new NetworkError("");
        }
        if (mData.getData() != null) {
            ResponseItem respItem;
            Iterator<ResponseItem> iterator = mData.getResponses().iterator();
            while (iterator.hasNext()) {

                respItem = iterator.next();

                if (respItem.getCode().equals("notf_24")) {
                    HashMap<String, String> profile = ((CommonResponseData) mData
                            .getData()).getProfile();

                    // The stored PIN and parental level are cleared only when the whole profile or
                    // the parentalControl chunk is requested. Other chunks would not return them,
                    // and clearing them then would lose valid values.
                    if (chunk != null && chunk.length() > 0) {
                        if (chunk.equals("parentalControl")) {
                            // Clear whatever comes for parent
                            mProfilePIN = null;
                            mProfileParentSel = null;
                        }
                    } else {
                        // Clear whatever comes for parent
                        mProfilePIN = null;
                        mProfileParentSel = null;
                    }

                    for (Map.Entry<String, String> entry : profile.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        Logger.d("AccountServiceManager.ProfileWorkerTask", "key:value "
                                + key + ":" + (key.equals("accountPIN") ? "***" : value));

                        // The PIN value is masked in the log line above and is never logged in
                        // clear.
                        if (key.equals("accountPIN")) {
                            mProfilePIN = value;
                            Logger.d("AccountServiceManager.ProfileWorkerTask",
                                    "PIN SET");
                        } else if (key.equals("level_needs_PIN")) {
                            mProfileParentSel = value;
                            Logger.d("AccountServiceManager.ProfileWorkerTask",
                                    "PARENT CONTROL: " + mProfileParentSel);
                        }
                    }
                    mProfileLoaded = true;
                    if (mCallback != null) {
                        mCallback.callback(true);
                    }
                    // Processing stops at the first notf_24 or err_ response, so the callback runs
                    // at most once. If neither appears, or the response has no data, the callback
                    // is never called.
                    break;
                } else if (respItem.getCode().startsWith("err_")) {
                    // Report failure
                    if (mCallback != null) {
                        mCallback.callback(false);
                    }
                    break;
                }
            }
        }
        return mData;
    }

    /**
     * Get profile for current subaccount
     *
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public void getProfile(Activity context) throws NetworkError,
            InternThrowError {
        getProfile(context, (String) null);
    }

    /**
     * Get profile for current subaccount
     *
     * @param callback returns result of getProfile call
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public void getProfile(Activity context, ProfileLoadedListener callback)
            throws NetworkError, InternThrowError {
        getProfile(context, (String) null, callback);
    }

    /**
     * Get profile for current subaccount
     *
     * @param context
     * @param chunk   can be null (will give all profile information) or
     *                the name of a profile chunk
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public void getProfile(Activity context, String chunk)
            throws NetworkError, InternThrowError {
        getProfile(context, chunk, (ProfileLoadedListener) null);
    }

    public ParserResponse getProfileV2(Activity mCaller)
            throws NetworkError {
        ParserResponse result = new ParserResponse();
        Hashtable<String, String> lParams = this.getParamClone();

        try {
            putParam(lParams, URLCreator.CHUNK, "persData");
            result = Service.serviceGet(mCaller, URLCreator.URL_KEY_GET_PROFILE,
                    new SdkXmlParser(
                            SdkXmlParser.ParseableResponses.PROFILE_V2), this,
                    lParams);
        } catch (CommonError e) {
            throw new NetworkError("");
        }
        return result;

    }

    public void deleteFromProfile(Activity context, String pin,
                                  String allowed) throws NetworkError, InternThrowError {
        updateProfile(context, pin, allowed, "delete");
    }

    /**
     * Updates account information
     *
     * @param context
     * @param newPin   new account pin
     * @param newAllow new parental control level
     * @param action   profile action, e.g. "delete"
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    @SuppressLint("NewApi")
    public ParserResponse updateProfile(Activity context,
                                        String newPin, String newAllow,
                                        String action) throws NetworkError,
            InternThrowError {
        String postData = createPostXMLUpdateProfile(newPin, newAllow, action);
        Logger.d("AcccoutServiceManager.UpdateProfileWorkerTask", "postData created, action: "
                + action);
        Hashtable<String, String> lParams = this.getParamClone();
        // Without a stored profile PIN, the account password parameter is sent as the PIN.
        if (mProfilePIN == null || mProfilePIN.trim().equals("")) {
            putParam(lParams, URLCreator.PIN, getParam(URLCreator.PW));
        } else {
            putParam(lParams, URLCreator.PIN, mProfilePIN);
        }
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_UPDATE_PROFILE, new CommonResponseDataParser(),
                postData, this, lParams);
        return parser_response;

    }

    @SuppressLint("NewApi")
    public ParserResponse updateProfileRenameDevice(Context context, String deviceId,
                                                    String newDeviceName) throws NetworkError,
            InternThrowError {
        String action = "update";
        String postData = createPostXMLUpdateProfileRename(action,
                deviceId, newDeviceName);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_UPDATE_PROFILE_RENAME, new CommonResponseDataParser(),
                postData, this);
        return parser_response;
    }

    /**
     * Checks the given pin.
     *
     * @param context
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse checkPin(Activity context, String pin) throws
            NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.PIN, pin);

        ParserResponse mData = Service.serviceGet(context,
                URLCreator.URL_KEY_CHECK_PIN, new CommonResponseDataParser(), this,
                lParams);
        return mData;
    }

    public ParserResponse addDevice(Context context) throws NetworkError,
            InternThrowError {
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_ADD_DEVICE, new CommonResponseDataParser(),
                this);
        return parser_response;
    }

    /**
     * @throws NetworkError
     */
    public ParserResponse registerSubAccount(
            Activity mCaller, ProfileV2Item profile) throws NetworkError {
        ParserResponse result = new ParserResponse();
        Hashtable<String, String> lParams = this.getParamClone();
        try {
            String xmlProfile = createPostXMLFromProfile(profile
                    .generateMTag());
            result = Service.servicePost(mCaller,
                    URLCreator.URL_KEY_REGISTER_SUBACCOUNT,
                    new CommonResponseDataParser(), xmlProfile, this, lParams);
        } catch (CommonError e) {
            throw new NetworkError("");
        }
        return result;
    }

    /**
     * @throws NetworkError
     */
    public ParserResponse updateSubAccount(
            Activity mCaller, String suid,
            Boolean reset, String profileType,
            ProfileV2Item profile) throws NetworkError {
        ParserResponse result = new ParserResponse();

        Hashtable<String, String> lParams = this.getParamClone();
        try {
            putParam(lParams, URLCreator.SUID, suid);
            putParam(lParams, URLCreator.RESET, reset.toString());
            putParam(lParams, URLCreator.PROFILE_TYPE, profileType);

            String xmlProfile = "<cmt></cmt>";
            // On a reset, an empty cmt payload is sent and the profile argument is not read, so it
            // may be null. The reset Boolean must not be null, because it is unboxed here and in
            // toString.
            if (!reset)
                xmlProfile = createPostXMLFromProfile(profile.generateMTag());

            result = Service.servicePost(mCaller,
                    URLCreator.URL_KEY_UPDATE_PROFILE_V2,
                    new CommonResponseDataParser(), xmlProfile, this, lParams);
        } catch (CommonError e) {
            throw new NetworkError("");
        }
        return result;
    }

    /**
     * @throws NetworkError
     */
    public ParserResponse removeAccount(
            Context context, String uID, String suid,
            String pw) throws NetworkError {
        ParserResponse result = new ParserResponse();
        Hashtable<String, String> lParams = this.getParamClone();
        try {
            putParam(lParams, URLCreator.U_ID, uID);
            putParam(lParams, URLCreator.SUID, suid);
            putParam(lParams, URLCreator.PW, pw);
            result = Service.serviceGet(
                    context,
                    URLCreator.URL_KEY_REMOVE_ACCOUNT,
                    new CommonResponseDataParser(), this, lParams);
        } catch (CommonError e) {
            throw new NetworkError("");
        }
        return result;
    }

    protected String createPostXMLUpdateProfile(String accountPIN,
                                                String allowed, String action) {

        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");

        // profile_v2
        result.append("<profile_v2");
        if (action != null) { // optional
            result.append(" action=\"" + escapeXml(action) + "\"");
        }
        result.append(">");
        if (accountPIN != null) { // optional
            // For a delete action the PIN element is sent empty, and the parental level is left
            // out of the youthProtection block even when a value is given.
            if (action != null && action.equals("delete")) {
                result.append("<accountPIN/>");
            } else {
                result.append("<accountPIN>" + escapeXml(accountPIN) + "</accountPIN>");
            }
        }
        if (allowed != null) { // optional
            result.append("<youthProtection><MobilyRating>");
            if (action == null || !action.equals("delete")) {
                result.append("<level_needs_PIN>" + escapeXml(allowed) + "</level_needs_PIN>");
            }
            result.append("</MobilyRating></youthProtection>");
        }
        result.append("</profile_v2>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLUpdateProfile(String birthday,
                                             String gender, String oldPin, String newPin,
                                             boolean news) {

        StringBuilder result = new StringBuilder();
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // old pin
        result.append("<pin>").append(escapeXml(oldPin)).append("</pin>");
        // profile_v2
        result.append("<profile_v2 ").append("action=\"").append("update")
                .append("\">");
        result.append("<gen>").append(escapeXml(gender)).append("</gen>");
        result.append("<birthday>").append(escapeXml(birthday)).append("</birthday>");
        result.append("<accountPIN>").append(escapeXml(newPin)).append("</accountPIN>");
        result.append("<newsletter>").append(news).append("</newsletter>");
        result.append("</profile_v2>");
        result.append("</cmt>");
        return result.toString();
    }

    protected String createPostXMLUpdateProfileRename(String action,
                                                      String deviceId, String deviceDisplayName) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // profile_v2
        result.append("<profile_v2");
        if (action != null) { // optional
            result.append(" action=\"" + escapeXml(action) + "\"");
        }
        result.append(">");
        result.append("<devList><dev>");
        result.append("<d_id>" + escapeXml(deviceId) + "</d_id>");
        // The display name goes into CDATA. Any "]]>" inside it is split across two CDATA sections
        // so the name cannot end the section early. Example: "a]]>b" becomes "a]]]]><![CDATA[>b".
        result.append("<d_disp_name><![CDATA[" + (deviceDisplayName == null ? null
                : deviceDisplayName.replace("]]>", "]]]]><![CDATA[>"))
                + "]]></d_disp_name>");
        result.append("</dev></devList>");
        result.append("</profile_v2>");
        result.append("</cmt>");
        return result.substring(0, result.length());
    }

    /**
     * Creates the basic XML framework and calls the tags generateStringTag
     * functions.
     *
     * @param profileTag
     * @return String XML Representation for Profile Object
     */
    public String createPostXMLFromProfile(MTag profileTag) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");

        if (profileTag != null) {
            // The profile tag writes itself into the buffer; a null tag gives an empty cmt
            // element.
            profileTag.generateXmlStringTag(result);
        }
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    /**
     * Checks if a pin exist
     *
     * @return true if a non blank pin is set
     */
    public boolean pinExist() {
        // Whitespace-only PINs count as no PIN.
        if (mProfilePIN == null || mProfilePIN.trim().equals("")) {
            return false;
        }
        return true;
    }

    /**
     * @param pin is brought here to mProfilePIN
     */
    public void setProfilePin(String pin) {

        mProfilePIN = pin;
    }

    public String getProfilePin() {
        return mProfilePIN;
    }

    public boolean isProfileLoaded() {
        return mProfileLoaded;
    }

    public int getMaxSubAccounts() {
        return mMaxSubAccounts;
    }

    public int getCountSubAccounts() {
        return mCountSubAccounts;
    }

    public void setCountSubAccounts(int countSubAccounts) {
        mCountSubAccounts = countSubAccounts;
    }

    /**
     * Returns parent control level
     *
     * @return mProfileParentSel
     */
    public String getParentalSel() {
        return mProfileParentSel;
    }

    /**
     * Set parent profile level
     *
     * @param sel
     */
    public void setParentalSel(String sel) {
        mProfileParentSel = sel;
    }

    /**
     * Returns suid of parent profile, can be null if there is no parent profile
     *
     * @return parentSuid
     */
    public String getParentProfileSuid() {
        String suid = null;

        if (mSelectedProfileParent != null) {
            suid = mSelectedProfileParent.getSuId();
        }

        return suid;
    }

    /**
     * Returns user_group of parent profile, can be null if there is no parent
     * profile
     *
     * @return parentProfileUserGroup
     */
    public String getParentProfileUserGroup() {
        String parentUserGroup = null;

        if (mSelectedProfileParent != null
                && mSelectedProfileParent.getUserGroups() != null
                && mSelectedProfileParent.getUserGroups().size() > 0) {
            // Only the first user group is used.
            parentUserGroup = mSelectedProfileParent.getUserGroups().get(0);
        }

        return parentUserGroup;
    }

    /**
     * Clears profile
     */
    public void clearProfile() {
        mProfileLoaded = false;
        mProfileParentSel = null;
        mProfilePIN = null;
    }

    public AssetListsParserResponse getAssetList(Context context, String scId)
            throws NetworkError, InternThrowError {
        return getAssetList(context, scId, "");
    }

    /**
     * Gets a list of asset ids.
     *
     * @param context
     * @param scId
     * @param groupId  id of asset group
     * @param langs    add lang info from langs array (list of language)
     * @param type     0= single movies; 1= tv shows; 9= AudioBook
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getAssetList(Context context, String scId,
                                       String groupId, String categoryId, ArrayList<Language> langs,
                                       Boolean filters, int type) throws NetworkError,
            InternThrowError {
        String postData = createPostXMLAssets(groupId, categoryId, langs,
                filters, type);
        // The overload with a list type always requests asset list version 0.
        return getAssetList(context, scId, postData, "0");
    }

    public AssetListsParserResponse getAssetList(Context context, String scId,
                                                 String postData) throws NetworkError, InternThrowError {
        return getAssetList(context, scId, postData, "0");
    }

    /**
     * Gets a list of asset ids.
     *
     * @param context
     * @param scId
     * @param groupId  id of asset group
     * @param langs    add lang info from langs array (list of language)
     * @param type     0= single movies; 1= tv shows; 9= AudioBook
     * @param alVer    Asset List Version
     * @return AssetListsParserResponse
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getAssetList(Activity context, String scId,
                                       String groupId, String categoryId, ArrayList<Language> langs,
                                       Boolean filters, int type, String alVer)
            throws NetworkError, InternThrowError {
        String postData = createPostXMLAssets(groupId, categoryId, langs,
                filters, type);
        return getAssetList(context, scId, postData, alVer);
    }

    /**
     * Gets a list of asset ids.
     *
     * @param postData
     * @param alVer
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getAssetList(Context context, String scId,
                                                 String postData, String alVer) throws NetworkError,
            InternThrowError {
        return getAssetList(context, scId, postData, alVer, null);
    }

    /**
     * Gets a list of asset ids.
     *
     * @param aFilter_Statements
     * @param aSortRequest
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getAssetList(Context context, String scId,
                                                 ArrayList<MTag> aFilter_Statements, MTag aSortRequest)
            throws NetworkError, InternThrowError {
        String postData = createPostXMLAssets(aFilter_Statements, aSortRequest);
        return getAssetList(context, scId, postData, "0");
    }

    /**
     * Create an XML representation for getAssetList content from 2 xml-friendly Objects.
     *
     * @param aFilter_Statements
     * @param aSortRequest
     * @return String XML Representation for assetList
     */
    public String createPostXMLAssets(ArrayList<MTag> aFilter_Statements,
                                      MTag aSortRequest) {
        // With neither filters nor sort, a bare cmt element is sent without an XML declaration.
        if (aFilter_Statements == null && aSortRequest == null) {
            return "<cmt></cmt>";
        }

        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");

        result.append("<cmt>");
        if (aFilter_Statements != null) {
            result.append("<assetFilterRequest>");
            for (MTag aFS : aFilter_Statements) {
                result.append("<Filter_Statement>");
                aFS.generateXmlStringTag(result);
                result.append("</Filter_Statement>");
            }

            result.append("</assetFilterRequest>");
        }
        if (aSortRequest != null) {
            aSortRequest.generateXmlStringTag(result);
        }
        result.append("</cmt>");

        return result.substring(0, result.length());
    }


    /**
     * Gets a list of asset ids.
     *
     * @param context    Context
     * @param scId       String
     * @param postData   String
     * @param alVer      String
     * @param maxAmmount String
     * @return AssetListsParserResponse
     * @throws NetworkError     In case of REST error or lost session id.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getAssetList(Context context, String scId,
                                                 String postData, String alVer, String maxAmmount) throws NetworkError,
            InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.SC_ID, scId);
        putParam(lParams, URLCreator.AL_VER, alVer);
        putParam(lParams, URLCreator.MAX, maxAmmount);
        String sId = lParams.get(URLCreator.S_ID);
        // The request is refused locally when the session id is missing. This turns a certain
        // server error into a NetworkError before anything is sent.
        if (sId == null || sId.isEmpty()) {
            // session id has been lost
            throw new NetworkError("session id lost");
        }
        AssetListsParserResponse parser_response = (AssetListsParserResponse) Service
                .servicePost(context, URLCreator.URL_KEY_GET_ASSETS_SC,
                        new GetAssetListParser(), postData, this, lParams);
        return parser_response;
    }

    /**
     * @param context   Context
     * @param assetId   String
     * @param atypes    String
     * @param itemCount int
     * @return RecommendationParserResponse
     * @throws NetworkError
     */
    public RecommendationParserResponse getRecommendation(Context context,
                                                          String assetId, String[] atypes, int itemCount) throws NetworkError {
        // postData Content
        StringBuffer postBuffer = new StringBuffer("");
        postBuffer.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        postBuffer.append("<vju_getRecommendationReq>");
        postBuffer.append("<rgroup>RelatedHybrid</rgroup>");
        postBuffer.append("<ass_id>" + assetId + "</ass_id>");
        postBuffer.append("<resFilters><atypes>");
        for (String atype : atypes) {
            postBuffer.append("<atype>" + atype + "</atype>");
        }
        postBuffer.append("</atypes></resFilters>");
        postBuffer.append("<max_items>" + itemCount + "</max_items>");

        postBuffer.append("</vju_getRecommendationReq>");
        String postData = postBuffer.substring(0, postBuffer.length());
        RecommendationParserResponse parserResponse = (RecommendationParserResponse) Service
                .servicePost(context, URLCreator.URL_KEY_RECOMMENDATION,
                        new SdkXmlParser(SdkXmlParser.ParseableResponses.RECOMMENDATION),
                        postData, this);
        return parserResponse;
    }

    /**
     * Gets a list of content band
     *
     * @param context Context
     * @param cbId    String
     * @param from    String
     * @param to      String
     * @param postData String
     * @return AssetListsParserResponse
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getContentBand(Context context, String cbId,
                                                   String from, String to, String postData) throws NetworkError,
            InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.CB_ID, cbId);
        putParam(lParams, URLCreator.FROM, from);
        putParam(lParams, URLCreator.TO, to);
        AssetListsParserResponse parser_response = (AssetListsParserResponse) Service
                .servicePost(context, URLCreator.URL_KEY_GET_CONTENTBAND,
                        new SdkXmlParser(
                                SdkXmlParser.ParseableResponses.ASSET_LIST),
                        postData, this, lParams);
        return parser_response;
    }

    /**
     * Gets content band. Can be used to navigate categories. gets a list of
     * content band
     *
     * @param context Context
     * @param sId     SessionId
     * @param cbId
     * @param from
     * @param to
     * @param postData
     * @return AssetListsParserResponse
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getContentBand(Activity context,
                                                   String sId, String cbId, String from, String to,
                                                   String postData) throws NetworkError, InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.S_ID, sId);
        putParam(lParams, URLCreator.CB_ID, cbId);
        putParam(lParams, URLCreator.FROM, from);
        putParam(lParams, URLCreator.TO, to);
        AssetListsParserResponse parser_response = (AssetListsParserResponse) Service
                .servicePost(context, URLCreator.URL_KEY_GET_CONTENTBAND,
                        new SdkXmlParser(
                                SdkXmlParser.ParseableResponses.ASSET_LIST),
                        postData, this, lParams);

        return parser_response;
    }

    /**
     * Gets a list of a content band, note that you can use
     * createPostXMLGetContentBandFiltered() to filter band.
     *
     * @param context
     * @param cbId
     * @param aFilter_Statements
     * @param aSortRequest
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getContentBand(Context context,
                                                   String cbId, ArrayList<MTag> aFilter_Statements,
                                                   MTag aSortRequest) throws NetworkError,
            InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.CB_ID, cbId);
        String postData = createPostXMLGetContentBandFiltered(
                aFilter_Statements, aSortRequest);
        AssetListsParserResponse parser_response = (AssetListsParserResponse) Service
                .servicePost(context, URLCreator.URL_KEY_GET_CONTENTBAND,
                        new SdkXmlParser(
                                SdkXmlParser.ParseableResponses.ASSET_LIST),
                        postData, this, lParams);

        return parser_response;
    }

    /**
     * Get assets from a package.
     *
     * <pre>
     * This will use null vars needed for paging
     * </pre>
     *
     * @param context
     * @param pId
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getPackageAssets(Activity context,
                                                     String pId) throws NetworkError, InternThrowError {
        return getPackageAssets(context, pId, "0", null, null, null, "");
    }

    /**
     * Get assets from a package.
     *
     * <pre>
     * This will use null vars needed for paging
     * </pre>
     *
     * @param context
     * @param pId
     * @param postData
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getPackageAssets(Activity context,
                                                     String pId, String postData) throws NetworkError,
            InternThrowError {
        return getPackageAssets(context, pId, "0", null, null, null, postData);
    }

    /**
     * Get assets from a package.
     *
     * <pre>
     * This will use null vars needed for paging
     * </pre>
     *
     * @param context
     * @param pId
     * @param pkgInfo
     * @param postData
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getPackageAssets(Activity context,
                                                     String pId, String pkgInfo, String postData)
            throws NetworkError, InternThrowError {
        return getPackageAssets(context, pId, "0", null, null, pkgInfo,
                postData);
    }

    /**
     * Get assets from a package.
     *
     * @param context
     * @param pId
     * @param alVer
     * @param from
     * @param to
     * @param pkgInfo
     * @param postData
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public AssetListsParserResponse getPackageAssets(Activity context,
                                                     String pId, String alVer, String from, String to,
                                                     String pkgInfo, String postData) throws NetworkError,
            InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();

        putParam(lParams, URLCreator.P_ID, pId);
        putParam(lParams, URLCreator.AL_VER, alVer);
        putParam(lParams, URLCreator.FROM, from);
        putParam(lParams, URLCreator.TO, to);
        putParam(lParams, URLCreator.PKG_INFO, pkgInfo);

        AssetListsParserResponse parser_response = (AssetListsParserResponse) Service
                .servicePost(context, URLCreator.URL_KEY_GET_PACKAGE_ASSETS,
                        new SdkXmlParser(
                                SdkXmlParser.ParseableResponses.GET_PACKAGE_ASSETS),
                        postData, this, lParams);

        return parser_response;
    }

    /**
     * Searches assets.
     *
     * @param context,scId,postData
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse searchAsset(Activity context, String scId,
                                      String postData) throws NetworkError, InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.SC_ID, scId);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_SEARCH_ASSET, new GetAssetListParser(),
                postData, this, lParams);
        return parser_response;
    }

    /**
     * Gets details of an asset
     *
     * @param context,scId,assetId
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getAssetDetail(Context context, String scId,
                                         String assetId) throws NetworkError, InternThrowError {
        // get required params
        String postData = createPostXMLDetail();
        return getAssetDetail(context, scId, assetId, postData);
    }

    /**
     * Gets details of an asset
     *
     * @param context,scId,assetId,asset_type
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getAssetDetail(Context context, String scId,
                                         String assetId, int asset_type) throws NetworkError,
            InternThrowError {
        // get required params
        String postData;
        // Episodes and seasons also request the synopsis part; every other type uses the default
        // part list.
        if (asset_type == GenericInterface.VOD_SHOW_EPISODE
                || asset_type == GenericInterface.VOD_SHOW_SEASON) {
            postData = createPostXMLDetail(asset_type);
        } else {
            postData = createPostXMLDetail();
        }
        return getAssetDetail(context, scId, assetId, postData);
    }

    /**
     * Gets details of an asset
     *
     * @param context
     * @param scId
     * @param assetId
     * @param postData
     * @throws NetworkError
     * @throws InternThrowError
     */
    public ParserResponse getAssetDetail(Context context, String scId,
                                         String assetId, String postData) throws NetworkError,
            InternThrowError {
        // get required params
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.A_ID, assetId);
        putParam(lParams, URLCreator.SC_ID, scId);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_GET_VOD_DETAILS, new GetAssetsDetailsParser(),
                postData, this, lParams);
        return parser_response;

    }

    public ParserResponse getPersonDetails(Context context, String personId)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.PERSON_ID, personId);
        ParserResponse parserResponse = Service.serviceGet(
                context, URLCreator.URL_KEY_GET_PERSON_DETAILS,
                new GetPersonDetailsParser(), this, lParams);
        return parserResponse;
    }

    /**
     * Gets the current epg data for a list of channels.
     *
     * @param channels    comma saparated list of channel ids
     * @param date        date of the requested day
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public EPGData getEPG(Context context, String channels, String date)
            throws NetworkError, InternThrowError {
        // The fixed early date serves as "last update" so the server returns the full data set.
        return getEPG(context, channels, date, "1989-01-01T00:00:00");
    }

    /**
     * Gets actual epg data for a list of channels.
     *
     * @param channels    comma saparated list of channel ids
     * @param date        date of the requested day
     * @param lastUpdate  date of the last update, e.g. 2014-01-01T12:00:00
     * @return Object EPGData
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public EPGData getEPG(Context context, String channels, String date,
                          String lastUpdate) throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.MODE, "daily");
        putParam(lParams, URLCreator.CHNS, channels);
        putParam(lParams, URLCreator.LAST_UPDATE, lastUpdate);
        putParam(lParams, URLCreator.DATE, date);
        ParserResponse parserResponse = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_EPG, new GetEpgParser(), this, lParams);
        EPGData data = ((EPGData) parserResponse
                .getData());
        return data;
    }

    /**
     * Gets description of an EPG event.
     *
     * @param eventId returned by getEPG
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public EPGDescription getEPGDescription(Context context, String eventId)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.EPG_EVENT_ID, eventId);
        ParserResponse parserResponse = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_EPG_DESCRIPTION, new GetEpgDescriptionParser(), this,
                lParams);
        EPGDescription data = ((EPGDescription) parserResponse
                .getData());
        return data;
    }

    /**
     * Gets social URL from a given asset ID
     *
     * @param context
     * @param a_id
     * @throws NetworkError
     * @throws InternThrowError
     */
    public String getSocialUrl(Activity context, String a_id) throws
            NetworkError, InternThrowError {
        String socialUrl = "";
        ParserResponse parserResponse = new ParserResponse();
        // The asset id is written to the shared parameters and stays set after this call.
        putParam(URLCreator.A_ID, a_id);
        parserResponse = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_SOCIAL_URL, new CommonResponseDataParser(),
                GenericInterface.this);
        ArrayList<ResponseItem> resp = parserResponse
                .getResponses();
        if (resp != null && resp.size() > 0) {
            for (int i = 0; i < resp.size(); i++) {
                ResponseItem respItem = resp.get(i);
                // The url parameter is read only from notf_24 responses; the last match wins.
                // Without one, an empty string is returned.
                if (respItem.getCode().equals("notf_24")) {
                    ArrayList<ParamItem> params = respItem.getParams();
                    for (int j = 0; j < params.size(); j++) {
                        ParamItem paramItem = params.get(j);
                        if (paramItem.getName().equals("url")) {
                            socialUrl = paramItem.getVal();
                        }
                    }
                }
            }
        }
        return socialUrl;
    }

    public ParserResponse getToken(Context context, String instanceId,
                                   int assetType, boolean isTimeshift, boolean isPreview,
                                   String scId) throws NetworkError, InternThrowError {
        return getToken(context, instanceId, assetType, isTimeshift, null,
                isPreview, scId, null);
    }

    /**
     * Gets the token for the requested asset.
     *
     * @param context
     * @param instance_id id of asset
     * @param assetType   type of asset
     * @param timeshift   timeshift flag
     * @param pin         pin, may be null
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getToken(Context context, String instance_id,
                                   int assetType, boolean timeshift, String pin,
                                   boolean isPreview, String scId, String mediaAccess)
            throws NetworkError, InternThrowError {
        Logger.log("AssetServiceManager", "getToken: pin set: " + (pin != null));
        ParserResponse parserResponse = new ParserResponse();
        Hashtable<String, String> lParams = this.getParamClone();
        // PIN is set explicitly to null when absent so a PIN left in the cloned parameters is not
        // sent.
        if (pin != null) {
            putParam(lParams, URLCreator.PIN, pin);
        } else {
            putParam(lParams, URLCreator.PIN, null);
        }
        putParam(lParams, URLCreator.SC_ID, scId);
        putParam(lParams, URLCreator.ASS_ID, instance_id);
        putParam(lParams, URLCreator.TIMESHIFT, "" + timeshift);
        putParam(lParams, URLCreator.AUTO_PREVIEW, "" + isPreview);
        putParam(lParams, URLCreator.MEDIA_ACCESS, mediaAccess);

        parserResponse = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_TOKEN, new CommonResponseDataParser(), this, lParams);
        return parserResponse;
    }

    /**
     * Gets the token for the requested asset of an order.
     *
     * @param context   Call it within a valid application context
     * @param instance_id id of asset
     * @param payType   "ala" for a-la-carte orders, otherwise a package order
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getToken(Context context, String instance_id,
                                   int assetType, boolean timeshift, String pwd, String orderId,
                                   String payType, String pin, boolean autoPreview, String scId) throws NetworkError, InternThrowError {
        ParserResponse parserResponse = new ParserResponse();
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.ASS_ID, instance_id);
        putParam(lParams, URLCreator.TIMESHIFT, "" + timeshift);
        putParam(lParams, URLCreator.PW, pwd);
        putParam(lParams, URLCreator.AUTO_PREVIEW, "" + autoPreview);

        Logger.log("AssetServiceManager", "getToken: pin set: " + (pin != null));
        if (pin != null) {
            putParam(lParams, URLCreator.PIN, pin);
        } else {
            putParam(lParams, URLCreator.PIN, null);
        }
        // "ala" selects the a-la-carte request and sends the order id as ALC_ID; anything else is
        // treated as a package order sent as P_ID. A null payType throws.
        if (payType.equals(PAY_TYPE_ALA_CARTE)) {
            putParam(lParams, URLCreator.ALC_ID, orderId);
            parserResponse = Service.serviceGet(context,
                    URLCreator.URL_KEY_GET_TOKEN_ALACART, new CommonResponseDataParser(),
                    GenericInterface.this, lParams);
        } else {
            putParam(lParams, URLCreator.P_ID, orderId);
            parserResponse = Service.serviceGet(context,
                    URLCreator.URL_KEY_GET_TOKEN_PACKAGE, new CommonResponseDataParser(),
                    GenericInterface.this, lParams);
        }
        return parserResponse;
    }

    /**
     * Add an asset to a playlist ('Watchlist').
     *
     * @param plId    id of playlist
     * @param assetId id of asset
     * @param type    type of asset
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse createPlaylist(Context context, String plId,
                                         String assetId, int type) throws NetworkError,
            InternThrowError {
        // postData
        String postData = createPostXMLAddToPlaylist(plId, assetId, type);
        return createPlaylist(context, postData);
    }

    public ParserResponse createPlaylist(Context context, String postData)
            throws NetworkError, InternThrowError {
        Logger.log("AssetServiceManager.createPlaylist", postData);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_CREATE_PLAYLIST, new CommonResponseDataParser(),
                postData, this);
        return parser_response;
    }

    /**
     * Delete a playlist
     *
     * @param plId id of Playlist
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public Boolean deletePlaylist(Context context, String plId)
            throws NetworkError, InternThrowError {
        return deletePlaylist(context, plId, null);
    }

    /**
     * Delete a playlist
     *
     * @param plId id of Playlist
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public Boolean deletePlaylist(Context context, String plId,
                                  String titleId) throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.PL_ID, plId);
        putParam(lParams, URLCreator.TITLE_ID, titleId);
        ParserResponse parserResponse = Service.serviceGet(context,
                URLCreator.URL_KEY_DELETE_PLAYLIST, new CommonResponseDataParser(),
                this, lParams);
        ArrayList<ResponseItem> resp = parserResponse
                .getResponses();
        if (resp != null && resp.size() > 0) {
            for (int i = 0; i < resp.size(); i++) {
                ResponseItem respItem = resp.get(i);
                // Only these codes decide the result, and the first one found wins. notf_161 and
                // notf_163 mean success; any other or missing response counts as failure.
                if (respItem.getCode().equals("err_3")) {
                    return false;
                } else if (respItem.getCode().equals("err_75")) {
                    return false;
                } else if (respItem.getCode().equals("err_74")) {
                    return false;
                } else if (respItem.getCode().equals("notf_161")) {
                    return true;
                } else if (respItem.getCode().equals("err_73")) {
                    return false;
                } else if (respItem.getCode().equals("notf_163")) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Get information about playlists.
     *
     * @param plId   id of Playlist that you want to receive
     * @param plName name of Playlist
     * @param type   type of Playlist
     *
     * @return List of playlists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getPlaylists(Context context, String plId,
                                       String plName, String type) throws NetworkError,
            InternThrowError {
        // PostData
        String postData = createPostXMLGetPlaylists(plId, plName, type);
        return getPlaylists(context, postData, false, null);
    }

    /**
     * Get information about playlists.
     *
     * @param postData
     *
     * @return List of playlists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getPlaylists(Context context, String postData)
            throws NetworkError, InternThrowError {
        return getPlaylists(context, postData, false, null);
    }

    /**
     * Get information about playlists.
     *
     * @param plId   id of Playlist
     * @param plType type of Playlist
     * @param noData sent as no_data parameter
     * @param plName exact name of playlist
     *
     * @return List of playlists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getPlaylists(Context context, String plId,
                                       String plType, boolean noData, String plName) throws NetworkError,
            InternThrowError {
        // PostData
        String postData = createPostXMLGetPlaylists(plId, plName, plType);
        return getPlaylists(context, postData, noData, plName);
    }

    /**
     * Get information about playlists. If a name is given, the id of the
     * matching static playlist is stored.
     *
     * @param noData sent as no_data parameter
     * @param plName exact name of playlist
     *
     * @return List of playlists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse getPlaylists(Context context, String postData,
                                       boolean noData, String plName) throws NetworkError,
            InternThrowError {
        // ret is never null: GetPlaylistsParser always returns a PlaylistList, empty when the
        // reply holds no playlists.
        int p_size;
        PlaylistList ret = null;
        Playlist pl;
        String check = plName;
        // NO_DATA is stored in the shared parameters rather than a clone, so it stays set for
        // later requests until it is overwritten.
        putParam(URLCreator.NO_DATA, String.valueOf(noData));
        ParserResponse parserResponse = Service.servicePost(context,
                URLCreator.URL_KEY_GET_PLAYLISTS, new GetPlaylistsParser(),
                postData, this);
        ret = ((PlaylistList) parserResponse
                .getData());
        // Static playlist ids are cached only when a name is passed and a returned playlist has
        // exactly that name. With a null name the response is returned unchanged and no id is
        // cached.
        if (check != null) {
            p_size = ret.getPlaylists().size();
            for (int p = 0; p < p_size; p++) {
                pl = ret.getPlaylists().get(p);
                Logger.log("AssetServiceManager.getPlaylists", "playlist SET: "
                        + pl.getPlId() + " name: " + pl.getPlName() + " size: "
                        + pl.getAssets().size());

                // Check if playlist id is one of static playlists
                if (pl.getPlName().equals(check)) {
                    // History is tested against the requested name, while the other lists are
                    // tested against the playlist's own name. Both are equal at this point because
                    // of the enclosing check.
                    if (check.equals(HISTORY_PL_NAME)) {
                        mHistoryId = pl.getPlId();
                    } else if (pl.getPlName().equals(PLAYLIST_PL_NAME)) {
                        mWatchlistId = pl.getPlId();
                    } else if (pl.getPlName().equals(FAVORITES_PL_NAME)) {
                        mFavoritesId = pl.getPlId();
                    } else if (pl.getPlName().equals(WHITELIST_PL_NAME)) {
                        mWhiteListId = pl.getPlId();
                    } else if (pl.getPlName().equals(BLACKLIST_PL_NAME)) {
                        mBlackListId = pl.getPlId();
                    }
                }
            }
        }
        Logger.log("AssetServiceManager.getPlaylists", "asset size = "
                + ret.getPlaylists().size());
        return parserResponse;
    }

    /**
     * Creates a Bookmark.
     *
     * @param postData
     * @return always true
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public Boolean createBookmark(Context context, String postData)
            throws NetworkError, InternThrowError {
        ParserResponse parser_response;
        ArrayList<ResponseItem> resp;
        parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_CREATE_BOOKMARK, new CommonResponseDataParser(),
                postData, this);
        resp = parser_response.getResponses();
        if (resp != null && resp.size() > 0) {
            for (int i = 0; i < resp.size(); i++) {
                ResponseItem respItem = resp.get(i);
                if (respItem.getCode().equals("notf_151")) {
                }

            }
        }
        // The result is true whatever the server answers. Check the response codes elsewhere if
        // success matters.
        return true;
    }

    /**
     * Delete a Bookmark by its id
     *
     * @param bookmarkId id of the bookmark which will be deleted
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse deleteBookmarkById(Context context,
                                             String bookmarkId) throws NetworkError, InternThrowError {
        ParserResponse parser_response;
        String postData = createPostXMLDeleteBookmark(bookmarkId);
        parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_DELETE_BOOKMARKS, new CommonResponseDataParser(),
                postData, this);
        return parser_response;
    }

    /**
     * Delete a Bookmark by using a given payload
     *
     * @param postData
     * @return parsed response
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ParserResponse deleteBookmark(Context context, String postData)
            throws NetworkError, InternThrowError {
        ParserResponse parser_response;
        parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_DELETE_BOOKMARKS, new CommonResponseDataParser(),
                postData, this);
        return parser_response;
    }

    /**
     * Gets a list of Bookmarks.
     *
     * @return ArrayList of Bookmarks
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public ArrayList<BookmarkItem> getBookmarks(Context context, String assetId)
            throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.ASSET_ID, assetId);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_GET_BOOKMARKS, new GetBookmarksParser(), this,
                lParams);
        // Anything other than a list in the response gives an empty list instead of null.
        return (parser_response != null && parser_response.getData() != null && parser_response
                .getData() instanceof ArrayList<?>) ? (ArrayList<BookmarkItem>) parser_response
                .getData() : new ArrayList<BookmarkItem>();
    }

    /**
     * The pay method is inserted without escaping.
     */
    public String createPostXMLAssets(String pay_method) {


        StringBuilder result = new StringBuilder();
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<pay_methods>");
        result.append("<pay_method>").append(pay_method).append("</pay_method>");
        result.append("</pay_methods>");
        result.append("</cmt>");
        return result.toString();
    }

    public String createPostXMLAssets(String groupId, String categoryId,
                                      ArrayList<Language> langs, Boolean filters, int type) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<params>");

        result.append("<param>");

        result.append("<pname>");
        result.append("meta");
        result.append("</pname>");

        result.append("<pval>");
        // For movie, audiobook and show types with filters set, only the meta parameter is sent,
        // and group, category and languages are left out. Any other type sends an empty meta value
        // followed by the normal parameters.
        if (type == VOD_MOVIE) {
            // filters is a Boolean and is unboxed here, so a null value throws.
            if (filters) {
                result.append("vod_filters");
                result.append("</pval>");

                result.append("</param>");

                result.append("</params>");
                result.append("</cmt>");

                return result.substring(0, result.length());
            } else {
                result.append("vod");
            }
        } else if (type == AUDIOBOOK) {
            if (filters) {
                result.append("audiobook_filters");
                result.append("</pval>");

                result.append("</param>");

                result.append("</params>");
                result.append("</cmt>");

                return result.substring(0, result.length());
            } else {
                result.append("audiobook");
            }
        } else if (type == VOD_SHOW) {
            if (filters) {
                result.append("show_filters");
                result.append("</pval>");

                result.append("</param>");

                result.append("</params>");
                result.append("</cmt>");

                return result.substring(0, result.length());
            } else {
                result.append("show");
            }
        }
        result.append("</pval>");
        result.append("</param>");

        result.append("<param>");

        result.append("<pname>");
        result.append("grp");
        result.append("</pname>");

        result.append("<pval>");
        result.append(groupId);
        result.append("</pval>");

        result.append("</param>");

        result.append("<param>");

        result.append("<pname>");
        result.append("cat");
        result.append("</pname>");

        result.append("<pval>");
        result.append(categoryId);
        result.append("</pval>");

        result.append("</param>");

        // Only languages marked as selected are sent, each as its own lang parameter.
        if (langs != null && langs.size() > 0) {
            int size_of_lang = langs.size();
            Language lang;
            for (int i = 0; i < size_of_lang; i++) {
                lang = langs.get(i);
                if (lang.isSelected()) {
                    result.append("<param>");

                    result.append("<pname>");
                    result.append("lang");
                    result.append("</pname>");

                    result.append("<pval>");
                    result.append(lang.getId());
                    result.append("</pval>");

                    result.append("</param>");
                }
            }
        }
        result.append("</params>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLCatchup(String genreId, String channelId,
                                       String date, Boolean filters, int type) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // extensions

        result.append("<params>");
        result.append("<param>");
        result.append("<pname>");
        result.append("meta");
        result.append("</pname>");
        // With filters set, only the meta parameter is sent and genre, channel and date are
        // ignored.
        if (filters) {
            result.append("<pval>");
            result.append("catchup_filters");
            result.append("</pval>");

            result.append("</param>");

            result.append("</params>");
            result.append("</cmt>");

            return result.substring(0, result.length());
        } else {
            result.append("<pval>");
            result.append("catchup");
            result.append("</pval>");

            result.append("</param>");
        }

        // Empty or null optional values are left out rather than sent empty.
        if (genreId != null && !genreId.isEmpty()) {
            result.append("<param>");
            result.append("<pname>");
            result.append("genre");
            result.append("</pname>");

            result.append("<pval>");
            result.append(genreId);
            result.append("</pval>");

            result.append("</param>");
        }

        if (channelId != null && !channelId.isEmpty()) {
            result.append("<param>");
            result.append("<pname>");
            result.append("channel");
            result.append("</pname>");

            result.append("<pval>");
            result.append(channelId);
            result.append("</pval>");

            result.append("</param>");
        }

        if (date != null && !date.isEmpty()) {
            result.append("<param>");
            result.append("<pname>");
            result.append("date");
            result.append("</pname>");

            result.append("<pval>");
            result.append(date);
            result.append("</pval>");

            result.append("</param>");
        }
        result.append("</params>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLGetContentBandFiltered(
            ArrayList<MTag> aFilter_Statements, MTag aSortRequest) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");

        result.append("<cmt>");
        if (aFilter_Statements != null) {
            for (MTag aFS : aFilter_Statements) {
                result.append("<Filter_Statement>");
                aFS.generateXmlStringTag(result);
                result.append("</Filter_Statement>");
            }
        }
        if (aSortRequest != null) {
            aSortRequest.generateXmlStringTag(result);
        }
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLPackageAssets(
            PrimaryAssetFilter selectedPrimaryFilter) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        // extensions
        result.append("<assetFilterRequest>");

        if (selectedPrimaryFilter != null) {
            result.append("<Filter_Statement>");
            result.append("<TagFilterRequest>");
            result.append("<FilterRequestValue");
            // When the id is null, the attribute quote is still closed below, which leaves the tag
            // without an opening quote.
            if (selectedPrimaryFilter.getId() != null) {
                result.append(" id=\"" + selectedPrimaryFilter.getId());
            }
            result.append("\">");
            result.append(selectedPrimaryFilter
                    .getPrimaryAssetFilterCriterion());

            result.append("</FilterRequestValue>");
            result.append("</TagFilterRequest>");
            result.append("</Filter_Statement>");
        }

        result.append("</assetFilterRequest>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }


    /**
     * Creates an XML for a request of all assets of a package.
     *
     * @param selectedPrimaryFilter
     * @param selectedSecondaryFilter
     * @param filters
     * @return the xml payload, or "" if no usable filter is given
     */
    public String createPostXMLPackageAssets(
            PrimaryAssetFilter selectedPrimaryFilter,
            SecondaryAssetFilter selectedSecondaryFilter, TagFilter filters) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");

        result.append("<cmt>");
        result.append("<assetFilterRequest>");
        // add primary filter and secondary filter if available
        if (selectedPrimaryFilter != null || selectedSecondaryFilter != null) {
        } else if (filters == null) {
            return "";
        } else if (filters != null) {
            // SELECT ONLY FIRST OF FILTERS
            if (filters.getPrimaryAssetFilters() != null
                    && filters.getPrimaryAssetFilters().size() > 0) {
                selectedPrimaryFilter = filters.getPrimaryAssetFilters().get(0);
            }
            if (selectedPrimaryFilter != null && selectedPrimaryFilter.getSecondaryAssetFilters() != null &&
                    selectedPrimaryFilter.getSecondaryAssetFilters().size() > 0) {
                selectedSecondaryFilter = selectedPrimaryFilter.getSecondaryAssetFilters().get(0);
            }
        }// add primary and secondary filter if available
        // A primary filter with an empty id makes the whole payload empty. A null id throws here
        // before the id null checks further down are reached.
        if (selectedPrimaryFilter != null && selectedPrimaryFilter.getId().equals("")) {
            return "";
        } else if (selectedPrimaryFilter != null) {
            result.append("<Filter_Statement>");
            result.append("<TagFilterRequest>");
            result.append("<FilterRequestValue");
            if (selectedPrimaryFilter.getId() != null) {
                result.append(" id=\"" + selectedPrimaryFilter.getId());
            }
            result.append("\">");
            result.append(selectedPrimaryFilter
                    .getPrimaryAssetFilterCriterion());
            result.append("</FilterRequestValue>");
            result.append("</TagFilterRequest>");
            result.append("</Filter_Statement>");

            if (selectedSecondaryFilter != null) {
                // Secondary Filter here, skipped if its id is empty
                if (!selectedSecondaryFilter.getId().equals("")) {
                    result.append("<Filter_Statement>");
                    result.append("<TagFilterRequest>");
                    result.append("<FilterRequestValue");
                    if (selectedSecondaryFilter.getId() != null) {
                        result.append(" id=\""
                                + selectedSecondaryFilter.getId());
                    }
                    result.append("\">");
                    result.append(selectedSecondaryFilter
                            .getSecondaryAssetFilterCriterion());

                    result.append("</FilterRequestValue>");
                    result.append("</TagFilterRequest>");
                    result.append("</Filter_Statement>");
                }
            } else {

                // If there are filters but no specific filter is selected
                // (selectedSecondaryFilter==null)
                // We automatically add the first one on the list

                if (selectedPrimaryFilter.getSecondaryAssetFilters() != null && selectedPrimaryFilter
                        .getSecondaryAssetFilters().size() > 0) {
                    selectedSecondaryFilter = selectedPrimaryFilter
                            .getSecondaryAssetFilters().get(0);
                }
                if (selectedSecondaryFilter != null) {

                    result.append("<Filter_Statement>");
                    result.append("<TagFilterRequest>");
                    result.append("<FilterRequestValue");

                    if (selectedSecondaryFilter.getId() != null) {
                        result.append(" id=\""
                                + selectedSecondaryFilter.getId());
                    }

                    result.append("\">");
                    result.append(selectedSecondaryFilter
                            .getSecondaryAssetFilterCriterion());

                    result.append("</FilterRequestValue>");
                    result.append("</TagFilterRequest>");
                    result.append("</Filter_Statement>");
                }

            }
        }
        result.append("</assetFilterRequest>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    /**
     * Requests the default detail parts; the season and episode variants add synopsis.
     */
    public String createPostXMLDetail() {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");

        result.append("<cmt>");
        result.append("<ps>");
        result.append("<p>g1</p>");
        result.append("<p>prods</p>");
        result.append("<p>cstate</p>");
        result.append("<p>playlists</p>");
        result.append("</ps>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLDetail(int asset_type) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");

        result.append("<cmt>");
        result.append("<ps>");
        result.append("<p>g1</p>");
        result.append("<p>prods</p>");
        result.append("<p>cstate</p>");
        result.append("<p>playlists</p>");
        if (asset_type == VOD_SHOW_EPISODE || asset_type == VOD_SHOW_SEASON) {
            result.append("<p>synopsis</p>");
        }
        result.append("</ps>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLDetailSeasonEpisode(int asset_type) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");

        result.append("<cmt>");
        result.append("<ps>");
        result.append("<p>g1</p>");
        result.append("<p>prods</p>");
        result.append("<p>cstate</p>");
        result.append("<p>playlists</p>");
        result.append("<p>synopsis</p>");
        result.append("</ps>");

        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLCreatePlaylist() {
        return createPostXMLAddToPlaylist(null, null, VOD_MOVIE);
    }

    public String createPostXMLAddToPlaylist(String pl_id, String ass_id,
                                             int type) {
        // This overload always uses the default Playlist name and type. The asset id is written
        // without escaping.
        String pl_name = PLAYLIST_PL_NAME;
        String pl_type = PLAYLIST_PL_TYPE;
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_createPlaylistRequest>");
        // playlists
        result.append("<req_playlist");
        if (pl_id != null) { // optional
            result.append(" id=\"" + pl_id + "\"");
        }
        result.append(">");
        if (pl_name != null) {
            result.append("<pl_name>" + pl_name + "</pl_name>");
        }
        result.append("<pl_type>" + pl_type + "</pl_type>");
        // requested simple title
        if (ass_id != null) {
            result.append("<req_title>");
            result.append("<ass_id>" + ass_id + "</ass_id>");
            // Types without a case here, such as shows and seasons, produce a req_title with no
            // asset_type element.
            switch (type) {
                case VOD_MOVIE:
                    result.append("<asset_type>vod</asset_type>");
                    break;
                case VOD_SHOW_EPISODE:
                    result.append("<asset_type>episode</asset_type>");
                    break;
                case EPG:
                    result.append("<asset_type>channel</asset_type>");
                    break;
                case VOD_CATCHUP:
                    result.append("<asset_type>catchup</asset_type>");
                    break;
                case VOD_PLAY:
                    result.append("<asset_type>play</asset_type>");
                    break;
                case VOD_MUSIC_CLIP:
                    result.append("<asset_type>musicvod</asset_type>");
                    break;
                case AUDIOBOOK:
                    result.append("<asset_type>audiobook</asset_type>");
            }
            result.append("</req_title>");
        }
        result.append("</req_playlist>");
        result.append("</cmt_createPlaylistRequest>");

        return result.substring(0, result.length());
    }

    public String createPostXMLAddToPlaylist(String pl_name, String pl_type,
                                             ArrayList<AssetItem> assets, boolean list_active,
                                             String suid) {
        // A missing name or type returns null instead of a payload, and callers must check for
        // this. The asset list must not be null.
        if (pl_name == null || pl_type == null) {
            return null;
        }
        StringBuffer result = new StringBuffer("");
        AssetItem asset;
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_createPlaylistRequest>");
        // playlists
        result.append("<req_playlist>");
        result.append("<pl_name>" + pl_name + "</pl_name>");
        result.append("<pl_type>" + pl_type + "</pl_type>");
        for (Iterator<AssetItem> iterator = assets.iterator(); iterator
                .hasNext(); ) {
            asset = iterator.next();
            // requested simple title
            result.append("<req_title>");
            result.append("<ass_id>" + asset.getId() + "</ass_id>");
            switch (asset.getTypeInt()) {
                case VOD_MOVIE:
                    result.append("<asset_type>vod</asset_type>");
                    break;
                case VOD_SHOW:
                    result.append("<asset_type>show</asset_type>");
                    break;
                case VOD_SHOW_SEASON:
                    result.append("<asset_type>season</asset_type>");
                    break;
                case VOD_SHOW_EPISODE:
                    result.append("<asset_type>episode</asset_type>");
                    break;
                case EPG:
                    result.append("<asset_type>channel</asset_type>");
                    break;
                case VOD_CATCHUP:
                    result.append("<asset_type>catchup</asset_type>");
                    break;
                case VOD_PLAY:
                    result.append("<asset_type>play</asset_type>");
                    break;
                case VOD_MUSIC_CLIP:
                    result.append("<asset_type>musicvod</asset_type>");
                    break;
                case AUDIOBOOK:
                    result.append("<asset_type>audiobook</asset_type>");
                    break;
            }
            result.append("</req_title>");
        }
        result.append("<list_active>" + list_active + "</list_active>");
        result.append("<suid-subaccount>" + suid + "</suid-subaccount>");
        result.append("</req_playlist>");
        result.append("</cmt_createPlaylistRequest>");

        return result.substring(0, result.length());
    }

    public String createPostXMLCreateBookmark(String ass_id, int asset_type,
                                              String asset_lang, String timestamp) {
        return createPostXMLCreateBookmark(ass_id, asset_type, asset_lang,
                timestamp, false);
    }

    public String createPostXMLCreateBookmark(String ass_id, int asset_type,
                                              String asset_lang, String timestamp, boolean isExplicit) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_createBookmarkRequest>");
        // bookmarks
        result.append("<bookmark");
        // Explicit bookmarks carry a type attribute; otherwise the attribute is left out.
        if (isExplicit) {
            result.append(" type=\"explicit\"");
        }
        result.append(">");
        result.append("<asset_id>" + ass_id + "</asset_id>");
        switch (asset_type) {
            case VOD_MOVIE:
                result.append("<asset_type>vod</asset_type>");
                break;
            case VOD_SHOW_EPISODE:
                result.append("<asset_type>episode</asset_type>");
                break;
            case EPG:
                result.append("<asset_type>channel</asset_type>");
                break;
            case VOD_CATCHUP:
                result.append("<asset_type>catchup</asset_type>");
                break;
            case VOD_PLAY:
                result.append("<asset_type>play</asset_type>");
                break;
            case VOD_MUSIC_CLIP:
                result.append("<asset_type>musicvod</asset_type>");
                break;
            case AUDIOBOOK:
                result.append("<asset_type>audiobook</asset_type>");
                break;
        }
        result.append("<asset_lang>" + asset_lang + "</asset_lang>");
        result.append("<timestamp>" + timestamp + "</timestamp>");
        result.append("</bookmark>");
        result.append("</cmt_createBookmarkRequest>");
        Logger.log("createPostXMLCreateBookmark", result.toString());
        return result.substring(0, result.length());
    }

    public String createPostXMLDeleteBookmark(String bookmark_id) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<vju_deleteBookmarksRequest>");
        // bookmarks
        result.append("<bookmark_id>" + bookmark_id + "</bookmark_id>");
        result.append("</vju_deleteBookmarksRequest>");
        Logger.log("createPostXMLDeleteBookmark", result.toString());
        return result.substring(0, result.length());
    }

    public String createPostXMLGetPlaylists(String pl_id, String pl_name,
                                            String pl_type) {
        return createPostXMLGetPlaylists(pl_id, pl_name, pl_type, null, null);
    }

    public String createPostXMLGetPlaylists(String pl_id, String pl_name,
                                            String pl_type, String suid) {
        return createPostXMLGetPlaylists(pl_id, pl_name, pl_type, suid, null);
    }

    public String createPostXMLGetPlaylists(String pl_id, String pl_name,
                                            String pl_type, String suid, String sortRequestId) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_getPlaylistRequest>");
        result.append("<req_playlists>");
        result.append("<req_playlist");
        // With an id, the request selects by id and type, and the name and sub-account id are
        // ignored. Without an id, it selects by type and name.
        if (pl_id != null) {
            result.append(" id=\"" + pl_id + "\">");
            result.append("<pl_type>" + pl_type + "</pl_type>");
        } else {
            result.append("><pl_type>" + pl_type + "</pl_type>");
            result.append("<pl_name>" + pl_name + "</pl_name>");
            if (suid != null) {
                result.append("<suid-subaccount>" + suid
                        + "</suid-subaccount>");
            }
        }
        if (sortRequestId != null) {
            result.append("<SortRequest");
            result.append(" id=\"" + sortRequestId + "\">");
            result.append("</SortRequest>");
        }
        result.append("</req_playlist>");
        result.append("</req_playlists>");
        result.append("</cmt_getPlaylistRequest>");

        return result.substring(0, result.length());
    }


    /**
     * Gets the playlist id of the watchlist (main playlist).
     *
     * @param context
     * @return playlist id or null if no playlist exists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public String getWatchlistId(Context context) throws NetworkError,
            InternThrowError {
        // The watchlist id is fetched lazily with no_data=true and then cached. It stays null if
        // the server has no playlist named "Playlist", so every call then repeats the request.
        if (mWatchlistId == null) {
            getPlaylists(context, createPostXMLGetPlaylists(null, PLAYLIST_PL_NAME, PLAYLIST_PL_TYPE),
                    true, PLAYLIST_PL_NAME);
        }
        return mWatchlistId;
    }

    /**
     * Gets the playlist id of the history playlist.
     *
     * @return playlist id or null if no playlist exists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public String getHistoryId(Activity context) throws NetworkError,
            InternThrowError {
        // Same lazy cache as the watchlist, for the history playlist. These ids are static, so
        // they are shared by every instance of this class.
        if (mHistoryId == null) {
            getPlaylists(context, createPostXMLGetPlaylists(null, HISTORY_PL_NAME, HISTORY_PL_TYPE),
                    true, HISTORY_PL_NAME);
        }
        return mHistoryId;
    }

    /**
     * Gets the playlist id of the favorites playlist.
     *
     * @return playlist id or null if no playlist exists
     * @throws NetworkError     In case of REST error.
     * @throws InternThrowError In case of other error.
     */
    public String getFavoritesId(Activity context) throws NetworkError,
            InternThrowError {
        if (mFavoritesId == null) {
            getPlaylists(context, createPostXMLGetPlaylists(null, FAVORITES_PL_NAME, FAVORITES_PL_TYPE),
                    true, FAVORITES_PL_NAME);
        }
        return mFavoritesId;
    }

    public String getWhitelistId(Activity context) throws NetworkError,
            InternThrowError {
        if (mWhiteListId == null) {
            getPlaylists(context, createPostXMLGetPlaylists(null, WHITELIST_PL_NAME, WHITELIST_PL_TYPE),
                    true, WHITELIST_PL_NAME);
        }
        return mWhiteListId;
    }

    public String getBlacklistId(Activity context) throws NetworkError,
            InternThrowError {
        if (mBlackListId == null) {
            getPlaylists(context, createPostXMLGetPlaylists(null, BLACKLIST_PL_NAME, BLACKLIST_PL_TYPE),
                    true, BLACKLIST_PL_NAME);
        }
        return mBlackListId;
    }

    /**
     * Set subtitle list
     *
     * @param assetId
     * @param list
     */
    public void storeSubtitleList(String assetId,
                                  ArrayList<SubtitleItem> list) {
        mSubtitleMap.put(assetId, list);
    }

    /**
     * @param assetId
     * @return subtitle list for the given asset
     */
    public ArrayList<SubtitleItem> getSubtitles(String assetId) {
        return mSubtitleMap.get(assetId);
    }

    /**
     * Sends Player statistics
     *
     * @param context
     * @param events
     * @throws CommonError
     */
    public ArrayList<ResponseItem> notifyEvents(Context context, ArrayList<PlayerNotifyItem> events) throws CommonError {
        String payload = createPostXMLNotifyEvents(events);
        return notifyEvent(context, payload);
    }

    /**
     * Creates an xml for sending Player notifications to Server
     *
     * @param events
     * @return the xml payload
     */
    protected String createPostXMLNotifyEvents(
            ArrayList<PlayerNotifyItem> events) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<events>");
        // Cancelled events are skipped. An empty or fully cancelled list still produces an empty
        // events element.
        for (PlayerNotifyItem playerNotifyItem : events) {
            if (!playerNotifyItem.isCancelled()) {
                playerNotifyItem.generateMTag().generateXmlStringTag(result);
            }
        }

        result.append("</events>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }


    public ParserResponse search(Context context, String[] keys, String[] values)
            throws NetworkError, InternThrowError {
        return searchInternal(context, "search", keys, values,
                new SearchDataParser());
    }

    /**
     * Search.
     */
    public ParserResponse search(Context context, String question) throws
            NetworkError, InternThrowError {
        return search(context, question, "50");
    }

    /**
     * Search.
     */
    public ParserResponse search(Context context, String question,
                                 String itemCount) throws NetworkError, InternThrowError {
        // Default row counts are 50 for search and 10 for autocomplete.
        String[] keys = new String[]{"q", "rows"};
        String[] values = new String[]{question, itemCount};
        return search(context, keys, values);
    }

    /**
     * Autocomplete.
     */
    public ParserResponse autocomplete(Context context, String[] keys,
                                       String[] values) throws NetworkError, InternThrowError {
        return searchInternal(context, "autocomplete", keys, values,
                new SearchDataParser());
    }


    /**
     * Autocomplete.
     */
    public ParserResponse autocomplete(Context context, String question) throws
            NetworkError, InternThrowError {
        return autocomplete(context, question, "10");
    }

    /**
     * Autocomplete.
     */
    public ParserResponse autocomplete(Context context, String question,
                                       String itemCount) throws
            NetworkError, InternThrowError {
        String[] keys = new String[]{"q", "rows"};
        String[] values = new String[]{question, itemCount};
        return autocomplete(context, keys, values);
    }

    /**
     * Basic Search function for Autocomplete and Solr.
     */
    private ParserResponse searchInternal(Context context,
                                          String request_handler, String[] keys, String[] values,
                                          AnonymousParser parser) throws NetworkError,
            InternThrowError {
        // The check compares keys.length before the null checks below run. A null keys or values
        // array therefore fails here with a NullPointerException rather than being skipped.
        if (keys.length != values.length) {
            throw new IllegalArgumentException(
                    "Keys array and values array must have same size");
        }
        if (request_handler != null) {
            // Search values are written into the shared parameter table, not into a clone, because
            // URLCreator builds the URL from this object's parameters.
            this.params.put(URLCreator.REQ_HANDLER, request_handler);
        }
        if (keys != null && values != null) {
            for (int i = 0; i < keys.length; i++) {
                this.params.put(keys[i], values[i]);
            }
        }

        // URLCreator receives the key names so the search parameters are appended to the URL for
        // the search service.
        URLCreator creator = new URLCreator(URLCreator.URL_KEY_SEARCH, keys, GenericInterface.this);
        ParserResponse parser_response = Service.serviceGet(context,
                creator.getUrlString(), parser);

        // The search keys are removed again after the call so a later request does not inherit q
        // or rows. The request handler entry is left in place and is overwritten by the next
        // search.
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                params.remove(keys[i]);
            }
        }
        return parser_response;
    }

    /**
     * @param paired_device_state
     */
    public void setPairedDeviceState(int paired_device_state) {
        pairedDeviceState = paired_device_state;
    }

    /**
     * @return pairedDeviceState
     */
    public int getPairedDeviceState() {
        return pairedDeviceState;
    }

    /**
     * @param swipe_enabled
     */
    public void setSwipeEnabled(boolean swipe_enabled) {
        Logger.log(TAG, "set swipe is enabled - " + swipe_enabled);
        swipeEnabled = swipe_enabled;
    }

    public SwipeDeviceItem getPairedDevice() {
        return pairedDevice;
    }

    public void setPairedDevice(SwipeDeviceItem dev) {
        pairedDevice = dev;
    }

    /**
     * Set paired device from DId
     *
     * @param dId of paired device
     */
    public void setPairedDeviceFromDiD(String dId) {
        // The loop does not stop at the first match, so with duplicate d_ids the last one becomes
        // paired. When nothing matches, the current pairing is left unchanged.
        if (swipeDevices != null) {
            for (int i = 0; i < swipeDevices.size(); i++) {
                if (swipeDevices.get(i).getdId().equals(dId)) {
                    pairedDevice = swipeDevices.get(i);
                }
            }
        }
    }

    public ArrayList<SwipeDeviceItem> getDeviceList() {
        Logger.log(TAG, "DEBUG listDevices2 size = " + (mDeviceList.size()));
        return mDeviceList;
    }

    public ArrayList<SwipeDeviceItem> getSwipeDeviceList() {
        Logger.log(TAG, "DEBUG listDevices2 size = " + (swipeDevices.size()));
        return swipeDevices;
    }

    /**
     * @return true if swipe is enabled and the user is logged in
     */
    public boolean getSwipeEnabled() {
        Logger.log("Swipe", "get swipe is enabled - " + swipeEnabled);
        // Swipe counts as enabled only for logged-in sessions, whatever the flag says.
        return (swipeEnabled && getSessionType() == GenericInterface.LOGGED_IN);
    }

    public boolean isSwipeGesturePossible() {
        Logger.log("Swipe", "get swipe is enabled - " + swipeEnabled);
        // A gesture also needs a paired device.
        return (swipeEnabled && pairedDevice != null && getSessionType() == GenericInterface.LOGGED_IN);
    }

    /**
     * initialization of swipeNotificationsDisabled
     */
    public void initSwipeNotifsDisabled() {
        Logger.log("Swipe.initSwipeNotifsDisabled",
                "initSwipeNotifsDisabled");
        swipeNotifsDisabled = false;
    }

    /**
     * set the value of swipeNotificationsDisabled in persistence and local
     *
     * @param c
     * @param newSwipeNotifDisableState
     * @param persistentKey
     */
    protected void setSwipeNotifsDisabled(Context c, boolean newSwipeNotifDisableState, String persistentKey) {
        Logger.log("Swipe.setSwipeNotifsDisabled",
                "setSwipeNotifsDisabled");
        swipeNotifsDisabled = newSwipeNotifDisableState;
        // The flag is persisted per user id only when logged in; otherwise it is kept in memory
        // only.
        if (isLoggedIn()) {
            String userId = getParam(URLCreator.U_ID);
            HashMap<String, Boolean> paramsHashtable = new HashMap<String, Boolean>();
            // A stored object that is not a map is replaced by a new map and so overwritten on
            // save.
            if (PersistentDataController.returnPersistentObject(c, persistentKey) instanceof HashMap<?, ?>) {
                paramsHashtable = (HashMap<String, Boolean>) PersistentDataController
                        .returnPersistentObject(c, persistentKey);
            }
            paramsHashtable.put(userId, swipeNotifsDisabled);
            PersistentDataController.savePersistentObject(c, persistentKey, paramsHashtable);
        }
    }

    /**
     * get the value of SwipeNotifsDisabled
     *
     * @param c
     * @param persistentKey
     * @return the stored value for the logged in user, otherwise the local value
     */
    protected boolean isSwipeNotifsDisabled(Context c, String persistentKey) {
        Logger.log("Swipe.isSwipeNotifsDisabled",
                "isSwipeNotifsDisabled");
        if (isLoggedIn()) {
            String userId = getParam(URLCreator.U_ID);
            HashMap<String, Boolean> paramsHashtable = new HashMap<String, Boolean>();
            if (PersistentDataController.returnPersistentObject(c, persistentKey) instanceof HashMap<?, ?>) {
                paramsHashtable = (HashMap<String, Boolean>) PersistentDataController
                        .returnPersistentObject(c, persistentKey);
            }
            if (paramsHashtable.containsKey(userId)) {
                Logger.log("Swipe.isSwipeNotifsDisabled", "isSwipeNotifsDisabled return = "
                        + String.valueOf(paramsHashtable.get(userId)));
                // For a logged-in user the stored per-user flag takes precedence. Otherwise, or
                // when no value has been stored, the in-memory flag is returned.
                return paramsHashtable.get(userId);
            }
        }
        Logger.log("Swipe.isSwipeNotifsDisabled", "isSwipeNotifsDisabled return = " + swipeNotifsDisabled);
        return swipeNotifsDisabled;
    }

    /**
     * Checks whether a swipe service is present in the service categories.
     *
     * @return true if a swipe service exists
     */
    public boolean isSwipeServicePresent() {
        return getServiceFromType(SERVICE_TYPE_SWIPE) != null;
    }

    public void setSwipeDevices(ArrayList<SwipeDeviceItem> all_devices) {
        // Non-logged-in sessions always get an empty swipe list. Devices whose swipe type is not
        // "receiver" are filtered out, and a null swipe type throws.
        if (getSessionType() != GenericInterface.LOGGED_IN) {
            swipeDevices = new ArrayList<SwipeDeviceItem>();
        } else {
            swipeDevices = new ArrayList<SwipeDeviceItem>();
            if (all_devices != null && all_devices.size() > 0) {
                for (int i = 0; i < all_devices.size(); i++) {
                    if (all_devices.get(i).getSwipeType().equals(SWIPE_DEVIDE_TYPE_RECEIVER)) {
                        swipeDevices.add(all_devices.get(i));
                    }
                }
            }
            Logger.log("SwipeServiceManager.setSwipeDevices", "devices size = " + swipeDevices.size());
        }
    }

    /* ################ SWIPE METHODS ################ */
    /**
     * mcs interface
     *
     * @param context
     * @param id
     * @param state
     * @return parsed response
     * @throws CommonError
     */
    public ParserResponse mcsIf(Activity context, String id, String state)
            throws CommonError, InternalError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.SWIPE_ID, id);
        putParam(lParams, URLCreator.SWIPE_STATE, state);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_SWIPE_IF, new McsParser(), this, lParams);
        return parser_response;
    }

    public ParserResponse mcsIfUpdate(Activity context, String id,
                                      String dispName, String dType, String state, String content,
                                      String pos, String assetId) throws CommonError, InternalError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.SWIPE_ID, id);
        putParam(lParams, URLCreator.SWIPE_DISP_NAME, dispName);
        putParam(lParams, URLCreator.SWIPE_D_TYPE, dType);
        putParam(lParams, URLCreator.SWIPE_STATE, state);
        putParam(lParams, URLCreator.SWIPE_CONTENT, content);
        putParam(lParams, URLCreator.SWIPE_POS, pos);
        putParam(lParams, URLCreator.SWIPE_ASSET_ID, assetId);
        ParserResponse parser_response = Service
                .serviceGet(
                        context,
                        URLCreator.URL_KEY_SWIPE_IF_UPDATE,
                        new SdkXmlParser(
                                SdkXmlParser.ParseableResponses.MCSIFUPDATE),
                        this, lParams);
        return parser_response;
    }

    /* ############### MCSUBSCRIPTION CLIENT REQUESTS ############### */

    public ParserResponse pair(Activity context, String code)
            throws CommonError {
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.PIN, code);
        ParserResponse parser_response = Service.serviceGet(context,
                URLCreator.URL_KEY_SWIPE_PAIR, new ListDevicesParser(), this,
                lParams);
        // Only the notf_122 response changes pairing state. The first device in the reply becomes
        // the paired device and is added to the swipe list if the list does not already contain
        // it.
        ArrayList<ResponseItem> responses = parser_response
                .getResponses();
        if (responses != null && responses.size() > 0) {
            for (int i = 0; i < responses.size(); i++) {
                ResponseItem responseItem = responses.get(i);
                if (responseItem.getCode().equals("notf_122")) {
                    SwipeData swipe_data = (SwipeData) parser_response
                            .getData();
                    ArrayList<SwipeDeviceItem> sw_devices = swipe_data
                            .getDevices();
                    if (sw_devices != null && sw_devices.size() > 0) {
                        pairedDevice = sw_devices.get(0);
                        // contains relies on SwipeDeviceItem equality, so without an equals
                        // override only the same instance counts as present.
                        if (!swipeDevices.contains(sw_devices.get(0))) {
                            swipeDevices.add(sw_devices.get(0));
                        }
                    } else {
                        // A success code with an empty device list clears any earlier pairing
                        // instead of keeping a stale device.
                        pairedDevice = null;
                    }
                }
            }
        }
        return parser_response;
    }

    public ParserResponse swipeAction(Activity context, String assetId,
                                      int position, String action, String assetType, String aLangId,
                                      String subtitleLangId) throws CommonError {
        ParserResponse parser_response = null;
        // Without a paired device no request is made and null is returned. Callers must handle a
        // null response.
        if (pairedDevice != null) {
            Hashtable<String, String> lParams = this.getParamClone();
            Logger.log("swipeAction22." + "swipe", "position = " + position);
            if (action.equals(SWIPE_ACTION_PLAY) || action.equals(SWIPE_ACTION_PAUSE)) {
                putParam(lParams, URLCreator.ACTION, action);
                putParam(lParams, URLCreator.ASSET_ID, assetId);
                putParam(lParams, URLCreator.ASSET_TYPE, assetType);
                putParam(lParams, URLCreator.ASSET_LANG, aLangId);
                putParam(lParams, URLCreator.ASSET_SUB, subtitleLangId);
                putParam(lParams, URLCreator.ASSET_SUB_HI, "false");
                // A position of -1 means "no position". The parameter is then set to null so any
                // position left in the cloned parameters is not reused.
                if (position != -1) {
                    putParam(lParams, URLCreator.POS, "" + position);
                } else {
                    putParam(lParams, URLCreator.POS, null);
                }
            } else { // other actions carry no asset data; resume is sent as play
                // Resume is never sent as its own action: it goes out as play with empty asset
                // fields. The device should therefore keep its current position rather than
                // restart an asset.
                if (action.equals(SWIPE_ACTION_RESUME)) {
                    putParam(lParams, URLCreator.ACTION, SWIPE_ACTION_PLAY);
                } else {
                    putParam(lParams, URLCreator.ACTION, action);
                }
                putParam(lParams, URLCreator.ASSET_ID, "");
                putParam(lParams, URLCreator.ASSET_TYPE, "");
                putParam(lParams, URLCreator.ASSET_LANG, "");
                putParam(lParams, URLCreator.ASSET_SUB, "");
                putParam(lParams, URLCreator.ASSET_SUB_HI, "false");
                putParam(lParams, URLCreator.POS, "");
            }
            // Every swipe command targets the paired device by its d_id. A device that is not in
            // the list can therefore be reached only after pairing.
            putParam(lParams, URLCreator.TARGET_ID, pairedDevice.getdId());
            parser_response = Service.serviceGet(
                    context,
                    URLCreator.URL_KEY_SWIPE,
                    new ListDevicesParser(), this, lParams);
            actionOnResponse(context, parser_response.getResponses(),
                    (SwipeData) parser_response.getData(), action);
        }
        return parser_response;
    }

    public ParserResponse swipeAction(Activity context, String action)
            throws CommonError {
        // The short form sends position 0 and empty asset data. It is meant for actions other than
        // play and pause, which ignore these values anyway.
        return swipeAction(context, "", 0, action, "", "", "");
    }

    @SuppressLint("DefaultLocale")
    private void actionOnResponse(Activity context,
                                  ArrayList<ResponseItem> swipeResponses, SwipeData swipeData, String action) throws CommonError {
        // Only the err_117 and err_128 codes are matched here, by prefix after trimming. Either
        // one resets the paired device state to nothing and skips all per-action handling below.
        if (swipeResponses != null && swipeResponses.size() >= 0) {
            for (int i = 0; i < swipeResponses.size(); i++) {
                ResponseItem resp = swipeResponses.get(i);
                if (resp.getCode().trim().startsWith("err_117")) {
                    pairedDeviceState = PAIRED_DEVICE_STATE_NOTHING;
                    return;
                } else if (resp.getCode().trim().startsWith("err_128")) {
                    pairedDeviceState = PAIRED_DEVICE_STATE_NOTHING;
                    return;
                }
            }
        }

        if (action.equals(SWIPE_ACTION_BACK)) {
        }
        if (action.equals(SWIPE_ACTION_FF)) {
        }
        if (action.equals(SWIPE_ACTION_PAUSE)) {

            boolean err = false;
            Logger.log("Swipe.onResponse", "SWIPE_ACTION_PLAY");
            if (swipeResponses != null && swipeResponses.size() >= 0) {
                for (int i = 0; i < swipeResponses.size(); i++) {
                    ResponseItem resp = swipeResponses.get(i);
                    Logger.log("Swipe.onResponse", "SWIPE_ACTION_PLAY code = " + resp.getCode().trim());
                    if (resp.getCode().trim().startsWith("err_")) {
                        err = true;
                    }
                }
            }
            if (!err) {
                if (swipeData != null) {
                    ArrayList<SwipeItem> swipes = swipeData.getSwipes();
                    if (swipes == null || swipes.size() < 1) {
                        return;
                    }
                    SwipeItem swipe_item = swipes.get(0);
                    if (swipe_item == null) {
                        return;
                    }
                    // The first swipe item's action is compared case-insensitively. A reply of
                    // play marks the device as playing and a reply of pause marks it paused; any
                    // other reply leaves the state unchanged.
                    if (swipe_item.getAction().toLowerCase().equals(SWIPE_ACTION_PLAY.toLowerCase())) {
                        pairedDeviceState = PAIRED_DEVICE_STATE_PLAYING;
                    } else {
                        if (swipe_item.getAction().toLowerCase().equals(SWIPE_ACTION_PAUSE.toLowerCase())) {
                            pairedDeviceState = PAIRED_DEVICE_STATE_PAUSED;
                        }
                    }
                }
            }
        }
        if (action.equals(SWIPE_ACTION_PLAY)) {

            boolean err = false;
            Logger.log("Swipe.onResponse", "SWIPE_ACTION_PLAY");
            if (swipeResponses != null && swipeResponses.size() >= 0) {
                for (int i = 0; i < swipeResponses.size(); i++) {
                    ResponseItem resp = swipeResponses.get(i);
                    Logger.log("Swipe.onResponse", "SWIPE_ACTION_PLAY code = " + resp.getCode().trim());
                    if (resp.getCode().trim().startsWith("err_")) {
                        err = true;
                    }
                }
            }
            if (!err) {
                if (swipeData != null) {
                    ArrayList<SwipeItem> swipes = swipeData.getSwipes();
                    if (swipes == null || swipes.size() < 1) {
                        return;
                    }
                    SwipeItem swipe_item = swipes.get(0);
                    if (swipe_item == null) {
                        return;
                    }
                    // For a play request the state becomes playing once the reply carries at least
                    // one non-null swipe item, whatever that item's action says.
                    pairedDeviceState = PAIRED_DEVICE_STATE_PLAYING;
                }
            }
        }
        if (action.equals(SWIPE_ACTION_RR)) {
        }
        if (action.equals(SWIPE_ACTION_RESUME)) {
        }
        // Stop resets the state without looking at the responses at all.
        if (action.equals(SWIPE_ACTION_STOP)) {
            pairedDeviceState = PAIRED_DEVICE_STATE_NOTHING;
        }
    }

    /* ################### SUBSCRIBE METHODS ################### */

    /**
     * Creates post xml string for a google product.
     *
     * @param payState          pay state (pending=0; success=1; failure=2)
     * @param externalProductId external product id
     * @param packageGuid       id of the package
     * @param asset_id
     */
    public String createPostXMLUpdateSubscriptionGoogleIAP(int payState,
                                                           String externalProductId, String packageGuid, String asset_id) {
        // payState indexes into pending, success and failure. Example: 1 gives "success". A value
        // outside 0..2 throws ArrayIndexOutOfBoundsException.
        String payStates[] = "pending/success/failure".split("/");
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payState>" + payStates[payState] + "</payState>");
        result.append("<payType>google_iap</payType>");
        result.append("<payGW>google_iap</payGW>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"" + escapeXml(packageGuid) + "\">");
        result.append("<ext_prod_id>" + externalProductId + "</ext_prod_id>");
        result.append("<al><asset id=\"" + escapeXml(asset_id) + "\"></asset></al>");
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");
        return result.toString();
    }

    /**
     * Method to generate xml post request string for an Amazon product of the
     * current user.
     *
     * @param packageGuid      id of the package
     * @param autoRenew        auto renew value
     * @param expirationType   expiration period type, e.g. "month" or "year"
     * @param expirationPeriod expiration period as number of the type
     * @return the xml payload
     */
    public String createPostXMLUpdateSubscriptionAmzIaP(String packageGuid,
                                                        boolean autoRenew, String expirationType, String expirationPeriod) {
        StringBuilder result = new StringBuilder();
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payType>amazon_iap</payType>");
        result.append("<payGW>amazon_iap</payGW>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"").append(packageGuid).append("\">");
        result.append("<autoRenew>").append(autoRenew).append("</autoRenew>");
        result.append("<expirationPeriod type=\"").append(expirationType).append("\">");
        result.append(expirationPeriod);
        result.append("</expirationPeriod>");
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");
        return result.toString();
    }

    /**
     * Creates post xml string for TVOD payment method
     *
     * @param packageGuid       id of the package
     * @param externalProductId external product id, may be null
     * @param asset_id
     * @param period            period as number of the type
     * @param type              expiration period type, e.g. "month", "year" or "day"
     */
    public String createPostXMLUpdateSubscriptionTVOD(String packageGuid,
                                                      String externalProductId, String asset_id, String period, String type) {
        String payStates[] = "pending/success/failure".split("/");
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        // TVOD and SVOD updates always send the pending state.
        result.append("<payState>" + payStates[0] + "</payState>");
        result.append("<payType>wallet</payType>");
        result.append("<payGW>sdp_m</payGW>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"" + packageGuid + "\">");
        // A null external product id or period is sent as an empty element rather than left out.
        if (externalProductId != null) {
            result.append("<ext_prod_id>" + externalProductId
                    + "</ext_prod_id>");
        } else {
            result.append("<ext_prod_id></ext_prod_id>");
        }
        result.append("<al><asset id=\"" + asset_id + "\"></asset></al>");
        if (period != null && type != null) {
            result.append("<expirationPeriod type=\"" + type + "\">"
                    + period + "</expirationPeriod>");
        } else {
            result.append("<expirationPeriod></expirationPeriod>");
        }
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");
        return result.toString();
    }

    /**
     * Creates post xml string for SVOD payment method
     *
     * @param packageGuid       id of the package
     * @param externalProductId external product id, may be null
     * @param period            period as number of the type
     * @param type              expiration period type, e.g. "month", "year" or "day"
     */
    public String createPostXMLUpdateSubscriptionSVOD(String packageGuid,
                                                      String externalProductId, String period, String type) {
        String payStates[] = "pending/success/failure".split("/");
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payState>" + payStates[0] + "</payState>");
        result.append("<payType>wallet</payType>");
        result.append("<payGW>sdp_m</payGW>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"" + packageGuid + "\">");
        if (externalProductId != null) {
            result.append("<ext_prod_id>" + externalProductId + "</ext_prod_id>");
        } else {
            result.append("<ext_prod_id></ext_prod_id>");
        }
        if (period != null && type != null) {
            result.append("<expirationPeriod type=\"" + type + "\">" + period + "</expirationPeriod>");
        } else {
            result.append("<expirationPeriod></expirationPeriod>");
        }
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");
        return result.toString();
    }

    /**
     * Creates post xml string for canceling a SVOD subscription
     *
     * @param packageGuid       id of the package
     * @param externalProductId external product id, may be null
     */
    public String createPostXMLCancelSubscriptionSVOD(String packageGuid, String externalProductId) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<modify>");
        if (packageGuid != null) {
            result.append("<ProductGUID>" + packageGuid + "</ProductGUID>");
        }
        result.append("<payGW>sdp_m</payGW>");
        result.append("<ext_prod_id>");
        if (externalProductId != null) {
            result.append(externalProductId);
        }
        result.append("</ext_prod_id>");
        result.append("<subscription-state>cancelled</subscription-state>");
        result.append("</modify>");
        result.append("</cmt>");
        return result.toString();
    }

    /**
     * Update Subscription request without password
     *
     * @param context
     * @param payLoad
     * @throws NetworkError
     * @throws InternThrowError
     */
    public ParserResponse updateSubscription(Context context, String payLoad)
            throws NetworkError, InternThrowError {
        return updateSubscription(context, payLoad, null);
    }

    /**
     * Update Subscription request
     *
     * @param context
     * @param payLoad
     * @param pw password, may be null
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public ParserResponse updateSubscription(Context context, String payLoad, String pw)
            throws NetworkError, InternThrowError {
        ParserResponse parser_response;
        // The password is written to the shared parameters, so null clears a password set earlier
        // and any other value stays set after this call.
        putParam(URLCreator.PW, pw);
        parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_UPDATE_SUBSCRIPTIONS,
                new SdkXmlParser(
                        SdkXmlParser.ParseableResponses.UPDATE_SUBSCRIPTION),
                payLoad, this);
        return parser_response;
    }

    /**
     * Creates a JSON string for an Amazon purchase
     *
     * @param cancelDate       cancel date, 0 is used if null
     * @param productType      product type
     * @param purchaseDate     purchase date, 0 is used if null
     * @param receiptId        receipt id
     * @param sku              sku
     * @param isCanceled       cancel flag
     * @param userId           user id
     * @param marketplace      marketplace
     * @return rawJsonString you need for createPostXMLConfirmOrder to send
     * response params to the server.
     */
    public String createAmazonPurchaseJson(Date cancelDate, String productType,
                                           Date purchaseDate, String receiptId, String sku, boolean isCanceled,
                                           String userId, String marketplace) {
        long cd = 0;
        long pd = 0;
        // A null date is sent as 0 milliseconds. Example: a purchase date 1500 ms after the epoch
        // is sent as 1500.
        if (purchaseDate == null) {
            pd = 0;
        } else {
            pd = purchaseDate.getTime();
        }

        if (cancelDate != null) {
            cd = cancelDate.getTime();
        }
        String q = "\"";
        // The JSON is built by hand without escaping, so string values must not contain quotes or
        // backslashes.
        StringBuilder result = new StringBuilder()
                .append("{")
                .append(q).append("receipt").append(q).append(":{")
                .append(q).append("cancelDate").append(q)
                .append(":").append(cd)
                .append(',')
                .append(q).append("productType").append(q)
                .append(":").append(q).append(productType).append(q)
                .append(',')
                .append(q).append("purchaseDate").append(q)
                .append(":").append(pd)
                .append(',')
                .append(q).append("receiptId").append(q)
                .append(":").append(q).append(receiptId).append(q)
                .append(',')
                .append(q).append("sku").append(q)
                .append(":").append(q).append(sku).append(q)
                .append(',')
                .append(q).append("isCanceled").append(q)
                .append(":").append(isCanceled)
                .append("}")
                .append(',')
                .append(q).append("userData").append(q)
                .append(":{")
                .append(q).append("userId").append(q)
                .append(":").append(q).append(userId).append(q)
                .append(',')
                .append(q).append("marketplace").append(q)
                .append(":").append(q).append(marketplace).append(q)
                .append("}")
                .append("}");
        return result.toString();
    }

    /**
     * Confirm Order payload
     * @param purchaseJson purchase json data
     * @param refSignature not used
     * @return the xml payload
     */
    public String createPostXMLConfirmOrder(String purchaseJson, String refSignature) {
        StringBuilder result = new StringBuilder();
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<paymentReference>").append(purchaseJson).append("</paymentReference>");
        result.append("</cmt>");
        return result.toString();
    }

    public ParserResponse confirmOrder(Context context, String payLoad,
                                       String orderId, int payState, String payType, String paymentGW, String comment)
            throws NetworkError, InternThrowError {
        String payStates[] = "pending/success/failure".split("/");
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.CO_ORDER_ID, orderId);
        // payState indexes into the same three-state list as above and must be 0, 1 or 2.
        putParam(lParams, URLCreator.CO_PAY_STATE, payStates[payState]);
        putParam(lParams, URLCreator.CO_PAY_TYPE, payType);
        putParam(lParams, URLCreator.CO_PAY_GW, paymentGW);
        putParam(lParams, URLCreator.CO_COMMENT, comment);
        ParserResponse parser_response = Service.servicePost(context,
                URLCreator.URL_KEY_CONFIRM_ORDER,
                new SdkXmlParser(
                        SdkXmlParser.ParseableResponses.CONFIRM_ORDER),
                payLoad, this, lParams);
        return parser_response;
    }

    /**
     * Get Notifications ids
     *
     * @param context
     * @param npsToken
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public NotifIdsListParserResponse getNotifIds(Context context,
                                                  String npsToken) throws NetworkError, InternThrowError {
        NotifIdsListParserResponse parser_response;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.NPS_TOKEN, npsToken);
        parser_response = (NotifIdsListParserResponse) Service.serviceGet(context,
                URLCreator.URL_KEY_GET_NOTIF_IDS, new SdkXmlParser(SdkXmlParser.ParseableResponses.GET_NOTIF_IDS), this, lParams);
        return parser_response;
    }

    /**
     * Read notifications
     *
     * @param context
     * @param payLoad
     * @param nps_token
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public NotifListParserResponse readNotifs(Context context,
                                              String payLoad, String nps_token) throws NetworkError, InternThrowError {
        NotifListParserResponse parser_response;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.NPS_TOKEN, nps_token);
        parser_response = (NotifListParserResponse) Service.servicePost(context,
                URLCreator.URL_KEY_READ_NOTIFS,
                new SdkXmlParser(SdkXmlParser.ParseableResponses.READ_NOTIFS),
                payLoad, this, lParams);
        return parser_response;
    }

    /**
     * Delete notifications
     *
     * @param context
     * @param payLoad
     * @param nps_token
     * @return parsed response
     * @throws NetworkError
     * @throws InternThrowError
     */
    public NotifListParserResponse removeNotifs(Context context,
                                                String payLoad, String nps_token) throws NetworkError, InternThrowError {
        NotifListParserResponse parser_response;
        Hashtable<String, String> lParams = this.getParamClone();
        putParam(lParams, URLCreator.NPS_TOKEN, nps_token);
        parser_response = (NotifListParserResponse) Service.servicePost(context,
                URLCreator.URL_KEY_REMOVE_NOTIFS,
                new SdkXmlParser(SdkXmlParser.ParseableResponses.READ_NOTIFS),
                payLoad, this, lParams);
        return parser_response;
    }

    /**
     * Creates read Notification xml string using the new Notif IDs
     *
     * @param resp
     * @return the xml payload
     */
    public String createPostXMLReadNotifs(NotifIdsListParserResponse resp) {
        return createPostXMLReadNotifs(resp.getNews());
    }

    /**
     * Ids are inserted without escaping.
     */
    public String createPostXMLReadNotifs(ArrayList<String> ids) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<readNotifsReq>");
        result.append("<ids>");
        // A null id list gives an empty ids element.
        if (ids != null) {
            for (String id : ids) {
                result.append("<id>" + id + "</id>");
            }
        }
        result.append("</ids>");
        result.append("</readNotifsReq>");
        return result.toString();
    }

    /**
     * Creates remove Notification xml string using Notif IDs
     *
     * @param ids
     * @return the xml payload
     */
    public String createPostXMLRemoveNotifs(ArrayList<String> ids) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<removeNotifsReq>");
        result.append("<ids>");
        if (ids != null) {
            for (String id : ids) {
                result.append("<id>" + id + "</id>");
            }
        }
        result.append("</ids>");
        result.append("</removeNotifsReq>");
        return result.toString();
    }

    /**
     * Stores user login data into local storage
     *
     * @param ldata login data with encrypted secret
     */
    public abstract void storePersistentSession(Context context, LoginData ldata);

    /**
     * Clears user login data from local storage
     */
    public abstract void clearPersistentSession(Context context);

    /**
     * Stores PIN into local storage
     *
     * @param pin
     */
    public abstract void storePersistentPin(Context context, String pin);

    /**
     * Stores subprofil login data into local storage
     *
     * @param ldata subprofile login data, may be null
     */
    public abstract void storePersistentSubSession(Context context,
                                                   LoginSubprofileData ldata);

    /**
     * Plain holder for the result of myDevices. maxDevices is -1 when the server gave no value.
     */
    public class MyDevicesResponseData {
        public ArrayList<SwipeDeviceItem> devices;
        public int maxDevices = -1;
    }

}
