/*
 * Connects the generic SDK interface to one backend. It saves and clears login sessions through
 * PersistentDataController under fixed string keys. It sends GET and POST service calls (PIN
 * retrieval, password reset, wallet, credit card, profile read/update/remove) through Service,
 * each with its own copy of the shared parameter table. It builds the XML bodies for those posts
 * by appending values, passed through escapeXml, into a StringBuffer. It also serves as the
 * drag-shadow provider for swipe gestures, holding the drawable to show and a flag that is true
 * while a swipe runs.
 */
package com.siemens.playoutsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.siemens.components.tools.datamodel.SwipeDrawableItem;
import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.InternThrowError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;
import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.components.ui.containers.tools.SwipeLayerHelper;
import com.siemens.playoutsdk.connection.parsers.CommonResponseDataParser;
import com.siemens.playoutsdk.connection.parsers.SdkXmlParser;
import com.siemens.playoutsdk.datamodel.Language;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.managers.Service;
import com.siemens.playoutsdk.managers.URLCreator;

import java.util.ArrayList;
import java.util.Hashtable;

public class DemoHdmiStickInterface extends GenericInterface implements
		SwipeLayerHelper.SwipeDragShadowProvider {

	/**
	 * Returned as the drag shadow by onSwipeStart. It stays null until one of the
	 * setSwipeableDrawable overloads runs, so a swipe started before then hands back null. Each
	 * setter call replaces the previous item.
	 */
	private SwipeDrawableItem swipeableDrawable;

	/**
	 * Set to true by onSwipeStart and back to false by onSwipeEnd; isSwipeLongPress exposes it.
	 */
	private boolean swipeLongPress = false;

	/**
	 * Integer action codes stored under ACTION_KEY. The EPG sub-actions sit in the 700 range next
	 * to ACTION_OPEN_EPG (7). ACTION_OPEN_WATCHLIST is assigned the value of ACTION_OPEN_SETTINGS,
	 * so both compare equal as 5.
	 */
	public static class Actions {
		public static String ACTION_KEY = "action_type";
		public static int ACTION_START_MVIEW = 0;
		public static int ACTION_OPEN_REPLAY = 1;
		public static int ACTION_OPEN_MOVIES = 2;
		public static int ACTION_OPEN_SHOWS = 3;
		public static int ACTION_OPEN_INFINITY = 4;
		public static int ACTION_OPEN_SETTINGS = 5;
		public static int ACTION_OPEN_WATCHLIST = ACTION_OPEN_SETTINGS;
		public static int ACTION_SUBTITLES = 6;

		public static int ACTION_OPEN_EPG = 7;
		public static int ACTION_EPG_NEXT_CHANNEL = 701;
		public static int ACTION_EPG_PREVIOUS_CHANNEL = 702;
		public static int ACTION_EPG_NEXT_CHANNEL_PG = 703;
		public static int ACTION_EPG_PREVIOUS_CHANNEL_PG = 704;
		public static int ACTION_EPG_INFO = 705;
		public static int ACTION_EPG_FAVORITES = 706;
	}

	/**
	 * String keys under which PersistentDataController saves and loads objects; every persistence
	 * call in this class goes through one of them.
	 */
	public static class PersistentDataControllerIds {
		public static String PERSISTENT_SC_LIST_DATA = "MOBILY_SC_LIST";
		public static String PERSISTENT_LOGIN_DATA = "MOBILY_LOGIN_DATA";
		public static String PERSISTENT_LOGIN_SUB_DATA = "SRTL_LOGIN_SUB_DATA";
		public static String PERSISTENT_ASSETS_EPG_DATA = "MOBILY_EPG_DATA";
		public static String PERSISTENT_ASSETS_EPG_TRIAL_DATA = "MOBILY_EPG_TRIAL_DATA";
		public static String PERSISTENT_CAT_GRP_LANG_DATA = "MOBILY_CGL_DATA";
		public static String PERSISTENT_VOLUME_PLAYER = "MOBILY_VOLUME_PLAYER";
		public static String PERSISTENT_BRIGHTNESS_PLAYER = "MOBILY_BRIGHTNESS_PLAYER";
		public static String PERSISTENT_IS_FIRST_START = "MOBILY_IS_FIRST_START";
		public static String PERSISTENT_SWIPE_DEVICES = "MOBILY_SWIPE_DEVICES";
		public static String PERSISTENT_EPG_FAVORITES = "MOBILY_EPG_FAVORITES";
		public static String PERSISTENT_EPG_SELECTED_CHANNEL = "MOBILY_EPG_SELECTED_CHANNEL";
		public static String PERSISTENT_VOD_DETAIL = "MOBILY_VOD_DETAIL_DATA";
		public static String PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE = "MOBILY_SWIPE_NOTIF_DISABLE_TABLE";
		public static String PERSISTENT_GCM_NEWS_LIST = "MOBILY_GCM_NEWS_LIST";

		/**
		 * Saves null under twelve of the keys above. PERSISTENT_LOGIN_SUB_DATA,
		 * PERSISTENT_IS_FIRST_START and PERSISTENT_GCM_NEWS_LIST are left as they are.
		 */
		public static void clearPersistentStore(Context context) {
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_SC_LIST_DATA, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_LOGIN_DATA, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_ASSETS_EPG_DATA, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_ASSETS_EPG_TRIAL_DATA, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_CAT_GRP_LANG_DATA, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_BRIGHTNESS_PLAYER, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_VOLUME_PLAYER, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_SWIPE_DEVICES, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_EPG_FAVORITES, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_EPG_SELECTED_CHANNEL, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_VOD_DETAIL, null);
			PersistentDataController.savePersistentObject(context,
					PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE, null);
		}
	}

	/**
	 * All error reporting goes to the handler passed to GenericInterface.
	 */
	public DemoHdmiStickInterface(CommonErrorHandleInterface errorInterface) {
		super(errorInterface);
	}

	@Override
	public void clearPersistentSession(Context context) {
		// Only the main login entry is nulled; subprofile data saved by storePersistentSubSession
		// stays stored. The inherited clearProfile then resets profile state held by the base
		// class.
		PersistentDataController.savePersistentObject(context,
				PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
		clearProfile();
	}

	@Override
	public void storePersistentSession(Context context,
										  LoginData user_credentials) {
		// clearProfile runs before the new credentials are saved, so base-class profile state is
		// reset each time a session is stored.
		clearProfile();
		PersistentDataController.savePersistentObject(context,
				PersistentDataControllerIds.PERSISTENT_LOGIN_DATA,
				user_credentials);
	}

	@Override
	public void storePersistentSubSession(Context context,
											 LoginSubprofileData subuser_credentials) {
		// Saved under a separate key from the main login and without calling clearProfile, so the
		// main session and profile state are unaffected.
		PersistentDataController.savePersistentObject(context,
				PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA,
				subuser_credentials);
	}

	/**
	 * Has no body, so a PIN handed to this interface is not persisted.
	 */
	@Override
	public void storePersistentPin(Context c, String pin) {
	}

	public AssetListsParserResponse getAssetFilters(Context context,
			String scId) throws NetworkError, InternThrowError {
		// Delegates to the inherited five-argument getAssetList with an empty third argument and
		// the fixed strings "0" and "1".
		return getAssetList(context, scId, "", "0", "1");
	}

	public AssetListsParserResponse getAssetList(Context context,
			String scId, String groupId, String categoryId, Language lang,
			int type) throws NetworkError, InternThrowError {

		// A non-null language is marked selected on the caller's own object and wrapped in a
		// one-element list. A null language leaves langs null, so createPostXMLAssets gets no
		// language list at all.
		ArrayList<Language> langs = null;
		if (lang != null) {
			lang.setSelected(true);
			langs = new ArrayList<Language>();
			langs.add(lang);
		}
		// The false argument and type are passed through unchanged to the inherited XML builder.
		// The resulting body is then posted by the four-argument getAssetList with "0".
		String postData = createPostXMLAssets(groupId, categoryId, langs,
				false, type);

		return getAssetList(context, scId, postData, "0");

	}

	/**
	 * Empty body: user groups passed here are discarded.
	 */
	public void setUserGroups(ArrayList<String> userGroups) {
	}

	/**
	 * Always returns false for this interface.
	 */
	public boolean isMobilyUser() {
		return false;
	}

	public SwipeDrawableItem getSwipeableDrawable() {
		return swipeableDrawable;
	}

	public void setSwipeableDrawable(Drawable d, int x, int y, int w, int h) {
		// Keeps an explicit position as well as a size; this replaces any drawable set earlier.
		swipeableDrawable = new SwipeDrawableItem(d, x, y, w, h);
		Logger.log("Swipe.setSwipeableDrawable", "drawable - "
				+ swipeableDrawable.getDrawable());
	}

	public void setSwipeableDrawable(Drawable d, int w, int h) {
		// Uses -10000 for both coordinates because no caller position is given; width and height
		// are logged with the drawable.
		swipeableDrawable = new SwipeDrawableItem(d, -10000, -10000, w, h);
		Logger.log("Swipe.setSwipeableDrawable", "drawable - "
				+ swipeableDrawable.getDrawable() + " w: " + w + " h: " + h);
	}

	public boolean isSwipeLongPress() {
		return swipeLongPress;
	}

	/**
	 * posX and posY are ignored. The result is whatever item the setters last stored, returned as
	 * a plain Object.
	 */
	@Override
	public Object onSwipeStart(float posX, float posY) {
		swipeLongPress = true;
		return swipeableDrawable;
	}

	@Override
	public void onSwipeEnd() {
		swipeLongPress = false;
	}

	/**
	 * The swipe is ended on long press exactly when the inherited isSwipeGesturePossible reports
	 * false.
	 */
	@Override
	public boolean swipeEndOnLongPress(Context context) {

		return (!isSwipeGesturePossible());

	}

	public void setSwipeNotifsDisabled(Context c,
			boolean newSwipeNotifDisableState) {
		Logger.log("Swipe.setSwipeNotifsDisabled", "setSwipeNotifsDisabled");
		// Delegates to the inherited overload with the fixed table key, so enable and disable
		// state lands in the same entry that isSwipeNotifsDisabled reads.
		setSwipeNotifsDisabled(c, newSwipeNotifDisableState,
				PersistentDataControllerIds.PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE);
	}

	public boolean isSwipeNotifsDisabled(Context c) {
		return isSwipeNotifsDisabled(c,
				PersistentDataControllerIds.PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE);
	}

	public boolean shouldSuppressSwipe(Context c) {
		// Suppression holds if swiping is switched off overall or notifications are disabled. For
		// example, enabled=true with notifications not disabled gives false; enabled=false gives
		// true regardless of the table.
		boolean shouldSupress = !getSwipeEnabled() || isSwipeNotifsDisabled(c);
		Logger.log("Swipe.shouldSuppressSwipe", "shouldSuppressSwipe = "
				+ shouldSupress);
		return shouldSupress;
	}

	public ArrayList<ResponseItem> retrievePIN(Context context, String MSISDN)
			throws NetworkError, InternThrowError {

		// Works on a clone of the shared parameters, so the U_ID added here affects this request
		// only.
		Hashtable<String, String> lParams = getParamClone();
		putParam(lParams, URLCreator.U_ID, MSISDN);

		// A GET to the retrieve-PIN URL key, parsed by CommonResponseDataParser. The parsed
		// response items are returned as the result.
		ParserResponse parser_response = Service.serviceGet(context,
				URLCreator.URL_KEY_RETRIEVE_PIN, new CommonResponseDataParser(),
				this, lParams);

		return parser_response.getResponses();
	}

	public ArrayList<ResponseItem> resetPW(Context context, String MSISDN)
			throws NetworkError, InternThrowError {

		// Same pattern as retrievePIN, but aimed at the reset-password URL key.
		Hashtable<String, String> lParams = getParamClone();
		putParam(lParams, URLCreator.U_ID, MSISDN);

		ParserResponse parser_response = Service.serviceGet(context,
				URLCreator.URL_KEY_RESET_PW, new CommonResponseDataParser(),
				this, lParams);

		return parser_response.getResponses();
	}

	public ParserResponse updateWallet(Context context, String payLoad)
			throws NetworkError, InternThrowError {

		// Posts the caller's ready-made body unchanged; this overload takes no extra parameter
		// table.
		ParserResponse parser_response = Service.servicePost(context,
				URLCreator.URL_KEY_UPDATE_WALLET, new CommonResponseDataParser(),
				payLoad, this);

		return parser_response;
	}

	public ParserResponse addCreditCard(Context context, String payLoad)
			throws NetworkError, InternThrowError {

		// Same as updateWallet but for the add-credit-card URL key; a body can come from
		// createPostXMLAddCreditCard.
		ParserResponse parser_response = Service.servicePost(context,
				URLCreator.URL_KEY_ADD_CREDIT_CARD, new CommonResponseDataParser(),
				payLoad, this);

		return parser_response;
	}

	@Override
	public ParserResponse getProfileV2(Activity mCaller) throws NetworkError {
		ParserResponse response = new ParserResponse();

		Hashtable<String, String> lParams = getParamClone();
		// Asks for the "persData" chunk of the profile, and SdkXmlParser is set to the PROFILE_V2
		// response type.
		putParam(lParams, URLCreator.CHUNK, "persData");

		try {
			response = Service.serviceGet(mCaller, URLCreator.URL_KEY_GET_PROFILE,
					new SdkXmlParser(SdkXmlParser.ParseableResponses.PROFILE_V2), this,
					lParams);
		} catch (CommonError e) {
			// A CommonError from the call is replaced by a NetworkError with an empty message, so
			// the caller does not receive the original error's details. On success the placeholder
			// response created above is overwritten.
			throw new NetworkError("");

		}

		return response;
	}

	public ParserResponse updateProfileV2(Activity context,
			ProfileV2Item profile) throws NetworkError, InternThrowError {

		String post_data = createPostXMLUpdateProfileV2("", profile);
		// Only the body length is logged, not its contents.
		Logger.d(this.toString(), "postData length: " + post_data.length());

		Hashtable<String, String> lParams = getParamClone();
		// The PIN parameter of this request is filled from the stored PW parameter of the shared
		// table.
		putParam(lParams, URLCreator.PIN, getParam(URLCreator.PW));

		return Service.servicePost(context, URLCreator.URL_KEY_UPDATE_PROFILE_V2,
				new CommonResponseDataParser(), post_data, this, lParams);
	}

	public ParserResponse updateNotificationSettings(Activity context,
			String reminder, ArrayList<String> purposes) throws NetworkError,
			InternThrowError {

		// Uses the same endpoint as updateProfileV2, but the body holds only notification
		// preferences, so no name, contact or PIN fields are sent.
		String post_data = createPostXMLUpdateNotifSettings(purposes, reminder);
		Logger.d(this.toString(), "postData: " + post_data);

		Hashtable<String, String> lParams = getParamClone();
		// As in updateProfileV2, PIN is copied from the stored PW parameter.
		putParam(lParams, URLCreator.PIN, getParam(URLCreator.PW));

		return Service.servicePost(context, URLCreator.URL_KEY_UPDATE_PROFILE_V2,
				new CommonResponseDataParser(), post_data, this, lParams);
	}

	public ParserResponse removeProfileV2(Activity mCaller)
			throws NetworkError {
		ParserResponse response = new ParserResponse();

		Hashtable<String, String> lParams = getParamClone();

		try {
			// No extra parameters are added beyond the cloned table. CommonError is mapped to an
			// empty NetworkError exactly as in getProfileV2.
			response = Service.serviceGet(mCaller,
					URLCreator.URL_KEY_REMOVE_PROFILE_V2,
					new CommonResponseDataParser(), this, lParams);
		} catch (CommonError e) {
			throw new NetworkError("");

		}

		return response;
	}

	/**
	 * method creates and adds to post data user profile update data
	 */
	protected String createPostXMLUpdateProfileV2(String accountPIN,
			ProfileV2Item profile) {
		// Each field goes through generateXmlStringTag, so a null field produces no element at
		// all, while an empty string produces an empty element. Elements are written in fixed
		// order, with the notification block last. For example, a first name "A&B" becomes
		// <firstname>A&amp;B</firstname>.
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");

		result.append("<profile_v2>");

		generateXmlStringTag("firstname", profile.getFirstName(),
				result);
		generateXmlStringTag("surname", profile.getSurname(), result);
		generateXmlStringTag("middleName", profile.getMiddleName(),
				result);
		generateXmlStringTag("birthday", profile.getBirthday(), result);
		generateXmlStringTag("gen", profile.getGen(), result);
		generateXmlStringTag("msisdn", profile.getMsisdn(), result);
		generateXmlStringTag("email_address",
				profile.getEmailAddres(), result);
		generateXmlStringTag("acountPIN", profile.getAccountPIN(),
				result);
		fillNotifPrefs(result, profile);

		result.append("</profile_v2>");

		result.append("</cmt>");
		// substring over the full length returns the whole buffer as a String.
		return result.substring(0, result.length());
	}

	/**
	 * Builds post data that updates only the notification preferences
	 * (purposes and reminder lead time).
	 */
	protected String createPostXMLUpdateNotifSettings(
			ArrayList<String> purposes, String reminderLeadTimeMins) {
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");

		result.append("<profile_v2>");
		StringBuilder purposesTags = null;
		// An empty purpose list is handled like null, so no includeByPurpose element is produced
		// for it.
		if (purposes != null && purposes.size() > 0) {
			purposesTags = new StringBuilder();
			purposesTags.append("<includeByPurpose>");
			for (String purposeStr : purposes) {
				purposesTags.append("<purpose>");
				purposesTags.append(escapeXml(purposeStr));
				purposesTags.append("</purpose>");
			}
			purposesTags.append("</includeByPurpose>");
		}
		// The notificationPrefs wrapper is written only if there are purposes or a reminder. For
		// example, purposes ["news"] with a null reminder gives
		// <notificationPrefs><includeByPurpose><purpose>news</purpose></includeByPurpose></notificationPrefs>.
		// With neither present, the body is just an empty profile_v2 inside cmt.
		if (purposesTags != null || reminderLeadTimeMins != null) {
			result.append("<notificationPrefs>");
			if (purposesTags != null) {
				result.append(purposesTags);
			}
			if (reminderLeadTimeMins != null) {
				result.append("<reminderLeadTimeMins>");
				result.append(escapeXml(reminderLeadTimeMins));
				result.append("</reminderLeadTimeMins>");
			}
			result.append("</notificationPrefs>");

		}
		result.append("</profile_v2>");

		result.append("</cmt>");
		return result.substring(0, result.length());
	}

	private void fillNotifPrefs(StringBuffer result, ProfileV2Item profile) {
		// Builds the same block as createPostXMLUpdateNotifSettings, but reads purposes and
		// reminder from the profile and appends into the caller's buffer.
		ArrayList<String> purposes = profile.getIncludeByPurposes();
		StringBuilder purposesTags = null;
		if (purposes != null && purposes.size() > 0) {
			purposesTags = new StringBuilder();
			purposesTags.append("<includeByPurpose>");
			for (String purposeStr : purposes) {
				purposesTags.append("<purpose>");
				purposesTags.append(escapeXml(purposeStr));
				purposesTags.append("</purpose>");
			}
			purposesTags.append("</includeByPurpose>");
		}
		if (purposesTags != null || profile.getReminderLeadTimeMins() != null) {
			result.append("<notificationPrefs>");
			if (purposesTags != null) {
				result.append(purposesTags);
			}
			if (profile.getReminderLeadTimeMins() != null) {
				result.append("<reminderLeadTimeMins>");
				// The reminder goes through String.valueOf, so whatever type the getter returns is
				// turned into text before escaping.
				result.append(escapeXml(String.valueOf(profile
						.getReminderLeadTimeMins())));
				result.append("</reminderLeadTimeMins>");
			}
			result.append("</notificationPrefs>");

		}
	}

	/**
	 * A null value appends nothing. Only the value is escaped; tagName is appended as given.
	 */
	public static void generateXmlStringTag(String tagName, String strValue,
			StringBuffer buffer) {

		if (strValue != null) {

			buffer.append("<");
			buffer.append(tagName);
			buffer.append(">");
			buffer.append(escapeXml(strValue));
			buffer.append("</");
			buffer.append(tagName);
			buffer.append(">");
		}
	}

	private static String escapeXml(String value) {
		// TextUtils.htmlEncode replaces <, >, &, double and single quotes with entities; null is
		// returned unchanged. String concatenation in the builders below then turns a null into
		// the literal text null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Wallet-paid subscription. The subscription id, product name and payment fields are fixed;
	 * only the escaped expiration varies.
	 */
	public String createPostXMLUpdateFirstSubscription(String expiration) {
		expiration = escapeXml(expiration);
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
		result.append("<expirationPeriod type=\"m\">" + expiration
				+ "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");
		result.append("</subscribe>");
		result.append("</cmt>");

		return result.substring(0, result.length());
	}

	/**
	 * Same layout as the wallet subscription, but with a voucher payment type and an escaped
	 * v_code element inside payment.
	 */
	public String createPostXMLUpdateVoucherSubscription(String vCode,
			String expiration) {
		vCode = escapeXml(vCode);
		expiration = escapeXml(expiration);
		StringBuffer result = new StringBuffer("");
		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<subscribe>");
		result.append("<payment>");
		result.append("<payState>pending</payState>");
		result.append("<payType>voucher</payType>");
		result.append("<payGW>sdp_m</payGW>");
		result.append("<v_code>" + vCode + "</v_code>");
		result.append("</payment>");
		result.append("<pl>");
		result.append("<sc4subs id=\"3200\">");
		result.append("<ext_prod_id>View TV</ext_prod_id>");
		result.append("<expirationPeriod type=\"m\">" + expiration
				+ "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");
		result.append("</subscribe>");
		result.append("</cmt>");

		return result.substring(0, result.length());
	}

	/**
	 * Card subscription: all seven arguments are escaped before use. The card data sits in
	 * payMeth/payRefData/ccf, followed by the same fixed subscription block as the other builders.
	 */
	public String createPostXMLUpdateCardSubscription(String guid,
			String expiration, String cardType, String cardPan,
			String cardCvc, String accHolder, String cardExpiration) {
		guid = escapeXml(guid);
		expiration = escapeXml(expiration);
		cardType = escapeXml(cardType);
		cardPan = escapeXml(cardPan);
		cardCvc = escapeXml(cardCvc);
		accHolder = escapeXml(accHolder);
		cardExpiration = escapeXml(cardExpiration);
		StringBuffer result = new StringBuffer("");
		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<subscribe>");
		result.append("<payment>");
		result.append("<payState>pending</payState>");
		result.append("<payType>bs_other</payType>");
		result.append("<payGW>sdp_m</payGW>");
		result.append("<payMeth>");
		result.append("<GUID>" + guid + "</GUID>");
		result.append("<kind>CreditCard</kind>"); // hardcoded
		result.append("<payRefData>");

		result.append("<ccf>");
		result.append("<cardType>" + cardType + "</cardType>");
		result.append("<cardpan>" + cardPan + "</cardpan>");
		result.append("<cardcvc>" + cardCvc + "</cardcvc>");
		result.append("<accountHolder>" + accHolder + "</accountHolder>");
		result.append("<expirydate>" + cardExpiration + "</expirydate>");

		result.append("</ccf>");

		result.append("</payRefData>");
		result.append("<status>verify</status>"); // hardcoded
		result.append("</payMeth>");
		result.append("</payment>");
		result.append("<pl>");
		result.append("<sc4subs id=\"3200\">");
		result.append("<ext_prod_id>View TV</ext_prod_id>");
		result.append("<expirationPeriod type=\"m\">" + expiration
				+ "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");
		result.append("</subscribe>");
		result.append("</cmt>");

		return result.substring(0, result.length());
	}

	/**
	 * Uses the cmt_setPaymentMethod root element and has no subscription block; the payMeth part
	 * matches the one in createPostXMLUpdateCardSubscription.
	 */
	public String createPostXMLAddCreditCard(String guid, String expiration,
			String cardType, String cardPan, String cardCvc, String accHolder,
			String cardExpiration) {
		guid = escapeXml(guid);
		cardType = escapeXml(cardType);
		cardPan = escapeXml(cardPan);
		cardCvc = escapeXml(cardCvc);
		accHolder = escapeXml(accHolder);
		cardExpiration = escapeXml(cardExpiration);
		StringBuffer result = new StringBuffer("");
		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt_setPaymentMethod>");
		result.append("<paymentData>");
		result.append("<payMeth>");
		result.append("<GUID>" + guid + "</GUID>");
		result.append("<kind>CreditCard</kind>"); // hardcoded
		result.append("<payRefData>");

		result.append("<ccf>");
		result.append("<cardType>" + cardType + "</cardType>");
		result.append("<cardpan>" + cardPan + "</cardpan>");
		result.append("<cardcvc>" + cardCvc + "</cardcvc>");
		result.append("<accountHolder>" + accHolder + "</accountHolder>");
		result.append("<expirydate>" + cardExpiration + "</expirydate>");

		result.append("</ccf>");

		result.append("</payRefData>");
		result.append("<status>verify</status>"); // hardcoded
		result.append("</payMeth>");
		result.append("</paymentData>");
		result.append("</cmt_setPaymentMethod>");
		return result.substring(0, result.length());
	}

	public String createPostXMLUpdateWallet(String voucherCode) {
		StringBuffer result = new StringBuffer("");
		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<wallet_topup>");
		result.append("<payment>");
		result.append("<payState>pending</payState>");
		result.append("<payType>voucher</payType>");
		result.append("<payGW>sdp_m</payGW>");
		// The voucher goes inside CDATA instead of being entity-escaped. Each "]]>" is split
		// across two CDATA sections. For example, "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>,
		// which a parser reads back as "a]]>b". A null voucher produces the text null inside the
		// section.
		result.append("<v_code><![CDATA["
				+ (voucherCode == null ? null : voucherCode.replace("]]>",
						"]]]]><![CDATA[>")) + "]]></v_code>");
		result.append("</payment>");
		result.append("</wallet_topup>");

		result.append("</cmt>");
		return result.substring(0, result.length());
	}

	public String createPostXMLUpdatePackageSubscription(String packageId,
			String expiration) {
		// Only expiration is escaped up front; packageId is escaped where it is written into the
		// attribute.
		expiration = escapeXml(expiration);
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
		// The id attribute is quoted and escaped, like the fixed "3200" in the
		// other subscription builders.
		result.append("<sc4subs id=\"" + escapeXml(packageId) + "\">");
		result.append("<ext_prod_id>View TV</ext_prod_id>");
		result.append("<expirationPeriod type=\"m\">" + expiration
				+ "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");
		result.append("</subscribe>");
		result.append("</cmt>");

		return result.substring(0, result.length());
	}

	@Override
	public String reportingPayloadAnonymousSignOn(String did, String dType) {
		String result = "<cmt_anonymSignOn>";
		result += "<device_type_info>";
		{
			// Device details come straight from android.os.Build fields and are appended as they
			// are.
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
		}
		result += "</device_type_info>";
		// getAppVersion is inherited from GenericInterface.
		result += "<app_version>" + getAppVersion() + "</app_version>";
		result += "<login_info>";
		{
			// Only the device id and type supplied by the caller pass through escapeXml.
			result += "<d_id>" + escapeXml(did) + "</d_id>";
			result += "<d_type>" + escapeXml(dType) + "</d_type>";
		}
		result += "</login_info>";
		result += "</cmt_anonymSignOn>";

		return result;
	}

}
