/*
 * Stores login, sub-login and PIN values in PersistentDataController and builds XML request bodies
 * as plain strings. It sends them through Service.serviceGet or Service.servicePost with a parser
 * that turns the reply into a ParserResponse. Most request methods start from getParamClone, add
 * their own entries with putParam, and pass that table to Service, while setupFromContext writes a
 * default language into the shared params. Deleting from a playlist takes two steps: a
 * createPostXMLDeletePlaylist overload builds the body, and deletePlaylistV3 posts it and maps the
 * reply codes to a boolean. The swipe provider callbacks return fixed values and do no work.
 */
package com.siemens.playoutsdk;

import android.content.Context;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.components.ui.containers.tools.SwipeLayerHelper;
import com.siemens.playoutsdk.connection.parsers.CommonResponseDataParser;
import com.siemens.playoutsdk.connection.parsers.SdkXmlParser;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.PaymentMethodsParserResponse;
import com.siemens.playoutsdk.managers.Service;
import com.siemens.playoutsdk.managers.URLCreator;

import java.util.ArrayList;
import java.util.Hashtable;

public class SrtlInterface extends GenericInterface implements SwipeLayerHelper.SwipeDragShadowProvider {
    public static final String TAG = "SrtlInterface";
    /**
     * Values for the <target> element written by createPostXMLDeletePlaylist_target; the request
     * format comment below lists the same three.
     */
    public static final String PLAYLIST_DELETE_TARGET_ALL_ASSETS = "all_assets";
    public static final String PLAYLIST_DELETE_TARGET_PLAYLIST = "playlist";
    public static final String PLAYLIST_DELETE_TARGET_ASSETS = "assets";

    public SrtlInterface(CommonErrorHandleInterface errorInterface) {
        super(errorInterface);
    }

