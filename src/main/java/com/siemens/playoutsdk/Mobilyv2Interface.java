/*
 * Extends GenericInterface with session storage, backend requests and XML request-body builders,
 * and supplies the drag shadow for swipe gestures. Session objects are written through
 * PersistentDataController under the keys in PersistentDataControllerIds. Each request method
 * starts from the table returned by getParamClone, adds its own entries, and hands a URL key and a
 * parser to Service.serviceGet or Service.servicePost. updateProfileV2 and
 * updateNotificationSettings build their own bodies, while updateWallet and addCreditCard post
 * whatever payload the caller passes. Swipe state runs in order: a setSwipeableDrawable overload
 * stores an item, onSwipeStart returns it and raises swipeLongPress, and onSwipeEnd lowers it
 * again.
 */
package com.siemens.playoutsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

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

/**
 * Implements SwipeDragShadowProvider so a swipe helper can ask this object for the item to draw
 * while dragging; the rest reuses the inherited parameters and request helpers.
 */
public class Mobilyv2Interface extends GenericInterface implements SwipeLayerHelper.SwipeDragShadowProvider {

	/**
	 * Item that onSwipeStart hands out; it stays null until a setSwipeableDrawable overload runs,
	 * and in that case onSwipeStart returns null.
	 */
	private SwipeDrawableItem swipeableDrawable = null;
	/**
	 * True from onSwipeStart until onSwipeEnd and read through isSwipeLongPress; no other method
	 * in this class writes it.
	 */
	private boolean swipeLongPress = false;



	public Mobilyv2Interface(CommonErrorHandleInterface errorInterface) {
		super(errorInterface);
	}

	@Override
	public void clearPersistentSession(Context context) {
		// Writing null under the login key drops the stored credentials before clearProfile runs;
		// the sub-session key PERSISTENT_LOGIN_SUB_DATA is left untouched.
		PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
		clearProfile();
	}

