/*
 * Connects an app to a playout backend: PIN login, registration, PIN retrieval, profile, wallet,
 * card and subscription requests, featured-asset loading and person lookups, plus swipe-drag and
 * notification state. Each request method copies the shared parameters with getParamClone, adds
 * its own values, and calls Service.serviceGet or Service.servicePost with a parser, passing this
 * interface as the caller. A successful PIN login is the only place the session id, session type,
 * user groups and the static Player DRM fields are set, so group checks and session-bound requests
 * depend on it running first. The createPostXML builders produce the XML bodies for the posting
 * methods, and escapeXml guards the caller values placed in them. Login data and notification
 * flags are saved through PersistentDataController under the keys in PersistentDataControllerIds.
 */
package com.siemens.playoutsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.siemens.components.tools.datamodel.SwipeDrawableItem;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.components.ui.containers.tools.SwipeLayerHelper;
import com.siemens.playoutsdk.connection.parsers.CommonResponseDataParser;
import com.siemens.playoutsdk.connection.parsers.GetPersonDetailsParser;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.assets.AssetItem;
import com.siemens.playoutsdk.datamodel.xml.AssetList;
import com.siemens.playoutsdk.datamodel.xml.CommonResponseData;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.general.AesSecurity;
import com.siemens.playoutsdk.managers.Service;
import com.siemens.playoutsdk.managers.URLCreator;
import com.siemens.playoutsdk.player.Player;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Mobily specific interface of the SDK. It contains parameters
 * which need to be handled/specified by the calling app. With this parameters,
 * the SDK communicates with the content provider.
 */
public final class MobilyInterface extends GenericInterface implements SwipeLayerHelper.SwipeDragShadowProvider {

    // the user groups received on PIN login
    private ArrayList<String> mUserGroups;
    // remaining time of countdown
    private int countDownTime = 0;
    // whether a swipe drag is in progress
    private boolean swipeLongPress = false;
    // the drawable cached of Swipe
    private SwipeDrawableItem swipeableDrawable;
    // the cached items of feature
    private AssetList mFeaturedAssetList;

    /**
     * Constructor of the interface.
     *
     * @param common_error_handler Common error handling listener.
     */
    public MobilyInterface(CommonErrorHandleInterface common_error_handler) {
        // The common error handler is handed to GenericInterface, which keeps it; nothing is
        // stored in this class.
        super(common_error_handler);
    }