    @Override
    public void clearPersistentSession(Context context) {
        // Both login entries are nulled before clearProfile; the stored PIN stays and is removed
        // only by clearPersistentStore.
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, null);
        clearProfile();
    }

    @Override
    public void storePersistentSession(Context context, LoginData user_credentials) {
        // clearProfile is called before the credentials are written, the reverse of the order in
        // clearPersistentSession.
        clearProfile();
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, user_credentials);
    }

    @Override
    public void storePersistentSubSession(Context context, LoginSubprofileData subuser_credentials) {
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subuser_credentials);
    }

    @Override
    public void storePersistentPin(Context c, String pin) {
        PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_USER_PIN, pin);
    }

    public ParserResponse updateProfile(Context context, String birthday, String gender, String oldPin, String newPin, boolean news, String lng) throws NetworkError, InternThrowError {
        final int urlKey = URLCreator.URL_KEY_UPDATE_PROFILE;
        Hashtable<String, String> lParams = getParamClone();
        // S_ID is copied from the shared params into the request table, and LANG takes the lng
        // argument rather than the default written by setupFromContext.
        putParam(lParams, URLCreator.S_ID, getParam(URLCreator.S_ID));
        putParam(lParams, URLCreator.LANG, lng);

        // This five-argument createPostXMLUpdateProfile is not the two-argument builder defined in
        // this class.
        String postData = createPostXMLUpdateProfile(birthday, gender, oldPin, newPin, news);

        return Service.servicePost(context, urlKey, new CommonResponseDataParser(), postData, this, lParams);
    }

    @Override
    public void setupFromContext(Context c, String userAgent) {
        super.setupFromContext(c, userAgent);
        // Runs after super.setupFromContext so that "de" is the LANG value in params once setup
        // returns.
        params.put(URLCreator.LANG, "de");
    }

    @Override
    public Object onSwipeStart(float posX, float posY) {
        // No object is supplied when a swipe starts; swipeEndOnLongPress likewise always answers
        // false, and onSwipeEnd does nothing.
        return null;
    }

    @Override
    public boolean swipeEndOnLongPress(Context context) {
        return false;
    }

    @Override
    public void onSwipeEnd() {

    }

    public boolean isSelectedMainAccount() {
        // True only when a profile is selected and its account type equals "main-account" exactly;
        // a null profile or a null type gives false instead of an exception.
        return mSelectedProfile != null && mSelectedProfile.getAccountType() != null && mSelectedProfile.getAccountType().equals("main-account");
    }

    /**
     * Retrieves the profile information of the given subuser.
     *
     * @param mCaller Calling context for error callbacks
     * @throws com.siemens.components.tools.error.NetworkError
     */
    public ParserResponse getProfileV2(Context mCaller, String suid) throws NetworkError {
        ParserResponse result = new ParserResponse();

        Hashtable<String, String> lParams = getParamClone();
        // CHUNK is set to "-" and SUID to the requested subuser before the profile GET, which is
        // parsed as the PROFILE_V2 response type.
        putParam(lParams, URLCreator.CHUNK, "-");
        putParam(lParams, URLCreator.SUID, suid);

        try {
            result = Service.serviceGet(
                    mCaller,
                    URLCreator.URL_KEY_GET_PROFILE,
                    new SdkXmlParser(SdkXmlParser.ParseableResponses.PROFILE_V2),
                    this,
                    lParams);

        } catch (CommonError e) {
            throw new NetworkError("");
        }
        return result;
    }

    /**
     * Requests PIN resending.
     */
    public ArrayList<ResponseItem> resendPin(Context context, String MSISDN) throws NetworkError, InternThrowError {

        Hashtable<String, String> lParams = getParamClone();
        // The MSISDN is sent as the U_ID parameter.
        putParam(lParams, URLCreator.U_ID, MSISDN);
        // resendPin and resendPw call the same endpoint, URL_KEY_RESET_PW, and differ only in the
        // ITEM value, "PIN" or "password".
        putParam(lParams, URLCreator.ITEM, "PIN");

        ParserResponse parser_response = Service.serviceGet(context, URLCreator.URL_KEY_RESET_PW, new CommonResponseDataParser(), this, lParams);
        // The caller gets the raw response items and must read their codes itself; no success or
        // failure is decided here.
        return parser_response.getResponses();
    }

    /**
     * Requests password resending.
     */
    public ArrayList<ResponseItem> resendPw(Context context, String MSISDN) throws NetworkError, InternThrowError {

        Hashtable<String, String> lParams = getParamClone();
        putParam(lParams, URLCreator.U_ID, MSISDN);
        putParam(lParams, URLCreator.ITEM, "password");

        ParserResponse parser_response = Service.serviceGet(context, URLCreator.URL_KEY_RESET_PW, new CommonResponseDataParser(), this, lParams);
        return parser_response.getResponses();
    }


    public PaymentMethodsParserResponse getPaymentMethods(Context context, String payGW, String req) throws NetworkError {
        String postData = createPostXMLGetPaymentMethods(payGW,req);
        Logger.log("getPaymentMethods", postData);
        // Uses the servicePost overload without a parameter table; the result is cast to
        // PaymentMethodsParserResponse, so a parser returning any other ParserResponse type would
        // throw ClassCastException here.
        PaymentMethodsParserResponse mData = (PaymentMethodsParserResponse) Service.servicePost(context, URLCreator.URL_KEY_GET_PAYMENT_METHODS, new SdkXmlParser(SdkXmlParser.ParseableResponses.PAYMENT_DATA), postData, this);

        return mData;
    }

    /**
     * Inserts payGW and req as given between fixed tags; payGW "gw" and req "r" give
     * <cmt_getPaymentMethods><payGW>gw</payGW><req>r</req></cmt_getPaymentMethods> after the
     * declaration.
     */
    private String createPostXMLGetPaymentMethods(String payGW,String req) {
        StringBuffer request = new StringBuffer("");

        request.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        request.append("<cmt_getPaymentMethods>");
        request.append("<payGW>" + payGW + "</payGW>");
        request.append("<req>" + req + "</req>");
        request.append("</cmt_getPaymentMethods>");
        // substring(0, length) returns the whole buffer, the same text that toString would give.
        return request.substring(0, request.length());
    }


    public ParserResponse getSubscriptions(Context context) throws NetworkError {
        // A GET with no extra parameters, parsed by CommonResponseDataParser.
        ParserResponse resp = Service.serviceGet(context, URLCreator.URL_KEY_GET_SUBSCRIPTIONS, new CommonResponseDataParser(), this);
        return resp;
    }

    /**
     * Builds a profile_v2 update that carries only the youth-protection range; allowedFrom 6 and
     * allowedTo 12 give <allowed-from>6</allowed-from><allowed-to>12</allowed-to> inside the
     * rating element.
     */
    protected String createPostXMLUpdateProfile(int allowedFrom, int allowedTo) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<profile_v2");
        result.append(" action=\"update\"");
        result.append(">");
        result.append("<youthProtection><SuperRTLRating>");
        result.append("<allowed-from>" + allowedFrom + "</allowed-from>");
        result.append("<allowed-to>" + allowedTo + "</allowed-to>");
        result.append("</SuperRTLRating></youthProtection>");

        result.append("</profile_v2>");
        result.append("</cmt>");
        return result.substring(0, result.length());
    }

    /**
     * Lists the detail parts to request as <p> elements; episode_list goes between g1 and DL_info
     * only when isShow is true, so a non-show request has five parts and a show has six.
     */
    public String createPostXMLDetail(boolean isShow) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt><ps>");
        result.append("<p>synopsis</p>");
        result.append("<p>g1</p>");

        if (isShow) {
            result.append("<p>episode_list</p>");
        }
        result.append("<p>DL_info</p>");
        result.append("<p>prods</p>");
        result.append("<p>playlists</p>");

        result.append("</ps></cmt>");

        return result.toString();
    }

    public Boolean deletePlaylistV3(Context context, String plId, String postData) throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = getParamClone();
        // The playlist id travels as the PL_ID parameter, and postData is sent unchanged as the
        // body.
        putParam(lParams, URLCreator.PL_ID, plId);
        ParserResponse parserResponse = Service.servicePost(context, URLCreator.URL_KEY_DELETE_PLAYLIST_V3, new CommonResponseDataParser(), postData, this, lParams);
        ArrayList<ResponseItem> resp = parserResponse.getResponses();


        // Items are checked in order and the first one with a known code decides: notf_161 or
        // notf_163 give true; err_3, err_73, err_74 or err_75 give false; unknown codes are
        // skipped. For items [notf_100, notf_161] the first is skipped and the result is true.
        if (resp != null && resp.size() > 0) {
            for (int i = 0; i < resp.size(); i++) {
                ResponseItem respItem = resp.get(i);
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
        // A null or empty list, or one with no known code, counts as failure.
        return false;
    }

    /**
     * Request format:
     * <cmt_deletePlaylistRequest>
     * <target>assets</target>
     * <!-- playlist | assets | all_assets -->
     * <id>056e5ca4-8189-4f11-98bc-4ae1796dd385</id>
     * <!-- id:string -->
     * <suid-subaccount>CDE</suid-subaccount>
     * </cmt_deletePlaylistRequest>
     */
    public String createPostXMLDeletePlaylist(String plTarget, String assetId) {
        // Delegates with a null suId, so no <suid-subaccount> element is written.
        return createPostXMLDeletePlaylist(plTarget, assetId, null);
    }

    /**
     * Writes the target, then an <id> only for a non-null, non-empty assetId, then the optional
     * subaccount and the closing tag; ("assets", "a1", null) yields
     * ...<target>assets</target><id>a1</id></cmt_deletePlaylistRequest>.
     */
    public String createPostXMLDeletePlaylist(String plTarget, String assetId, String suId) {
        StringBuffer result = createPostXMLDeletePlaylist_target(plTarget);

        if (assetId != null && !assetId.isEmpty()) {
            result.append("<id>" + assetId + "</id>");
        }

        createPostXMLDeletePlaylist_suid(suId, result);
        return result.toString();
    }

    public String createPostXMLDeletePlaylist(String plTarget, String assetId, String suId, boolean isActive) {
        StringBuffer result = createPostXMLDeletePlaylist_target(plTarget);

        if (assetId != null && !assetId.isEmpty()) {
            result.append("<id>" + assetId + "</id>");
        }

        // <list_active> is always written, as true or false, between the id and the subaccount
        // element.
        result.append("<list_active>" + isActive + "</list_active>");

        createPostXMLDeletePlaylist_suid(suId, result);
        return result.toString();
    }

    public String createPostXMLDeletePlaylist(String plTarget, ArrayList<AssetItem> assets, String suId, boolean isActive) {
        StringBuffer result = createPostXMLDeletePlaylist_target(plTarget);

        // Writes one <id> per asset in list order; an empty list writes none, and assets must not
        // be null or the loop throws NullPointerException.
        for (AssetItem asset : assets) {
            result.append("<id>" + asset.getId() + "</id>");
        }

        result.append("<list_active>" + isActive + "</list_active>");

        createPostXMLDeletePlaylist_suid(suId, result);
        return result.toString();
    }

    public String createPostXMLDeletePlaylist(String plTarget, ArrayList<AssetItem> assets, String suId) {
        StringBuffer result = createPostXMLDeletePlaylist_target(plTarget);

        // The same per-asset <id> elements as the overload above, without a <list_active> element.
        for (AssetItem asset : assets) {
            result.append("<id>" + asset.getId() + "</id>");
        }

        createPostXMLDeletePlaylist_suid(suId, result);
        return result.toString();
    }

    /**
     * Also closes the root element, so it must be the last call on the buffer, made once after
     * every body element; a null suId skips only the subaccount element.
     */
    protected void createPostXMLDeletePlaylist_suid(String suId, StringBuffer result) {
        if (suId != null) {
            result.append("<suid-subaccount>" + suId + "</suid-subaccount>");
        }
        result.append("</cmt_deletePlaylistRequest>");
    }

    /**
     * Writes the XML declaration, opens the root element and adds the target; the returned buffer
     * is left open for the caller to append ids and then close through
     * createPostXMLDeletePlaylist_suid.
     */
    protected StringBuffer createPostXMLDeletePlaylist_target(String plTarget) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_deletePlaylistRequest>");
        result.append("<target>" + plTarget + "</target>");
        return result;
    }

    public String createPostXMLCreatePlaylist(String plName, String plType, String suId) {
        // Reuses the add builder with no playlist id and no asset, so the body has a bare
        // <req_playlist> and no <req_title>; the asset type 0 is never read because assetId is
        // null.
        return createPostXMLAddToPlaylist(null, null, 0, plName, plType, suId);
    }

    /**
     * Each optional part is written only when its argument is non-null, in the order id attribute,
     * pl_name, pl_type, suid-subaccount, req_title.
     */
    public String createPostXMLAddToPlaylist(String plId, String assetId, int assetType, String plName, String plType, String suId) {
        StringBuffer result = new StringBuffer("");
        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_createPlaylistRequest>");
        result.append("<req_playlist");

        if (plId != null) {
            result.append(" id=\"" + plId + "\"");
        }

        result.append(">");

        if (plName != null) {
            // & is replaced first so that the ampersands introduced by &lt; and &gt; are not
            // escaped again; "A&B<C" becomes "A&amp;B&lt;C".
            result.append("<pl_name>" + plName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</pl_name>");
        }
        if (plType != null) {
            result.append("<pl_type>" + plType + "</pl_type>");
        }
        if (suId != null) {
            result.append("<suid-subaccount>" + suId + "</suid-subaccount>");
        }
        if (assetId != null) {
            result.append("<req_title>");
            result.append("<ass_id>" + assetId + "</ass_id>");
            // Maps the asset type constants to the names sent in the body; a type not listed
            // writes no <asset_type>, leaving <req_title> with only <ass_id>.
            switch (assetType) {
                case EPG:
                    result.append("<asset_type>channel</asset_type>");
                    break;
                case VOD_SHOW_EPISODE:
                    result.append("<asset_type>episode</asset_type>");
                    break;
                case VOD_MOVIE:
                    result.append("<asset_type>vod</asset_type>");
                    break;
                case VOD_MUSIC_CLIP:
                    result.append("<asset_type>musicvod</asset_type>");
                    break;
                case VOD_CATCHUP:
                    result.append("<asset_type>catchup</asset_type>");
                    break;
                case AUDIOBOOK:
                    result.append("<asset_type>audiobook</asset_type>");
                    break;
                case VOD_PLAY:
                    result.append("<asset_type>play</asset_type>");
                    break;
                default:
                    break;
            }
            result.append("</req_title>");
        }

        result.append("</req_playlist>");
        result.append("</cmt_createPlaylistRequest>");

        return result.substring(0, result.length());
    }

    /**
     * Appends a self-closing element to the caller's buffer; tag "item" and id "5" append <item
     * id="5"/>.
     */
    public static void generateXMLSortingPayload(String tag, String id, StringBuffer result) {
        result.append("<");
        result.append(tag);
        result.append(" id=\"");
        result.append(id);
        result.append("\"/>");
    }

    @Override
    public ParserResponse search(Context context, String question, String itemcount) throws NetworkError, InternThrowError {
        // Routed to searchSRTL, so every generic search sends the "-type:season" fq value.
        return searchSRTL(context, question, itemcount);
    }

    @Override
    public ParserResponse autocomplete(Context context, String question, String itemcount) throws NetworkError, InternThrowError {
        // Routed to autocompleteSRTL with the same fixed fq value as search.
        return autocompleteSRTL(context, question, itemcount);
    }

    public ParserResponse searchSRTL(Context context, String question, String itemcount) throws NetworkError, InternThrowError {
        // The local arrays shadow the params field, and names are matched to values by index: q
        // gets question, rows gets itemcount and fq gets "-type:season", all passed to the array
        // overload of search.
        String[] params = new String[]{"q", "rows", "fq"};
        String[] values = new String[]{question, itemcount, "-type:season"};

        return search(context, params, values);
    }

    public ParserResponse searchSRTL(Context context, String question, String itemcount, String type) throws NetworkError, InternThrowError {
        String[] params = new String[]{"q", "rows", "fq"};
        // Here fq is "type:" plus the caller's type, so type "movie" sends fq "type:movie" instead
        // of the season filter.
        String[] values = new String[]{question, itemcount, "type:" + type};

        return search(context, params, values);
    }

    public ParserResponse autocompleteSRTL(Context context, String question, String itemcount) throws NetworkError, InternThrowError {
        String[] params = new String[]{"q", "rows", "fq"};
        // The same three index-matched pairs as searchSRTL, sent to the array overload of
        // autocomplete.
        String[] values = new String[]{question, itemcount, "-type:season"};

        return autocomplete(context, params, values);
    }

    public ParserResponse autocompleteSRTL(Context context, String question, String itemcount, String type) throws NetworkError, InternThrowError {
        String[] params = new String[]{"q", "rows", "fq"};
        // Typed variant: fq becomes "type:" followed by type.
        String[] values = new String[]{question, itemcount, "type:" + type};

        return autocomplete(context, params, values);
    }


    public static class PersistentDataControllerIds {
        public static String PERSISTENT_SC_LIST_DATA = "SRTL_SC_LIST";
        public static String PERSISTENT_LOGIN_DATA = "SRTL_LOGIN_DATA";
        public static String PERSISTENT_LOGIN_SUB_DATA = "SRTL_LOGIN_SUB_DATA";
        public static String PERSISTENT_USER_PIN = "SRTL_USER_PIN";
        public static String PERSISTENT_VOLUME_PLAYER = "SRTL_VOLUME_PLAYER";
        public static String PERSISTENT_BRIGHTNESS_PLAYER = "SRTL_BRIGHTNESS_PLAYER";
        public static String PERSISTENT_IS_FIRST_START = "SRTL_IS_FIRST_START";
        public static String PERSISTENT_VOD_DETAIL = "SRTL_VOD_DETAIL_DATA";
        public static String PERSISTENT_GCM_NEWS_LIST = "SRTLGCM_NEWS_LIST";
        public static String PERSISTENT_MOBILE_DATA_ENABLED = "SRTL_MOBILE_DATA_ENABLED";

        /**
         * Nulls nine of the ten keys above; PERSISTENT_IS_FIRST_START is the one left in the
         * store.
         */
        public static void clearPersistentStore(Context context) {
            PersistentDataController.savePersistentObject(context, PERSISTENT_SC_LIST_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_LOGIN_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_LOGIN_SUB_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_USER_PIN, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_BRIGHTNESS_PLAYER, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_VOLUME_PLAYER, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_VOD_DETAIL, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_GCM_NEWS_LIST, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_MOBILE_DATA_ENABLED, null);
        }
    }
}