	@Override
	public void storePersistentSession(Context context, LoginData user_credentials) {
		// clearProfile runs before the new credentials are written, which is the reverse of the
		// order in clearPersistentSession.
		clearProfile();
		PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, user_credentials);
	}

	@Override
	public void storePersistentSubSession(Context context, LoginSubprofileData subuser_credentials) {
		// Unlike storePersistentSession this does not call clearProfile, and it writes under its
		// own key, so main and sub credentials are stored side by side.
		PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subuser_credentials);
	}

	@Override
	public void storePersistentPin(Context c, String pin) {
	}

	/**
	 * Loads the asset filter list of the given service.
	 */
	public AssetListsParserResponse getAssetFilters(Context context, String scId) throws NetworkError, InternThrowError {
		// Delegates to the inherited five-argument getAssetList with fixed string arguments after
		// scId, so only the service id varies between calls.
		return getAssetList(context, scId,"", "0" , "1");
	}

	public AssetListsParserResponse getAssetList(Context context, String scId, String groupId, String categoryId, Language lang, int type ) throws NetworkError, InternThrowError {
		// Stays null when no language is given, so createPostXMLAssets receives no language list.
		ArrayList<Language> langs = null;

		if (lang != null) {
			// This marks the caller's own Language object as selected, and the flag stays set on
			// it after the call returns.
			lang.setSelected(true);
			langs = new ArrayList<Language>();
			langs.add(lang);
		}
		// The body is built by the inherited createPostXMLAssets and then posted through the
		// four-argument getAssetList overload.
		String postData = createPostXMLAssets( groupId, categoryId, langs, false, type);
		return getAssetList(context, scId, postData, "0");
	}

	public void setUserGroups (ArrayList<String> userGroups) {


	}

	public boolean isMobilyUser() {
		return false;
	}

	public SwipeDrawableItem getSwipeableDrawable() {
		return swipeableDrawable;
	}

	public void setSwipeableDrawable(Drawable d, int x, int y, int w, int h) {
		// Each call replaces the previous item; position and size come straight from the caller.
		this.swipeableDrawable = new SwipeDrawableItem(d, x, y, w, h);
		Logger.log("Swipe.setSwipeableDrawable", "drawable - " + this.swipeableDrawable.getDrawable());
	}

	public void setSwipeableDrawable(Drawable d, int w, int h) {
		// Only width and height come from the caller here; both coordinates are fixed at -10000
		// rather than taken as arguments.
		this.swipeableDrawable = new SwipeDrawableItem(d, -10000, -10000, w, h);
		Logger.log("Swipe.setSwipeableDrawable", "drawable - " + this.swipeableDrawable.getDrawable() + " w: "+ w + " h: "+h);
	}

	public boolean isSwipeLongPress() {
		return swipeLongPress;
	}



	@Override
	public Object onSwipeStart(float x, float y) {
		// The flag is raised even when no drawable was set, in which case the helper receives
		// null.
		swipeLongPress = true;
		return swipeableDrawable;
	}

	@Override
	public void onSwipeEnd() {
		// Resets the flag raised in onSwipeStart; if this is never called, isSwipeLongPress keeps
		// reporting true.
		swipeLongPress = false;
	}

	@Override
	public boolean swipeEndOnLongPress(Context c) {

		// Ends the swipe on long press exactly when the inherited isSwipeGesturePossible reports
		// false; the Context argument is not read.
		return !isSwipeGesturePossible();
	}
	
	public void setSwipeNotifsDisabled(Context c, boolean newSwipeNotifDisableState) {
		Logger.log("Swipe.setSwipeNotifsDisabled", "setSwipeNotifsDisabled");
		// Fixes the storage key to PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE for the inherited
		// three-argument overload, so this setter and isSwipeNotifsDisabled work on the same
		// entry.
		setSwipeNotifsDisabled(c, newSwipeNotifDisableState, PersistentDataControllerIds.PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE);
	}

	public boolean isSwipeNotifsDisabled(Context c) {
		
		// Reads the key the setter writes; clearPersistentStore also writes null under this key.
		return isSwipeNotifsDisabled(c, PersistentDataControllerIds.PERSISTENT_SWIPE_NOTIF_DISABLE_TABLE);
	}

	public boolean shouldSuppressSwipe(Context c) {
		// Suppressed when swiping is off or notifications are disabled. Example: getSwipeEnabled
		// false gives true at once and || skips the persistent lookup; swipe enabled with
		// notifications not disabled gives false.
		boolean suppressSwipe = !getSwipeEnabled() || isSwipeNotifsDisabled(c);
		Logger.log("Swipe.shouldSuppressSwipe", "shouldSuppressSwipe = " + suppressSwipe);
		return suppressSwipe;
	}

	public ArrayList<ResponseItem> retrievePIN(Context context, String MSISDN) throws NetworkError, InternThrowError {
		// Starts from getParamClone's table; the MSISDN is put into it under U_ID before the GET.
		Hashtable<String, String> lParams = getParamClone();
		putParam(lParams, URLCreator.U_ID, MSISDN);
		// The parsed result is unwrapped to its response list; NetworkError and InternThrowError
		// from serviceGet are not caught here and reach the caller.
		ParserResponse parser_response = Service.serviceGet(context, URLCreator.URL_KEY_RETRIEVE_PIN, new CommonResponseDataParser(), this, lParams);
		return parser_response.getResponses();
	}

	public ArrayList<ResponseItem> resetPW(Context context, String MSISDN) throws NetworkError, InternThrowError {
		// Same request shape as retrievePIN; only the URL key differs.
		Hashtable<String, String> lParams = getParamClone();
		putParam(lParams, URLCreator.U_ID, MSISDN);

		ParserResponse parser_response = Service.serviceGet(context, URLCreator.URL_KEY_RESET_PW, new CommonResponseDataParser(), this, lParams);
		return parser_response.getResponses();
	}

	public ParserResponse updateWallet(Context context, String payLoad) throws NetworkError, InternThrowError {
		// Posts the caller's payload as given, without a parameter table;
		// createPostXMLUpdateWallet in this class produces a wallet_topup body.
		ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_UPDATE_WALLET, new CommonResponseDataParser(), payLoad, this);
		return parser_response;
	}

	public ParserResponse addCreditCard(Context context, String payLoad) throws NetworkError, InternThrowError {
		// Same as updateWallet with the add-credit-card URL key; createPostXMLAddCreditCard
		// produces a cmt_setPaymentMethod body.
		ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_ADD_CREDIT_CARD, new CommonResponseDataParser(), payLoad, this);
		return parser_response;
	}

	/**
	 * returns parsed profile information
	 */
	@Override
	public ParserResponse getProfileV2(Activity mCaller) throws NetworkError {
		// The placeholder is either overwritten by serviceGet's result or the method throws, so
		// this empty instance is never returned.
		ParserResponse response = new ParserResponse();
		Hashtable<String, String> lParams = getParamClone();
		// The CHUNK parameter is set to persData before the request, and SdkXmlParser in
		// PROFILE_V2 mode parses the answer.
		putParam(lParams, URLCreator.CHUNK, "persData");
		try {

			response = Service.serviceGet(mCaller, URLCreator.URL_KEY_GET_PROFILE, new SdkXmlParser(SdkXmlParser.ParseableResponses.PROFILE_V2), this, lParams);
		} catch (CommonError e) {
			throw new NetworkError("");
		}
		return response;
	}

	/**
	 * returns parsed profile transaction information
	 */
	public ParserResponse updateProfileV2(Activity context, ProfileV2Item profile) throws NetworkError, InternThrowError {
		// The body's acountPIN tag is filled from the profile by the builder.
		String post_data = createPostXMLUpdateProfileV2("", profile);
		// Only the body length is logged here, whereas updateNotificationSettings logs the whole
		// body.
		Logger.d(toString(), "postData length: " + post_data.length());
		Hashtable<String, String> lParams = getParamClone();
		// The current PW parameter value is sent again under PIN with this post.
		putParam(lParams, URLCreator.PIN, getParam(URLCreator.PW));
		return Service.servicePost(context, URLCreator.URL_KEY_UPDATE_PROFILE_V2, new CommonResponseDataParser(), post_data, this, lParams);
	}

	/**
	 * returns parsed profile transaction information
	 */
	public ParserResponse updateNotificationSettings(Activity context, String reminder, ArrayList<String> purposes) throws NetworkError, InternThrowError {
		// Arguments go purposes first, then reminder, following the builder's signature rather
		// than this method's.
		String post_data = createPostXMLUpdateNotifSettings(purposes, reminder);
		Logger.d(toString(), "postData: " + post_data);
		Hashtable<String, String> lParams = getParamClone();
		putParam(lParams, URLCreator.PIN, getParam(URLCreator.PW));
		// Posts to the same URL key as updateProfileV2, but the body holds only notificationPrefs
		// inside profile_v2.
		return Service.servicePost(context, URLCreator.URL_KEY_UPDATE_PROFILE_V2, new CommonResponseDataParser(), post_data, this, lParams);
	}


	/**
	 * remove Profile
	 */
	public ParserResponse removeProfileV2(Activity mCaller) throws NetworkError {
		ParserResponse response = new ParserResponse();
		CommonResponseDataParser parser = new CommonResponseDataParser();

		Hashtable<String, String> lParams = getParamClone();
		try {
			// Sends getParamClone's table without adding entries; a CommonError becomes a
			// NetworkError as in getProfileV2.
			response = Service.serviceGet(mCaller, URLCreator.URL_KEY_REMOVE_PROFILE_V2, parser, this, lParams);
		} catch (CommonError e) {
			throw new NetworkError("");
		}
		return response;
	}

	/**
	 * Creates a post request (String) out of the passed profile information
	 *
	 * @return always a string.
	 */
	protected String createPostXMLUpdateProfileV2(String accountPIN, ProfileV2Item profile) {
		// Tags are written in this fixed order, each skipped when its value is null, with
		// notification preferences last. Example: only firstname "Ann" and msisdn "123" set gives
		// <cmt><profile_v2><firstname>Ann</firstname><msisdn>123</msisdn></profile_v2></cmt> after
		// the declaration.
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<profile_v2>");

		generateXmlStringTag("firstname", profile.getFirstName(), result);
		generateXmlStringTag("surname", profile.getSurname(), result);
		generateXmlStringTag("middleName", profile.getMiddleName(), result);
		generateXmlStringTag("birthday", profile.getBirthday(), result);
		generateXmlStringTag("gen", profile.getGen(), result);
		generateXmlStringTag("msisdn", profile.getMsisdn(), result);
		generateXmlStringTag("email_address", profile.getEmailAddres(), result);
		generateXmlStringTag("acountPIN",profile.getAccountPIN(), result);
		fillNotifPrefs(result, profile);

		result.append("</profile_v2>");
		result.append("</cmt>");

		// A substring over the whole buffer returns its full contents as a String, the same text
		// toString would give.
		return result.substring(0, result.length());
	}

	/**
	 * Creates a post request (String) out of the passed notification settings
	 *
	 * @return always a string.
	 */
	protected String createPostXMLUpdateNotifSettings(ArrayList<String> purposes, String reminderLeadTimeMins) {
		// Same structure as fillNotifPrefs but fed from explicit arguments; with purposes null or
		// empty and reminder null, the body is an empty profile_v2 element.
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<profile_v2>");

		// Purpose tags are built first so that notificationPrefs is opened only when there is
		// something to put inside.
		StringBuilder purposesTags = null;
		if (purposes != null && purposes.size() > 0) {
			purposesTags = new StringBuilder();
			purposesTags.append("<includeByPurpose>");
			for (String purposeStr : purposes) {
				purposesTags.append("<purpose>");
				// A null entry in purposes comes back null from escapeXml, and
				// StringBuilder.append writes that as the text "null".
				purposesTags.append(escapeXml(purposeStr));
				purposesTags.append("</purpose>");				
			}
			purposesTags.append("</includeByPurpose>");
		}
		
		// Example: purposes ["news"] and reminder "15" give
		// <notificationPrefs><includeByPurpose><purpose>news</purpose></includeByPurpose><reminderLeadTimeMins>15</reminderLeadTimeMins></notificationPrefs>;
		// an empty list with reminder null omits the element.
		if ((purposesTags != null) || (reminderLeadTimeMins != null)) {
			result.append("<notificationPrefs>");
			if (purposesTags != null)
				result.append(purposesTags);
			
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

	/**
	 * Appends into the caller's buffer instead of returning a string, so its output lands exactly
	 * where createPostXMLUpdateProfileV2 has reached, just before </profile_v2>.
	 */
	private void fillNotifPrefs(StringBuffer result, ProfileV2Item profile) {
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
		
		// The element is written only when at least one purpose exists or the profile has a
		// reminder; the reminder getter is called again at each use.
		if ((purposesTags != null) || (profile.getReminderLeadTimeMins() != null)) {
			result.append("<notificationPrefs>");
			if (purposesTags != null)
				result.append(purposesTags);
			
			if (profile.getReminderLeadTimeMins() != null) {
				result.append("<reminderLeadTimeMins>");
				result.append(escapeXml(profile.getReminderLeadTimeMins()));
				result.append("</reminderLeadTimeMins>");
			}
			
			result.append("</notificationPrefs>");
		}			
	}

	/**
	 * A null value writes nothing at all, not even an empty element, so absent fields drop out of
	 * the request. Example: ("gen", "m&f", buf) appends <gen>m&amp;f</gen>; tagName itself is
	 * appended as given.
	 */
	public static void generateXmlStringTag(String tagName, String strValue, StringBuffer buffer) {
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

	/**
	 * Replaces the five XML special characters with entities so text and attribute values cannot
	 * break the markup. For example, "R&D <x>" becomes "R&amp;D &lt;x&gt;". Null in gives null
	 * out. Callers that concatenate the result with + therefore write the literal text "null".
	 * Running an already escaped string through it again would escape the '&' a second time.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Sized to the input length and grows when entities make the output longer.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String createPostXMLUpdateFirstSubscription(String expiration) {
		// The payment block, product id, sc4subs id and empty al element are constant; only the
		// expiration varies.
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
		// The expirationPeriod element carries type m, and the caller's value is escaped into its
		// text.
		result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration)  + "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");

		result.append("</subscribe>");
		result.append("</cmt>");
		return result.substring(0, result.length());
	}

	public String createPostXMLUpdateVoucherSubscription(String vCode, String expiration) {
		// Same as createPostXMLUpdateFirstSubscription except that payType is voucher and a v_code
		// element holds the escaped voucher code.
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<subscribe>");
		result.append("<payment>");
		result.append("<payState>pending</payState>");
		result.append("<payType>voucher</payType>");
		result.append("<payGW>sdp_m</payGW>");
		result.append("<v_code>" + escapeXml(vCode)  + "</v_code>");
		result.append("</payment>");
		result.append("<pl>");
		result.append("<sc4subs id=\"3200\">");
		result.append("<ext_prod_id>View TV</ext_prod_id>");
		result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration)  + "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");

		result.append("</subscribe>");
		result.append("</cmt>");
		return result.substring(0, result.length());
	}

	public String createPostXMLUpdateCardSubscription(String guid, String expiration,
													  String cardType, String cardPan, String cardCvc,
													  String accHolder, String cardExpiration) {
		// Nests a credit-card payment method in payMeth, payRefData and ccf; every caller value
		// becomes escaped element text, and status is fixed to verify.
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

	public String createPostXMLAddCreditCard(String guid, String expiration,
													  String cardType, String cardPan, String cardCvc,
													  String accHolder, String cardExpiration) {
		// Carries the same payMeth block as createPostXMLUpdateCardSubscription, but under
		// cmt_setPaymentMethod and paymentData and with no subscription part.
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
		// A wallet top-up with a voucher payment and no pl section.
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<wallet_topup>");
		result.append("<payment>");
		result.append("<payState>pending</payState>");
		result.append("<payType>voucher</payType>");
		result.append("<payGW>sdp_m</payGW>");
		// The code goes into CDATA instead of being escaped; String.valueOf turns null into
		// "null", and each "]]>" is split over two sections so the first cannot end early.
		// Example: "a]]>b" becomes <![CDATA[a]]]]><![CDATA[>b]]>, which a parser reads back as
		// a]]>b.
		result.append("<v_code><![CDATA[" + String.valueOf(voucherCode).replace("]]>", "]]]]><![CDATA[>") + "]]></v_code>");
		result.append("</payment>");
		result.append("</wallet_topup>");
		result.append("</cmt>");
		return result.substring(0, result.length());
	}

	public String createPostXMLUpdatePackageSubscription(String packageId, String expiration) {
		// Unlike the other subscription builders, the sc4subs id comes from packageId, and payType
		// is bs_contract.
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
		// packageId sits inside a double-quoted attribute, and escapeXml turns a quote into &quot;
		// so the value cannot close the attribute.
		result.append("<sc4subs id=\"" + escapeXml(packageId) + "\">");
		result.append("<ext_prod_id>View TV</ext_prod_id>");
		result.append("<expirationPeriod type=\"m\">" + escapeXml(expiration)  + "</expirationPeriod>");
		result.append("<al/>");
		result.append("</sc4subs>");
		result.append("</pl>");

		result.append("</subscribe>");
		result.append("</cmt>");
		return result.substring(0, result.length());
	}

	@Override
	public String reportingPayloadAnonymousSignOn(String did, String dType) {
		// Built by concatenation in a fixed order: device fields from android.os.Build, then
		// getAppVersion, then login info. The Build values and app version are inserted as read,
		// while did and dType go through escapeXml.
		String result  = "<cmt_anonymSignOn><device_type_info>";
		result += "<manufacturer>" + Build.MANUFACTURER + "</manufacturer>";
		result += "<model>" + Build.MODEL + "</model>";
		result += "<release_version>" + Build.VERSION.RELEASE + "</release_version>"; //The user-visible version string. E.g., "1.0" or "3.4b5"
		result += "<build_version>" + Build.VERSION.INCREMENTAL + "</build_version>";//The internal value used by the underlying source control to represent this build. E.g., a perforce changelist number or a git hash.
		result += "<product>" + Build.PRODUCT + "</product>";
		result += "<id>" + Build.ID + "</id>";
		result += "<device_HW>" + Build.DEVICE + "</device_HW>";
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
	 * this class is used to encapsulate all possible actions of the SDK,
	 * accessed as Mobilyv2Interface.Actions.ACTION_key
	 */
	public static class Actions {
		public static String ACTION_KEY = "action_type";
		/**
		 * Top-level codes use 0 to 7, and the EPG-specific codes 701 to 706 use a range of their
		 * own.
		 */
		public static int ACTION_START_MVIEW = 0;
		public static int ACTION_OPEN_EPG = 7;
		public static int ACTION_EPG_NEXT_CHANNEL = 701;
		public static int ACTION_EPG_PREVIOUS_CHANNEL = 702;
		public static int ACTION_EPG_NEXT_CHANNEL_PG = 703;
		public static int ACTION_EPG_PREVIOUS_CHANNEL_PG = 704;
		public static int ACTION_EPG_INFO = 705;
		public static int ACTION_EPG_FAVORITES = 706;

		public static int ACTION_OPEN_REPLAY = 1;
		public static int ACTION_OPEN_MOVIES = 2;
		public static int ACTION_OPEN_SHOWS = 3;
		public static int ACTION_OPEN_INFINITY = 4;
		public static int ACTION_OPEN_SETTINGS = 5;
		/**
		 * Holds the same value, 5, as ACTION_OPEN_SETTINGS, so the two compare equal as ints.
		 */
		public static int ACTION_OPEN_WATCHLIST = 5;
		public static int ACTION_SUBTITLES = 6;
	}

	/**
	 * this class is used to encapsulate all PersistentDataController Strings key for this class
	 */
	public static class PersistentDataControllerIds {
		/**
		 * Each string is the key under which PersistentDataController stores one object.
		 */
		public static String PERSISTENT_SC_LIST_DATA = "MOBILY_SC_LIST";


		public static String PERSISTENT_LOGIN_DATA = "MOBILY_LOGIN_DATA";
		/**
		 * clearPersistentStore does not clear this key, and it leaves PERSISTENT_IS_FIRST_START
		 * and PERSISTENT_GCM_NEWS_LIST in place as well.
		 */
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
		 * Writes null under twelve of the fifteen keys above, and the sub-login, first-start and
		 * news-list entries keep their values. Unlike clearPersistentSession, it does not call
		 * clearProfile.
		 */
		public static void clearPersistentStore (Context context){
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
		}
	}

}