    /**
     * This method will clear the persistent session data.
     *
     * @param context The application context.
     */
    @Override
    public void clearPersistentSession(Context context) {
        // Writing null under the login key removes the saved credentials, and clearProfile then
        // drops the in-memory profile, so logout clears both stores.
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA,
                null);
        clearProfile();
    }

    /**
     * This method will store the session data persistently.
     *
     * @param context          The application context.
     * @param user_credentials The user credentials.
     */
    @Override
    public void storePersistentSession(Context context, LoginData user_credentials) {
        // The profile is cleared before the new credentials are saved, so profile data cached for
        // an earlier user is not kept next to the new login.
        clearProfile();
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA,
                user_credentials);
    }

    /**
     * This method will store the sub session of the user persistently.
     *
     * @param context              The application context.
     * @param subuser_credentials The sub user credentials.
     */
    @Override
    public void storePersistentSubSession(Context context, LoginSubprofileData subuser_credentials) {
        // Sub-profile credentials use their own key, so clearPersistentSession, which nulls only
        // the main login key, leaves them in place.
        PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA,
                subuser_credentials);
    }

    /**
     * The pin is not stored by this interface.
     *
     * @param c   The application context.
     * @param pin The pin hash string.
     */
    @Override
    public void storePersistentPin(Context c, String pin) {
    }

    /**
     * load featured asset list and sort it by weight
     */
    public void loadFeatured(Activity context) {
        // Network and internal errors are caught and printed, so callers never see them; the
        // cached list then keeps whatever value it had, and if that was null, getFeaturedAssetList
        // retries on its next call.
        try {
            // Service categories are fetched once, using getScList with 0, only while the
            // inherited category field is still null, before the featured list is requested.
            if (mServiceCategories == null) {
                getScList(context, 0);
            }
            // The featured list is requested with the fixed category argument "112" and an empty
            // second argument; getData is cast to AssetList, so a different data type would throw
            // ClassCastException here and escape this method.
            ParserResponse r = getAssetList(context, "112", "");
            AssetList unsortedList = (AssetList) r.getData();
            // A null list, or one with null assets, skips sorting; a null list is still stored
            // below, which leaves the cache empty so the next getFeaturedAssetList call loads
            // again.
            if (unsortedList != null && unsortedList.getAssets() != null) {
                // Sort assets by weight
                ArrayList<AssetItem> assets = unsortedList.getAssets();
                // Insertion sort into a new list: each asset goes in front of the first
                // already-sorted asset whose weight is strictly greater, so ascending weight
                // results.
                ArrayList<AssetItem> assetsSorted = new ArrayList<AssetItem>();

                int size = assets.size();
                for (int i = 0; i < size; i++) {
                    int sizeSorted = assetsSorted.size();
                    int j = 0;
                    // Using <= rather than < walks past equal weights, keeping the input order
                    // among ties. Example: input weights 5, 3, 5 build [5], then [3, 5], then the
                    // second 5 lands after the first, giving [3, 5, 5].
                    while (j < sizeSorted && assetsSorted.get(j).getWeightInt() <= assets.get(i).getWeightInt())
                        j++;
                    assetsSorted.add(j, assets.get(i));
                }
                // The sorted list replaces the assets inside the same AssetList object, so the
                // cached list and the parsed response share that object.
                unsortedList.setAssets(assetsSorted);
            }
            mFeaturedAssetList = unsortedList;
        } catch (NetworkError e) {
            e.printStackTrace();
        } catch (InternThrowError e) {
            e.printStackTrace();
        }
    }

    /**
     * get featured asset list, loading it if not cached yet
     *
     * @return the featured asset list
     */
    public AssetList getFeaturedAssetList(Activity context) {
        // Lazy load: only a null cache triggers loadFeatured, so a failed or empty load is retried
        // on every call until one returns a list; clearFeaturedAssetList forces a reload.
        if (mFeaturedAssetList == null) {
            loadFeatured(context);
        }
        return mFeaturedAssetList;
    }

    /**
     * clear featured asset list
     */
    public void clearFeaturedAssetList() {
        mFeaturedAssetList = null;
    }

    /**
     * Returns drawble with dimentions and position used when already swiped.
     *
     * @return SwipeDrawableItem.
     */
    public SwipeDrawableItem getSwipeableDrawable() {
        // Returns null until one of the setSwipeableDrawable overloads has run; onSwipeStart hands
        // out this same value.
        return swipeableDrawable;
    }

    /**
     * Sets drable used for Swipe.
     *
     * @param d   drawable to use
     * @param x   x position in absolute screen pixels
     * @param y   y position in absolute screen pixels
     * @param w   width
     * @param h   height
     */
    public void setSwipeableDrawable(Drawable d, int x, int y, int w, int h) {
        // Every call replaces the cached item with a new one; the previous item is not reused.
        swipeableDrawable = new SwipeDrawableItem(d, x, y, w, h);
        Logger.log("Swipe.setSwipeableDrawable", "drawable - " + swipeableDrawable.getDrawable());
    }

    /**
     * Sets drawable used for Swipe without position.
     *
     * @param d drawable to use
     * @param w width
     * @param h height
     */
    public void setSwipeableDrawable(Drawable d, int w, int h) {
        // With no position given, both coordinates are set to -10000 instead of caller values,
        // while width and height are kept.
        swipeableDrawable = new SwipeDrawableItem(d, -10000, -10000, w, h);
        Logger.log("Swipe.setSwipeableDrawable", "drawable - " + swipeableDrawable.getDrawable() + " w: " + w + " h: " + h);
    }

    /**
     * Ignores the given user groups; they are set on PIN login.
     *
     * @param userGroups
     */
    public void setUserGroups(ArrayList<String> userGroups) {
    }

    /**
     * Determined a normal mobily user
     *
     * @return true if the user groups contain a customer group before any "none" group
     */
    public boolean isMobilyUser() {
        // The groups are scanned in order and the first customer or none entry decides: the
        // customer group gives true, the none group gives false. Example: [none, customer] gives
        // false and [x, customer] gives true; null or empty groups, before any PIN login, give
        // false.
        boolean isUser = false;
        if (mUserGroups != null) {
            for (String user : mUserGroups) {
                if (user.equals("mobilyCustomer")) {
                    isUser = true;
                    break;
                } else if (user.equals("mobilyNone")) {
                    break;
                }
            }
        }
        return isUser;
    }

    /**
     * Return time of count down
     *
     * @return int
     */
    public int getCountDownTime() {
        // The value is whatever updateCountDownTime last stored, or 0 at start and after a reset;
        // no range is enforced, so negative values pass through.
        return countDownTime;
    }

    /**
     * Reset countdown time to zero
     */
    public void resetCountDownTime() {
        countDownTime = 0;
    }

    /**
     * Update countdown time
     *
     * @param remainingTime countdown time
     */
    public void updateCountDownTime(int remainingTime) {
        countDownTime = remainingTime;
    }


    //Swipe drag interface implementation

    // returns whether a swipe drag is in progress
    public boolean isSwipeLongPress() {
        // True between onSwipeStart and onSwipeEnd, so callers can tell a drag is in progress.
        return swipeLongPress;
    }

    @Override
    public Object onSwipeStart(float posX, float posY) {
        // The flag is raised before the drawable is returned, so isSwipeLongPress is already true
        // while the drag begins; the returned object may be null if no drawable was set.
        swipeLongPress = true;
        return swipeableDrawable;
    }

    @Override
    public void onSwipeEnd() {
        // Only the flag is reset; the cached drawable stays for the next drag.
        swipeLongPress = false;
    }

    @Override
    public boolean swipeEndOnLongPress(Context context) {
        // The long-press ends the swipe exactly when the inherited isSwipeGesturePossible reports
        // false.
        return !isSwipeGesturePossible();
    }

    /**
     * The MSISDN goes in as the user-id parameter on a copy of the shared parameters and the
     * request is sent as a GET.
     */
    public ArrayList<ResponseItem> kindaRegisterStep1(Context context, String MSISDN) throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = getParamClone();
        putParam(lParams, URLCreator.U_ID, MSISDN);
        ParserResponse parser_response = Service.serviceGet(context, URLCreator.URL_KEY_KINDA_REG_SETP1, new CommonResponseDataParser(), this,
                lParams);

        ArrayList<ResponseItem> responses = parser_response.getResponses();

        for (int i = 0; i < responses.size(); i++) {
            ResponseItem r = responses.get(i);
            if (r.getCode().equals("notf_0")) {
            }
            if (r.getCode().equals("notf_1")) {
            }
        }

        // The parsed response items are returned as they came, so the caller reads the result
        // codes itself.
        return parser_response.getResponses();
    }

    /**
     * The MSISDN and PIN go in as user-id and password parameters on a copy of the shared
     * parameters, and the request is posted with reportingPayload as its body.
     */
    public ArrayList<ResponseItem> lopinWithPIN(Context context, String MSISDN, String PIN) throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = getParamClone();
        putParam(lParams, URLCreator.U_ID, MSISDN);
        putParam(lParams, URLCreator.PW, PIN);
        ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_KINDA_PIN_LOGIN, new CommonResponseDataParser(), reportingPayload(), this,
                lParams);

        ArrayList<ResponseItem> responses = parser_response.getResponses();

        for (int i = 0; i < responses.size(); i++) {
            ResponseItem r = responses.get(i);
            // Only a response with code notf_2 changes state; the loop does not break, so each
            // notf_2 item repeats the whole block below.
            if (r.getCode().equals("notf_2")) {
                // The PIN is encrypted with a key tied to this interface; if encryption returns
                // null, no credentials can be saved, so any saved session is cleared instead of
                // keeping older ones.
                byte[] pwCrypto = AesSecurity.encryptFromUid(this, PIN);
                if (pwCrypto != null) {
                    // Storing through storePersistentSession also clears the cached profile before
                    // the new login data is saved.
                    storePersistentSession(context, new LoginData(MSISDN, pwCrypto));
                } else {
                    clearPersistentSession(context);
                }

                // The response data is assumed to be CommonResponseData; it is dereferenced below
                // without a null check.
                CommonResponseData data = (CommonResponseData) parser_response.getData();

                // DRM info
                if (data.getDRMInfo() != null) {
                    Player.mCompanyName = data.getDRMInfo().company;
                    Player.mKeyServer = data.getDRMInfo().url;
                    Player.mVMXEnabled = true;
                } else {
                    Player.mCompanyName = "";
                    Player.mKeyServer = "";
                    Player.mVMXEnabled = false;
                }

                // set session information
                mSessionId = data.getId();
                // This two-argument putParam names no request-local table, unlike the lParams
                // calls above, so the new session id is stored through the interface's own
                // parameters.
                putParam(URLCreator.S_ID, mSessionId);
                mSessionType = LOGGED_IN;
                // The user groups are set here and nowhere else in this class, so isMobilyUser
                // reflects the last successful PIN login.
                mUserGroups = data.getUserGroups();
            }
        }

        return parser_response.getResponses();
    }

    public ArrayList<ResponseItem> retrievePIN(Context context, String MSISDN) throws NetworkError, InternThrowError {
        Hashtable<String, String> lParams = getParamClone();
        // Only the MSISDN is sent, as the user-id parameter, in a GET request.
        putParam(lParams, URLCreator.U_ID, MSISDN);
        ParserResponse parser_response = Service.serviceGet(context, URLCreator.URL_KEY_RETRIEVE_PIN, new CommonResponseDataParser(), this,
                lParams);

        ArrayList<ResponseItem> responses = parser_response.getResponses();

        for (int i = 0; i < responses.size(); i++) {
            ResponseItem r = responses.get(i);
            if (r.getCode().equals("notf_11")) {
            }
            if (r.getCode().equals("notf_51")) {
            }
        }

        // Codes are left for the caller, as in kindaRegisterStep1.
        return parser_response.getResponses();
    }

    public ArrayList<ResponseItem> updateMail(Context context, String email) throws NetworkError, InternThrowError {
        // The email XML is posted with the overload that takes no parameter table.
        ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_UPDATE_PROFILE_NO_PIN, new CommonResponseDataParser(),
                createPostXMLUpdateProfileEmail(email), this);

        return parser_response.getResponses();
    }

    public String createPostXMLUpdateProfileEmail(String email) {
        // Plain concatenation of fixed tags; only the email passes through escapeXml, so any
        // reserved characters in it become entities, and a null email becomes the text null.
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<profile_v2");
        result.append(" action=\"update\">");
        result.append("<email_address>" + escapeXml(email) + "</email_address>");
        result.append("</profile_v2>");
        result.append("</cmt>");

        // substring over the full length returns the entire buffer content as a String.
        return result.substring(0, result.length());
    }

    public ParserResponse updateWallet(Context context, String payLoad) throws NetworkError, InternThrowError {
        // The payload is posted exactly as given, with no escaping here; the caller must supply
        // well-formed XML.
        ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_UPDATE_WALLET, new CommonResponseDataParser(), payLoad,
                this);
        return parser_response;
    }

    public ParserResponse addCreditCard(Context context, String payLoad) throws NetworkError, InternThrowError {
        // As with updateWallet, the caller's payload is posted unchanged under the credit-card URL
        // key.
        ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_ADD_CREDIT_CARD, new CommonResponseDataParser(), payLoad,
                this);
        return parser_response;
    }

    public String createPostXMLUpdateFirstSubscription(String expiration) {
        // Fixed wallet subscription body: payment type, gateway, product and subscription id are
        // literals, and only the expiration is caller-supplied and escaped.
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payState>pending</payState>");
        result.append("<payType>wallet</payType>");
        result.append("<payGW>sdp_m</payGW>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"3200\">");
        result.append("<ext_prod_id>View TV</ext_prod_id>");
        result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration) + "</expirationPeriod>");
        result.append("<al/>");
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    /**
     * Same body as the wallet subscription, except the payment type is voucher and an escaped
     * v_code element is added.
     */
    public String createPostXMLUpdateVoucherSubscription(String vCode, String expiration) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payState>pending</payState>");
        result.append("<payType>voucher</payType>");
        result.append("<payGW>sdp_m</payGW>");
        result.append("<v_code>" + escapeXml(vCode) + "</v_code>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"3200\">");
        result.append("<ext_prod_id>View TV</ext_prod_id>");
        result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration) + "</expirationPeriod>");
        result.append("<al/>");
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLUpdateCardSubscription(String guid, String expiration, String cardType, String cardPan, String cardCvc, String accHolder,
                                                      String cardExpiration) {
        // Card subscription body: the GUID and the five card fields sit inside the payment method,
        // each passed through escapeXml, followed by the same fixed subscription block and escaped
        // expiration.
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payState>pending</payState>");
        result.append("<payType>bs_other</payType>");
        result.append("<payGW>sdp_m</payGW>");
        result.append("<payMeth>");
        result.append("<GUID>" + escapeXml(guid) + "</GUID>");
        result.append("<kind>CreditCard</kind>");
        result.append("<payRefData>");
        result.append("<ccf>");
        result.append("<cardType>" + escapeXml(cardType) + "</cardType>");
        result.append("<cardpan>" + escapeXml(cardPan) + "</cardpan>");
        result.append("<cardcvc>" + escapeXml(cardCvc) + "</cardcvc>");
        result.append("<accountHolder>" + escapeXml(accHolder) + "</accountHolder>");
        result.append("<expirydate>" + escapeXml(cardExpiration) + "</expirydate>");
        result.append("</ccf>");
        result.append("</payRefData>");
        result.append("<status>verify</status>");
        result.append("</payMeth>");
        result.append("</payment>");
        result.append("<pl>");
        result.append("<sc4subs id=\"3200\">");
        result.append("<ext_prod_id>View TV</ext_prod_id>");
        result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration) + "</expirationPeriod>");
        result.append("<al/>");
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLAddCreditCard(String guid, String expiration, String cardType, String cardPan, String cardCvc, String accHolder,
                                             String cardExpiration) {
        // Card details are wrapped in a separate root element with no subscription block; the
        // expiration parameter is accepted but never written into the XML.
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt_setPaymentMethod>");
        result.append("<paymentData>");
        result.append("<payMeth>");
        result.append("<GUID>" + escapeXml(guid) + "</GUID>");
        result.append("<kind>CreditCard</kind>");
        result.append("<payRefData>");
        result.append("<ccf>");
        result.append("<cardType>" + escapeXml(cardType) + "</cardType>");
        result.append("<cardpan>" + escapeXml(cardPan) + "</cardpan>");
        result.append("<cardcvc>" + escapeXml(cardCvc) + "</cardcvc>");
        result.append("<accountHolder>" + escapeXml(accHolder) + "</accountHolder>");
        result.append("<expirydate>" + escapeXml(cardExpiration) + "</expirydate>");
        result.append("</ccf>");
        result.append("</payRefData>");
        result.append("<status>verify</status>");
        result.append("</payMeth>");
        result.append("</paymentData>");
        result.append("</cmt_setPaymentMethod>");

        return result.substring(0, result.length());
    }

    public String createPostXMLUpdateWallet(String voucherCode) {
        StringBuffer result = new StringBuffer("");

        // Same XML declaration as the other builders, written with escaped single quotes.
        result.append("<?xml version=" + "\'1.0\' encoding=\'UTF-8\' standalone=\'yes\' ?>");
        result.append("<cmt>");
        result.append("<wallet_topup>");
        result.append("<payment>");
        result.append("<payState>pending</payState>");
        result.append("<payType>voucher</payType>");
        result.append("<payGW>sdp_m</payGW>");
        // The voucher is placed in CDATA rather than escaped. Each ]]> is split so the section
        // cannot close early: a]]>b becomes a]]]]><![CDATA[>b, which parses back to a]]>b. A null
        // voucher becomes the text null.
        result.append("<v_code><![CDATA[" + String.valueOf(voucherCode).replace("]]>", "]]]]><![CDATA[>") + "]]></v_code>");
        result.append("</payment>");
        result.append("</wallet_topup>");
        result.append("</cmt>");

        return result.substring(0, result.length());
    }

    public String createPostXMLUpdatePackageSubscription(String packageId, String expiration) {
        StringBuffer result = new StringBuffer("");

        result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
        result.append("<cmt>");
        result.append("<subscribe>");
        result.append("<payment>");
        result.append("<payState>pending</payState>");
        result.append("<payType>bs_contract</payType>");
        result.append("<payGW>sdp_m</payGW>");
        result.append("</payment>");
        result.append("<pl>");
        // Only one pair of surrounding double quotes is removed, and only when both ends have one.
        // Example: "42" in quotes becomes 42, while a lone quote, length 1, is kept and later
        // escaped to &quot;. A null id becomes the text null.
        String id = String.valueOf(packageId);
        if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
            id = id.substring(1, id.length() - 1);
        }
        // Escaping is needed because the id sits inside a quoted attribute.
        result.append("<sc4subs id=\"" + escapeXml(id) + "\">");
        result.append("<ext_prod_id>View TV</ext_prod_id>");
        result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration) + "</expirationPeriod>");
        result.append("<al/>");
        result.append("</sc4subs>");
        result.append("</pl>");
        result.append("</subscribe>");
        result.append("</cmt>");
        return result.substring(0, result.length());
    }

    /**
     * Null becomes "null". The five XML special characters are replaced with entities, so the
     * result is safe in both element text and quoted attributes. Example: a<b&"c" becomes
     * a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeXml(String value) {
        // String.valueOf turns null into the text null instead of throwing.
        String s = String.valueOf(value);
        // The builder starts at the input length because most characters are copied one-for-one;
        // each entity only grows it.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // storage values IDs
    public static class PersistentDataControllerIds {
        // container strings for persistence
        public static String PERSISTENT_SC_LIST_DATA = "MOBILY_SC_LIST";
        /**
         * clearPersistentSession and storePersistentSession both use this key, and
         * clearPersistentStore also nulls it.
         */
        public static String PERSISTENT_LOGIN_DATA = "MOBILY_LOGIN_DATA";
        /**
         * storePersistentSubSession writes under this key; clearPersistentStore does not null it.
         */
        public static String PERSISTENT_LOGIN_SUB_DATA = "SRTL_LOGIN_SUB_DATA";
        public static String PERSISTENT_ASSETS_EPG_DATA = "MOBILY_EPG_DATA";
        public static String PERSISTENT_ASSETS_EPG_TRIAL_DATA = "MOBILY_EPG_TRIAL_DATA";
        public static String PERSISTENT_CAT_GRP_LANG_DATA = "MOBILY_CGL_DATA";
        public static String PERSISTENT_VOLUME_PLAYER = "MOBILY_VOLUME_PLAYER";
        public static String PERSISTENT_BRIGHTNESS_PLAYER = "MOBILY_BRIGHTNESS_PLAYER";
        /**
         * clearPersistentStore does not touch this key either, so the first-start flag survives a
         * full store clear.
         */
        public static String PERSISTENT_IS_FIRST_START = "MOBILY_IS_FIRST_START";
        public static String PERSISTENT_SWIPE_DEVICES = "MOBILY_SWIPE_DEVICES";
        public static String PERSISTENT_EPG_FAVORITES = "MOBILY_EPG_FAVORITES";
        public static String PERSISTENT_EPG_SELECTED_CHANNEL = "MOBILY_EPG_SELECTED_CHANNEL";
        public static String PERSISTENT_VOD_DETAIL = "MOBILY_VOD_DETAIL_DATA";
        public static String PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE = "MOBILY_SWIPE_NOTIF_DISABLE_TABLE";
        public static String PERSISTENT_PAIR_TV_NOTIF_DISABLE = "MOBILY_PAIR_TV_NOTIF_DISABLE";

        /**
         * Clears the persistent storage of this SDK.
         *
         * @param context The application context.
         */
        public static void clearPersistentStore(Context context) {
            // Each key is cleared by saving null under it; 13 of the 15 keys are cleared, leaving
            // the sub-login and first-start entries as they are.
            PersistentDataController.savePersistentObject(context, PERSISTENT_SC_LIST_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_LOGIN_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_ASSETS_EPG_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_ASSETS_EPG_TRIAL_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_CAT_GRP_LANG_DATA, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_BRIGHTNESS_PLAYER, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_VOLUME_PLAYER, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_SWIPE_DEVICES, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_EPG_FAVORITES, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_EPG_SELECTED_CHANNEL, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_VOD_DETAIL, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE, null);
            PersistentDataController.savePersistentObject(context, PERSISTENT_PAIR_TV_NOTIF_DISABLE, null);
        }
    }

    public void setPairTVNotifDisabled(Context c, boolean newPairTVNotifState) {
        Logger.log("PairTV.setPairTVNotifDisabled", "" + newPairTVNotifState);
        // Delegates to the inherited three-argument setter with the pair-TV key, so this flag is
        // stored the same way as the swipe flag but separately.
        this.setSwipeNotifsDisabled(c, newPairTVNotifState, PersistentDataControllerIds.PERSISTENT_PAIR_TV_NOTIF_DISABLE);
    }

    public boolean isPairTVNotifDisabled(Context c) {
        // Reads back through the inherited getter under the pair-TV key, independent of the swipe
        // notification flag.
        return this.isSwipeNotifsDisabled(c, PersistentDataControllerIds.PERSISTENT_PAIR_TV_NOTIF_DISABLE);
    }

    public void setSwipeNotifsDisabled(Context c, boolean newSwipeNotifState) {
        Logger.log("Swipe.setSwipeNotifsDisabled", "setSwipeNotifsDisabled");
        // Same inherited setter as the pair-TV flag, but under the swipe-notification key.
        this.setSwipeNotifsDisabled(c, newSwipeNotifState, PersistentDataControllerIds.PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE);
    }

    public boolean isSwipeNotifsDisabled(Context c) {
        return this.isSwipeNotifsDisabled(c, PersistentDataControllerIds.PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE);
    }

    public boolean shouldSuppressSwipe(Context c) {
        // Suppression occurs when swipe is disabled or its notifications are turned off. Example:
        // swipe enabled with notifications disabled gives true, and swipe enabled with
        // notifications on gives false.
        return (!this.getSwipeEnabled() || isSwipeNotifsDisabled(c));
    }

    @Override
    public ParserResponse getPersonDetails(Context context, String personId) throws NetworkError, InternThrowError {
        // The person id is added as a request parameter on a copy of the shared parameters and
        // sent as a GET with the person-details parser; the raw ParserResponse is returned for the
        // caller to read.
        Hashtable<String, String> lParams = getParamClone();
        putParam(lParams, URLCreator.PERSON_ID, personId);
        ParserResponse parserResponse = Service.serviceGet(context, URLCreator.URL_KEY_GET_PERSON_DETAILS, new GetPersonDetailsParser(),
                this, lParams);
        return parserResponse;
    }
}
