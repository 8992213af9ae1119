/*
 * Builds request URLs for one backend call, chosen by an integer key, by joining a base link, an
 * endpoint path and a query string of URL-encoded values. A constructor calls setup, which picks a
 * Config of paths and key lists based on which interface the ServiceManager implements.
 * setUrlParams then uses the key to store the path and the ordered list of query keys for that
 * call. getUrlString or getPostUrlString later looks up each key's value in a Hashtable and builds
 * the final string. Because values are read only at that point, changes made to the table after
 * construction still reach the URL.
 */
package com.siemens.playoutsdk.managers;

import com.siemens.playoutsdk.DemoHdmiStickInterface;
import com.siemens.playoutsdk.DittoInterface;
import com.siemens.playoutsdk.HdmiStickProductInterface;
import com.siemens.playoutsdk.MobilyInterface;
import com.siemens.playoutsdk.Mobilyv2Interface;
import com.siemens.playoutsdk.ProductInterface;
import com.siemens.playoutsdk.SrtlInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Each instance is bound to a single call: the key chosen at construction fixes path,
 * mandatoryParams and usually link for the object's whole life, and only the params values can
 * still change afterwards.
 */
public class URLCreator {

	/**
	 * Reads values from the manager's own params table. The table is assigned by reference, so
	 * later changes to it also show up in the URL. searchSolrParams stays null here, so passing
	 * URL_KEY_SEARCH to this constructor makes createSearchMandatoryParams throw
	 * IllegalArgumentException. The optionalParams argument is not passed on to setup.
	 */
	public URLCreator(int key, ServiceManager manager, String[] optionalParams) {
		setup(key, manager);
		params = this.manager.params;
	}

	/**
	 * Same as the constructor above, except values come from the caller's params table instead of
	 * the manager's. URL_KEY_SEARCH still throws here because searchSolrParams is never set.
	 */
	public URLCreator(int key, ServiceManager manager, String[] optionalParams, Hashtable<String, String> params) {
		setup(key, manager);
		this.params = params;
	}

	/**
	 * searchSolrParams must be assigned before setup runs. setup reaches setUrlParams, and for
	 * URL_KEY_SEARCH that calls createSearchMandatoryParams, which reads this field and throws if
	 * it is still null.
	 */
	public URLCreator(int key, String[] searchSolrParams, ServiceManager serviceManager) {
		this.searchSolrParams = searchSolrParams;
		setup(key, serviceManager);
		this.params = this.manager.params;
	}

	/**
	 * Takes extra search keys and a caller-supplied value table. searchSolrParams is set before
	 * setup for the same ordering reason as the constructor above.
	 */
	public URLCreator(int key, String[] searchSolrParams, ServiceManager manager, Hashtable<String, String> params) {
		this.searchSolrParams = searchSolrParams;
		setup(key, manager);
		this.params = params;
	}

	/**
	 * Delegates to the (int, ServiceManager, String[]) constructor with an empty array, so values
	 * again come from the manager's params table.
	 */
	public URLCreator(int key, ServiceManager serviceManager) {
		this(key, serviceManager, new String[] {});
	}

	/**
	 * The null array picks the (int, ServiceManager, String[], Hashtable) overload, so the given
	 * table becomes the value source.
	 */
	public URLCreator(int key, ServiceManager serviceManager, Hashtable<String, String> params) {
		this(key, serviceManager, null, params);
	}

	/**
	 * Shared initialisation for all constructors. It needs manager to be non-null, because getLink
	 * is called on it first.
	 */
	private void setup(int key, ServiceManager manager) {
		// The default base link is stored before setUrlParams runs, so the keys that swap in a
		// different link (the two swipe-if keys and NPS register) override this value and are not
		// overwritten by it.
		link = manager.getLink();
		this.manager = manager;

		// Each instance gets its own Config. Its field initialisers fill in default paths and key
		// lists, and the apply methods below then replace only the entries they name.
		config = new Config();

		// The first matching interface wins, so a manager that implements several of these gets
		// only the first one's overrides. A manager that matches none keeps every default. For a
		// MobilyInterface manager the result is also the defaults, because applyMobilyConfig
		// changes nothing.
		if (this.manager instanceof MobilyInterface) {
			config.applyMobilyConfig();
		}
		else if (this.manager instanceof ProductInterface) {
			config.applyProductConfig();
		}
		else if (this.manager instanceof DittoInterface) {
			config.applyDittoConfig();
		}
		else if (this.manager instanceof Mobilyv2Interface) {
			config.applyMobilyv2Config();
		}
		else if (this.manager instanceof SrtlInterface) {
			config.applySrtlConfig();
		}
		else if (this.manager instanceof DemoHdmiStickInterface) {
			config.applyDemoHdmiStickConfig();
		}
		else if (this.manager instanceof HdmiStickProductInterface) {
			config.applyHdmiStickProductConfig();
		}

		// Passing null means no optional keys are added: the query lists exactly the keys that the
		// switch picks.
		setUrlParams(key, null);
	}

	/**
	 * Looks up a value in whichever table the constructor stored. Returns null when the key is
	 * absent, and createQuery treats that as "leave this key out".
	 */
	public String getParam(String key) {
		return params.get(key);
	}

	// Possible values for the parameters
	public static final int URL_KEY_LOGIN = 1;
	/**
	 * Call keys used by the switch in setUrlParams. They are compile-time constants so they can be
	 * case labels, and their values have gaps and are not in order. Case labels must be distinct,
	 * so a new key reusing an existing value would not compile if it were also given a case.
	 * URL_KEY_CHANGE_PWD, URL_KEY_REQUEST_PWD, URL_KEY_SSO and URL_KEY_AUTO_PREVIEW have no case
	 * and fall to default.
	 */
	public static final int URL_KEY_REGISTER = 2;
	public static final int URL_KEY_APP_VERSION_SUPPORTED = 3;

	public static final int URL_KEY_CHANGE_PWD = 4;
	public static final int URL_KEY_CONFIRM_REGISTER = 8;
	public static final int URL_KEY_LOGOUT = 7;
	public static final int URL_KEY_UNREGISTER = 10;
	public static final int URL_KEY_HEARTBEAT = 11;
	public static final int URL_KEY_GET_ASSETS_SC = 12;
	public static final int URL_KEY_GET_EPG = 13;
	public static final int URL_KEY_GET_TOKEN = 14;
	public static final int URL_KEY_GET_EPG_DESCRIPTION = 15;
	public static final int URL_KEY_REQUEST_PWD = 18;
	public static final int URL_KEY_SSO = 19;
	public static final int URL_KEY_GET_VOD_DETAILS = 22;
	public static final int URL_KEY_SEARCH_ASSET = 24;
	public static final int URL_KEY_HEARTBEAT_EXT = 26;
	public static final int URL_KEY_GET_TOKEN_ALACART = 27;
	public static final int URL_KEY_GET_TOKEN_PACKAGE = 28;
	public static final int URL_KEY_GET_SCLIST = 29;
	public static final int URL_KEY_SWIPE = 30;
	public static final int URL_KEY_SWIPE_DEVICES = 31;
	public static final int URL_KEY_SWIPE_PAIR = 32;
	public static final int URL_KEY_GET_SOCIAL_FOR_ASSET = 33;
	public static final int URL_KEY_GET_SOCIAL_FOR_EPG_EVT = 34;
	public static final int URL_KEY_RATE_ASSET = 36;
	public static final int URL_KEY_ANONYMOUS_SIGN = 37;
	public static final int URL_KEY_LOGIN_DRM = 38;
	public static final int URL_KEY_SET_LANGUAGE = 39;
	public static final int URL_KEY_CREATE_BOOKMARK = 40;
	public static final int URL_KEY_CREATE_PLAYLIST = 41;
	public static final int URL_KEY_GET_PLAYLISTS = 42;
	public static final int URL_KEY_DELETE_PLAYLIST = 43;
	public static final int URL_KEY_GET_LINK = 44;
	public static final int URL_KEY_SEARCH = 45;
	public static final int URL_KEY_NOTIFY_EVENT = 46;
	public static final int URL_KEY_GET_SOCIAL_URL = 47;
	public static final int URL_KEY_SEND_SUBSCRIPTIONS = 48;
	public static final int URL_KEY_GET_PROFILE = 49;
	public static final int URL_KEY_UPDATE_PROFILE = 50;
	public static final int URL_KEY_UPDATE_PROFILE_RENAME = 51;
	public static final int URL_KEY_CHECK_PIN = 52;
	public static final int URL_KEY_ANONYMOUS_SIGN_DRM = 53;
	public static final int URL_KEY_DELETE_BOOKMARKS = 54;
	public static final int URL_KEY_GET_BOOKMARKS = 55;
	public static final int URL_KEY_ADD_DEVICE = 56;
	public static final int URL_KEY_AUTO_PREVIEW = 57;
	public static final int URL_KEY_LOGOUT_CLEAR = 58;
	public static final int URL_KEY_GET_CONTENTBAND = 59;
	public static final int URL_KEY_KINDA_REG_SETP1 = 60;
	public static final int URL_KEY_KINDA_PIN_LOGIN = 61;
	public static final int URL_KEY_RETRIEVE_PIN = 62;
	public static final int URL_KEY_UPDATE_PROFILE_NO_PIN = 63;
	public static final int URL_KEY_UPDATE_SUBSCRIPTIONS = 64;
	public static final int URL_KEY_UPDATE_WALLET = 65;
	public static final int URL_KEY_ADD_CREDIT_CARD = 66;
	public static final int URL_KEY_GET_PACKAGE_ASSETS = 67;
	public static final int URL_KEY_CONFIRM_ORDER = 68;
	public static final int URL_KEY_GET_PERSON_DETAILS = 69;
	public static final int URL_KEY_GET_NOTIF_IDS = 70;
	public static final int URL_KEY_READ_NOTIFS = 71;
	public static final int URL_KEY_REMOVE_NOTIFS = 72;
	public static final int URL_KEY_SWIPE_IF = 73;
	public static final int URL_KEY_SWIPE_IF_UPDATE = 74;
	public static final int URL_KEY_RESET_PW = 75;
	public static final int URL_KEY_UPDATE_PROFILE_V2 = 76;
	public static final int URL_KEY_REMOVE_PROFILE_V2 = 77;
	public static final int URL_KEY_NPS_REGISTER = 78;
	public static final int URL_KEY_GET_PAYMENT_METHODS = 79;
	public static final int URL_KEY_GET_SUBSCRIPTIONS = 80;
	public static final int URL_KEY_REMOVE_ACCOUNT = 81;
	public static final int URL_KEY_REGISTER_SUBACCOUNT = 82;
	public static final int URL_KEY_RELOGIN = 83;
	public static final int URL_KEY_DELETE_PLAYLIST_V3 = 84;
	public static final int URL_KEY_RECOMMENDATION = 85;
	public static final int URL_KEY_DEVICE_LOGIN = 86;
	public static final int URL_KEY_LOGIN_DRM_V4 = 87;
	public static final int URL_KEY_LOGIN_V4 = 88;
	public static final int URL_KEY_REGISTER_V3 = 89;

	// Query parameters
	public static String D_ID = "d_id";
	/**
	 * Query key names as they appear on the wire. They are public, static and not final, and
	 * Config's arrays copy their current values when a Config is built. Reassigning one of them
	 * therefore affects only URLCreators constructed afterwards.
	 */
	public static String D_TYPE = "d_type";
	public static String LANG = "lang";
	public static String M_TYPE = "m_type";
	public static String MA_VER = "ma_ver";
	public static String MI_VER = "mi_ver";
	public static String R_VER = "r_ver";
	public static String C_VER = "c_ver";
	public static String PW = "pw";
	public static String D_PW = "d_pw";
	public static String S_ID = "s_id";
	public static String U_ID = "u_id";
	public static String O_PW = "o_pw";
	public static String N_PW = "n_pw";
	public static String SC = "sc";
	public static String TIME = "time";
	public static String SCL_VER = "scl_ver";
	public static String FILTERS = "filters";
	public static String MSISDN = "msisdn";
	public static String M_ID = "m_id";
	public static String OS_ID = "os_id";
	public static String SC_ID = "sc_id";
	public static String AL_VER = "al_ver";
	public static String ASS_ID = "ass_id";
	public static String A_ID= "a_id";
	public static String MODE = "mode";
	public static String CHNS = "chns";
	public static String LAST_UPDATE = "last_update";
	public static String DATE = "date";
	public static String EPG_EVENT_ID = "epg_event_id";
	public static String W_ID = "location_id";
	public static String IS_FULL= "full";
	public static String MAX= "max";
	public static String P_VERS = "p_vers";
	public static String FROM = "from";
	public static String TO = "to";
	public static String AL_ID = "al_id";
	public static String ALC_ID = "alc_id";
	public static String P_ID = "p_id";
	public static String ACTION = "action";
	public static String POS = "pos";
	public static String FILE = "filename";
	public static String PATH = "contentPath";
	public static String TARGET_ID = "receiver_d_id";
	public static String ASSET_ID = "asset_id";
	public static String SWIPE_TYPE = "swipe_type";
	public static String FEED_ID = "feed_id";
	public static String RATING = "rating";
	public static String NO_DATA = "no_data";
	public static String PL_ID = "pl_id";
	public static String TITLE_ID = "title_id";
	public static String LINK_ID = "link_ID";
	public static String ASSET_TYPE = "asset_type";
	public static String ASSET_LANG = "asset_lang";
	public static String ASSET_SUB = "asset_sub";
	public static String ASSET_SUB_HI = "asset_sub_hi";
	public static String PIN = "pin";
	public static String TIMESHIFT = "time_shift";
	public static String UNREGISTER_TYPE = "unregister_type";
	public static String EXT_PROD_ID = "ext_prod_id";
	public static String EXT_ASS_ID = "ext_ass_id";
	public static String EXT_PAY_UID = "ext_pay_uid";
	public static String AMOUNT = "amount";
	public static String PKG_INFO = "pkg_info";
	public static String ITEM = "item";
	public static String PERSON_ID = "person_id";
	public static String D_DISP_NAME = "d_disp_name";
	public static String AUTO_PREVIEW = "auto-preview";
	public static String MEDIA_ACCESS = "mediaAccess";
	public static String DRM = "drm";
	public static String V_D_ID = "v_d_id";
	public static String OMI_TYPE = "OMI_type";
	public static String CL_D_ID = "cl_d_id";
	public static String CB_ID = "cb_id";
	public static String CO_ORDER_ID = "order_id";
	public static String CO_PAY_STATE = "payState";
	public static String CO_COMMENT = "comment";
	public static String CO_PAY_TYPE = "payType";
	public static String CO_PAY_GW = "payGW";
	public static String D_PLATFORM_VERSION = "d_platform_version";
	public static String D_SOFTWARE_VERSION = "d_software_version";
	public static String D_NAME = "d_name";
	public static String UD_ID = "ud_id";
	public static String REQ_HANDLER = "req_handler";
	public static String DEVICE_FILTER = "device_filter";
	public static String CHUNK = "chunk";
	public static String SUID = "suid";
	public static String USER_GROUP = "user_group";
	public static String RESET = "reset";
	public static String PROFILE_TYPE = "profile-type";
	public static String NPS_TOKEN = "nps_token";
	public static String NPS_FROM = "nps_from";
	public static String SWIPE_ID = "Id";
	public static String SWIPE_DISP_NAME = "DispName";
	/**
	 * Set from D_TYPE when the class is initialised, so it holds the same key string as D_TYPE. A
	 * later reassignment of D_TYPE does not carry over to it.
	 */
	public static String SWIPE_D_TYPE = D_TYPE;
	public static String SWIPE_STATE = "State";
	public static String SWIPE_CONTENT = "Content";
	public static String SWIPE_POS = "Pos";
	public static String SWIPE_ASSET_ID = "Assetid";
	public static String INITIAL_CALL = "initial-call";
	
	/**
	 * This single-character key is the last entry in both swipe-if key lists. Like any other key,
	 * it appears in the query only when params holds a non-empty value for it.
	 */
	public static String SWIPE_WEIRD_PARAM = "_";

	public String getUrlString() {

		StringBuffer search = new StringBuffer();
		search.append(link);
		// path is appended directly with no separator, so any slash between link and path must
		// already be part of one of them.
		if (path != null)
			search.append(path);
		// The query is rebuilt on every call rather than reused, so the current contents of params
		// are always what gets encoded. The result is also cached in the query field.
		query = createQuery();
		if (query != null)
			search.append("?").append(query);

		return search.toString();
	}

	/**
	 * Produces exactly the same string as getUrlString, including the query part.
	 */
	public String getPostUrlString() {
		StringBuffer search = new StringBuffer();
		search.append(link);
		if (path != null)
			search.append(path);
		query = createQuery();
		if (query != null)
			search.append("?").append(query);
		return search.toString();
	}

	/**
	 * Holds the endpoint path and ordered query key list for every call. Being an inner class, its
	 * initialisers read the outer static key strings when the Config is created in setup.
	 */
	private class Config {

		/**
		 * Empty, so a MobilyInterface manager gets every default path and key list.
		 */
		public void applyMobilyConfig() {

		}

		/**
		 * Moves login, channel-list, asset-details, token and assets-by-SC calls to older endpoint
		 * versions. For example, the token call becomes "v2/getToken.ashx" instead of the default
		 * "v4/getToken.ashx". Query key lists stay at their defaults.
		 */
		public void applyProductConfig() {
			URL_PATH_LOGIN = "m_v2/login.ashx";
			URL_PATH_GET_SCLIST = "v1/getSCList.ashx";
			URL_PATH_GET_VOD_DETAILS = "v2/getAssetDetails.ashx";
			URL_PATH_GET_TOKEN = "v2/getToken.ashx";
			URL_PATH_GET_ASSETS_SC = "v1/getAssetsSC.ashx";

		}

		/**
		 * Changes seven paths. The device-login path it sets equals the default
		 * "v4/deviceLogin.ashx", and the device-login key list it assigns has the same entries in
		 * the same order as the default.
		 */
		public void applyMobilyv2Config() {
			URL_PATH_LOGIN = "v4/login.ashx";
			URL_PATH_DEVICE_LOGIN = "v4/deviceLogin.ashx";
			URL_PATH_ANONYMOUS_SIGN = "v2/anonymSignon.ashx";
			URL_PATH_GET_SCLIST = "v3/getSCList.ashx";
			URL_PATH_SEARCH = "v2/search.ashx";
			URL_PATH_GET_PERSON_DETAILS = "v1/getPersonDetails.ashx";
			URL_PATH_UPDATE_PROFILE = "v3/updateProfile.ashx";
			URL_QUERY_PARAMS_DEVICE_LOGIN = new String[] { U_ID, D_PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, LANG, SWIPE_TYPE };
		}

		/**
		 * Besides newer paths for login, search, profile and playlists, it replaces two key lists.
		 * The reset-password query gains ITEM after U_ID.
		 */
		public void applySrtlConfig() {
			URL_PATH_LOGIN = "v4/login.ashx";
			URL_PATH_GET_SCLIST = "v3/getSCList.ashx";
			URL_PATH_SEARCH = "v2/search.ashx";
			URL_PATH_UPDATE_PROFILE = "v3/updateProfile.ashx";
			URL_PATH_DELETE_PLAYLIST = "v3/deletePlaylist.ashx";
			URL_PATH_GET_PLAYLISTS = "v2/getPlaylists.ashx";
			URL_PATH_CREATE_PLAYLIST = "v2/createPlaylist.ashx";
			URL_PATH_RESET_PW = "v3/resetPW.ashx";
			
			URL_QUERY_PARAMS_RESET_PW = new String[] { U_ID, ITEM };
			// This login query leaves out U_ID, PW, D_ID and D_TYPE, so none of those values are
			// put in the login URL even when present in params.
			URL_QUERY_PARAMS_LOGIN = new String[] { R_VER, C_VER, M_TYPE, OS_ID, LANG, SWIPE_TYPE };

		}

		/**
		 * Only the subscription-update and order-confirmation paths change, to names with no
		 * version folder in front. Everything else stays at its default.
		 */
		public void applyDittoConfig() {
			URL_PATH_UPDATE_SUBSCRIPTIONS = "updateSubscription.ashx";
			URL_PATH_CONFIRM_ORDER = "confirmOrder.ashx";
		}

		/**
		 * Uses the older login, asset-details and token paths, and trims their key lists.
		 */
		public void applyDemoHdmiStickConfig() {
			URL_PATH_LOGIN = "m_v2/login.ashx";
			URL_PATH_GET_VOD_DETAILS = "v2/getAssetDetails.ashx";
			URL_PATH_GET_TOKEN = "v2/getToken.ashx";
			// Compared with the defaults, login drops LANG and SWIPE_TYPE, the token query keeps
			// only S_ID, ASS_ID and SC_ID, and asset details drops LANG.
			URL_QUERY_PARAMS_LOGIN = new String[] { U_ID, PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID };
			URL_QUERY_GET_TOKEN = new String[] { S_ID, ASS_ID, SC_ID };
			URL_QUERY_GET_VOD_DETAILS = new String[] { S_ID, SC_ID, P_VERS, A_ID };
		}

		/**
		 * Assigns the same seven paths and device-login list as applyMobilyv2Config, except that
		 * login is "m_v4/login.ashx". That value and the device-login entries equal the defaults.
		 */
		public void applyHdmiStickProductConfig() {
			URL_PATH_LOGIN = "m_v4/login.ashx";
			URL_PATH_DEVICE_LOGIN = "v4/deviceLogin.ashx";
			URL_PATH_ANONYMOUS_SIGN = "v2/anonymSignon.ashx";
			URL_PATH_GET_SCLIST = "v3/getSCList.ashx";
			URL_PATH_SEARCH = "v2/search.ashx";
			URL_PATH_GET_PERSON_DETAILS = "v1/getPersonDetails.ashx";
			URL_PATH_UPDATE_PROFILE = "v3/updateProfile.ashx";
			URL_QUERY_PARAMS_DEVICE_LOGIN = new String[] { U_ID, D_PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, LANG, SWIPE_TYPE };
		}

		/**
		 * Default endpoint paths, relative to link. Several call keys share one path and differ
		 * only in their key list; for example, every login variant in setUrlParams uses
		 * URL_PATH_LOGIN.
		 */
		public String URL_PATH_LOGIN = "m_v4/login.ashx";
		public String URL_PATH_DEVICE_LOGIN = "v4/deviceLogin.ashx";
		public String URL_PATH_RELOGIN = "v1/reLogin.ashx";
		public String URL_PATH_GET_SCLIST = "v2/getSCList.ashx";
		public String URL_PATH_ANONYMOUS_SIGN = "v1/anonymSignon.ashx";
		public String URL_PATH_REGISTER = "v1/register.ashx";
		public String URL_PATH_REGISTER_V3 = "v3/register.ashx";
		public String URL_PATH_CONFIRM_REGISTER = "v1/confirmRegister.ashx";
		public String URL_PATH_APP_VER_SUPP = "v1/isVersionSupported.ashx";
		public String URL_PATH_HEARTBEAT = "v1/heartbeat.ashx";
		public String URL_PATH_GET_VOD_DETAILS = "v4/getAssetDetails.ashx";
		public String URL_PATH_GET_PERSON_DETAILS = "v2/getPersonDetails.ashx";
		public String URL_PATH_SEARCH_ASSET = "v1/searchAsset.ashx";
		public String URL_PATH_LOGOUT = "v1/logout.ashx";
		public String URL_PATH_UNREGISTER = "v2/unregisterDevice.ashx";
		public String URL_PATH_GET_TOKEN = "v4/getToken.ashx";
		public String URL_PATH_GET_ASSETS_SC= "v3/getAssetsSC.ashx";
		public String URL_PATH_GET_EPG = "v1/getEpg.ashx";
		public String URL_PATH_GET_EPG_DESCRIPTION = "v1/getEpgDescription.ashx";
		public String URL_PATH_SOCIAL = "v1/social.ashx";
		public String URL_PATH_RATE_ASSET = "v1/rateAsset.ashx";
		public String URL_PATH_SET_LANGUAGE = "v1/setLanguage.ashx";
		public String URL_PATH_CREATE_BOOKMARK = "v1/createBookmark.ashx";
		public String URL_PATH_DELETE_BOOKMARKS = "v1/deleteBookmarks.ashx";
		public String URL_PATH_GET_BOOKMARKS = "v1/getBookmarks.ashx";
		public String URL_PATH_CREATE_PLAYLIST = "v1/createPlaylist.ashx";
		public String URL_PATH_GET_PLAYLISTS = "v1/getPlaylists.ashx";
		public String URL_PATH_DELETE_PLAYLIST = "v1/deletePlaylist.ashx";
		public String URL_PATH_SEARCH = "m_v1/search.ashx";
		public String URL_PATH_GET_LINK = "v1/getLink.ashx";
		public String URL_PATH_NOTIFY_EVENT = "v1/notifyEvent.ashx";
		public String URL_PATH_GET_SOCIAL_URL = "v1/getSocialUrl.ashx";
		public String URL_PATH_SEND_SUBSCRIPTIONS = "m_v1/syncSubscription.ashx";
		public String URL_PATH_GET_PROFILE = "v2/getProfile.ashx";
		public String URL_PATH_UPDATE_PROFILE = "m_v3/updateProfile.ashx";
		public String URL_PATH_REMOVE_PROFILE_V2 = "v1/removeProfile.ashx";
		public String URL_PATH_GET_PAYMENT_METHODS = "v1/getPaymentMethods.ashx";
		public String URL_PATH_GET_SUBSCRIPTIONS = "v1/getSubscriptions.ashx";
		public String URL_PATH_CHECK_PIN = "v1/checkPIN.ashx";
		public String URL_PATH_ADD_DEVICE = "m_v2/addDevice.ashx";
		public String URL_PATH_GET_CONTENTBAND = "v1/getContentBand.ashx";
		public String URL_PATH_RETRIEVE_PIN = "m_v1/requestPW.ashx";
		public String URL_PATH_RESET_PW = "v1/resetPW.ashx";
		public String URL_PATH_UPDATE_SUBSCRIPTIONS = "v3/updateSubscription.ashx";
		public String URL_PATH_UPDATE_WALLET = "v2/updateWallet.ashx";
		public String URL_PATH_ADD_CREDIT_CARD = "v1/setPaymentMethod.ashx";
		public String URL_PATH_GET_PACKAGE_ASSETS = "v1/getPackageAssets.ashx";
		public String URL_PATH_CONFIRM_ORDER = "v2/confirmOrder.ashx";
		public String URL_PATH_READ_NOTIFS = "v1/readNotifs.ashx";
		public String URL_PATH_REMOVE_NOTIFS = "v1/removeNotifs.ashx";
		public String URL_PATH_GET_NOTIF_IDS = "v1/getNotifIds.ashx";
		public String URL_PATH_SWIPE = "v1/mcsControl.ashx";
		public String URL_PATH_SWIPE_DEVICES = "v2/listDevices.ashx";
		public String URL_PATH_SWIPE_PAIR = "v1/pair.ashx";
		public String URL_PATH_SWIPE_IF_UPDATE = "mcsifupdate";
		public String URL_PATH_SWIPE_IF = "mcsif";
		public String URL_PATH_NPS_REGISTER = "v2/registerDevice";
		public String URL_PATH_REGISTER_SUBACCOUNT = "v1/registerSubAccount.ashx";
		public String URL_PATH_REMOVE_ACCOUNT = "v1/removeAccount.ashx";
		public String URL_PATH_GET_RECOMMENDATION = "v2/getRecommendation.ashx";

		/**
		 * Default query key lists. Array order is the order the pairs appear in the query string,
		 * and a key listed here is still left out whenever its value is null or empty.
		 */
		public String[] URL_QUERY_PARAMS_APP_VER_SUPP = new String[] { D_TYPE, MA_VER, MI_VER, LANG };
		public String[] URL_QUERY_SEARCH = new String[] { S_ID, REQ_HANDLER, M_TYPE, DEVICE_FILTER, LANG };
		public String[] URL_QUERY_NOTIFY_EVENT = new String[] { S_ID, LANG };
		/**
		 * The full login list, with credentials and device identity, used by URL_KEY_LOGIN.
		 * URL_PATH_LOGIN is shared with the DRM, v4 and the two kinda login variants, each of
		 * which has its own list below.
		 */
		public String[] URL_QUERY_PARAMS_LOGIN = new String[] { U_ID, PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, LANG, SWIPE_TYPE };
		public String[] URL_QUERY_PARAMS_LOGIN_V4 = new String[] { R_VER, C_VER, M_TYPE, LANG, SWIPE_TYPE };
		public String[] URL_QUERY_PARAMS_RELOGIN = new String[] { S_ID, SUID, PIN, INITIAL_CALL };
		public String[] URL_QUERY_PARAMS_LOGIN_DRM = new String[] { U_ID, PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, DRM, V_D_ID, OMI_TYPE, LANG, SWIPE_TYPE };
		public String[] URL_QUERY_PARAMS_LOGIN_DRM_V4 = new String[] { R_VER, C_VER, M_TYPE, DRM, V_D_ID, OMI_TYPE, LANG, SWIPE_TYPE };
		public String[] URL_QUERY_PARAMS_DEVICE_LOGIN = new String[] { U_ID, D_PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, LANG, SWIPE_TYPE };
		public String[] URL_QUERY_ANONYMOUS_SIGN = new String[] { D_ID, D_TYPE, M_TYPE, LANG, SWIPE_TYPE };
		public String[] URL_QUERY_ANONYMOUS_SIGN_DRM = new String[] { D_ID, D_TYPE, M_TYPE, LANG, DRM, V_D_ID, OMI_TYPE, SWIPE_TYPE };
		public String[] URL_QUERY_REGISTER = new String[] { D_ID, D_TYPE, LANG };
		public String[] URL_QUERY_CONFIRM_REGISTER = new String[] { U_ID, PW };
		public String[] URL_QUERY_GET_SCLIST = new String[] { S_ID, M_TYPE, SCL_VER, LANG, D_TYPE, FILTERS };
		public String[] URL_QUERY_LOGOUT = new String[] { S_ID, LANG };
		public String[] URL_QUERY_LOGOUT_CLEAR = new String[] { LANG };
		public String[] URL_QUERY_HEARTBEAT = new String[] { S_ID, LANG };
		public String[] URL_QUERY_HEARTBEAT_EXT = new String[] { S_ID, ASS_ID, LANG };
		public String[] URL_QUERY_GET_LINK = new String[] { D_TYPE, LINK_ID, LANG };
		public String[] URL_QUERY_SWIPE_DEVICES = new String[] { S_ID, LANG };
		public String[] URL_QUERY_UNREGISTER = new String[] { S_ID, UD_ID, LANG };
		public String[] URL_QUERY_SEND_SUBSCRIPTIONS = new String[] { S_ID, PW, LANG };
		public String[] URL_QUERY_GET_PROFILE = new String[] { S_ID, CHUNK, SUID, LANG };
		public String[] URL_QUERY_UPDATE_PROFILE = new String[] { S_ID, PIN, LANG };
		public String[] URL_QUERY_UPDATE_PROFILE_V2 = new String[] { S_ID, SUID, RESET, PROFILE_TYPE, LANG };
		public String[] URL_QUERY_REMOVE_PROFILE_V2 = new String[] { S_ID, PW, M_TYPE, LANG };
		public String[] URL_QUERY_UPDATE_PROFILE_RENAME = new String[] { S_ID, LANG };
		public String[] URL_QUERY_CHECK_PIN = new String[] { S_ID, PIN, LANG };
		public String[] URL_QUERY_ADD_DEVICE = new String[] { S_ID, LANG };
		public String[] URL_QUERY_GET_PAYMENT_METHODS = new String[] { S_ID };
		public String[] URL_QUERY_GET_SUBSCRIPTIONS = new String[] { S_ID };
		public String[] URL_QUERY_GET_TOKEN = new String[] { S_ID, ASS_ID, SC_ID, MEDIA_ACCESS, TIMESHIFT, PIN, AUTO_PREVIEW, LANG };
		public String[] URL_QUERY_GET_ASSETS_SC = new String[] { S_ID, SC_ID, AL_VER, LANG };
		public String[] URL_QUERY_GET_EPG = new String[] { S_ID, MODE, CHNS, LAST_UPDATE, DATE, LANG };
		public String[] URL_QUERY_GET_EPG_DESCRIPTION = new String[] { S_ID, EPG_EVENT_ID, LANG };
		public String[] URL_QUERY_GET_VOD_DETAILS = new String[] { S_ID, SC_ID, P_VERS, A_ID, LANG };
		public String[] URL_QUERY_GET_PERSON_DETAILS = new String[] { S_ID, PERSON_ID, LANG };
		public String[] URL_QUERY_SEARCH_ASSET = new String[] { S_ID, SC_ID, LANG };
		public String[] URL_QUERY_GET_TOKEN_ALACART = new String[] { S_ID, SC_ID, ASS_ID, PW, ALC_ID, EXT_ASS_ID, EXT_PROD_ID, AMOUNT, PIN, AUTO_PREVIEW, LANG };
		public String[] URL_QUERY_GET_TOKEN_PACKAGE = new String[] { S_ID, SC_ID, ASS_ID, PW, P_ID, PIN, AUTO_PREVIEW, LANG };
		public String[] URL_QUERY_CREATE_BOOKMARK = new String[] { S_ID, M_TYPE, LANG };
		public String[] URL_QUERY_DELETE_BOOKMARKS = new String[] { S_ID, M_TYPE, LANG };
		public String[] URL_QUERY_GET_BOOKMARKS = new String[] { S_ID, ASSET_ID, LANG };
		public String[] URL_QUERY_CREATE_PLAYLIST = new String[] { S_ID, M_TYPE, LANG };
		public String[] URL_QUERY_GET_PLAYLISTS = new String[] { S_ID, M_TYPE, NO_DATA, LANG };
		public String[] URL_QUERY_DELETE_PLAYLIST = new String[] { S_ID, M_TYPE, PL_ID, TITLE_ID, LANG };
		public String[] URL_QUERY_DELETE_PLAYLIST_V3 = new String[] { S_ID, PL_ID, LANG };

		/**
		 * The swipe list is the longest default. Only the entries with values in params are
		 * emitted, so one list serves actions that need only some of these keys.
		 */
		public String[] URL_QUERY_SWIPE = new String[] { S_ID, TARGET_ID, ACTION, POS, FILE, PATH, ASSET_ID, ASSET_TYPE, ASSET_LANG, ASSET_SUB, ASSET_SUB_HI, LANG };
		public String[] URL_QUERY_SWIPE_PAIR = new String[] { S_ID, PIN, M_TYPE, LANG };
		public String[] URL_QUERY_SWIPE_IF_UPDATE = new String[] { SWIPE_ID, SWIPE_DISP_NAME, SWIPE_D_TYPE, SWIPE_STATE, SWIPE_CONTENT, SWIPE_POS, SWIPE_ASSET_ID, SWIPE_WEIRD_PARAM };
		public String[] URL_QUERY_SWIPE_IF = new String[] { SWIPE_ID, SWIPE_WEIRD_PARAM };
		public String[] URL_QUERY_SOCIAL_FOR_ASSET = new String[] { S_ID, A_ID, LANG };
		public String[] URL_QUERY_SOCIAL_FOR_EPG_EVT = new String[] { S_ID, EPG_EVENT_ID, LANG };
		public String[] URL_QUERY_RATE_ASSET = new String[] { S_ID, ASS_ID, RATING, M_TYPE, LANG };
		public String[] URL_QUERY_SET_LANGUAGE = new String[] { S_ID, LANG, M_TYPE };
		public String[] URL_QUERY_UPDATE_PROFILE_NO_PIN = new String[] { S_ID, LANG };
		public String[] URL_QUERY_GET_SOCIAL_URL = new String[] { S_ID, A_ID, LANG };
		public String[] URL_QUERY_GET_CONTENTBAND = new String[] { S_ID, CB_ID, FROM, TO, LANG };
		public String[] URL_QUERY_CONFIRM_ORDER = new String[] { S_ID, CO_ORDER_ID, CO_PAY_STATE, CO_COMMENT, CO_PAY_TYPE, CO_PAY_GW, LANG };
		public String[] URL_QUERY_PARAMS_KINDA_REG_STEP_1 = new String[] { U_ID, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, DRM, V_D_ID, OMI_TYPE, LANG };
		public String[] URL_QUERY_PARAMS_KINDA_PIN_LOGIN = new String[] { U_ID, PW, D_ID, D_TYPE, R_VER, C_VER, M_TYPE, OS_ID, DRM, V_D_ID, OMI_TYPE, LANG };
		public String[] URL_QUERY_PARAMS_RETRIEVE_PIN = new String[] { U_ID, M_TYPE, LANG };
		public String[] URL_QUERY_PARAMS_RESET_PW = new String[] { U_ID };
		public String[] URL_QUERY_UPDATE_SUBSCRIPTIONS = new String[] { S_ID, PW, LANG };
		public String[] URL_QUERY_UPDATE_WALLET = new String[] { S_ID, LANG };
		public String[] URL_QUERY_ADD_CREDIT_CARD = new String[] { S_ID, LANG };
		public String[] URL_QUERY_GET_PACKAGE_ASSETS = new String[] { S_ID, P_ID, AL_VER, FROM, TO, PKG_INFO, LANG };
		public String[] URL_QUERY_READ_NOTIFS = new String[] { NPS_TOKEN, LANG };
		public String[] URL_QUERY_REMOVE_NOTIFS = new String[] { NPS_TOKEN, LANG };
		public String[] URL_QUERY_GET_NOTIF_IDS = new String[] { NPS_TOKEN, LANG };
		/**
		 * Empty, so the NPS register URL never has a query string: createQuery returns null and
		 * getUrlString appends no "?".
		 */
		public String[] URL_QUERY_NPS_REGISTER = new String[] {};
		public String[] URL_QUERY_REGISTER_SUBACCOUNT = new String[] { S_ID };
		public String[] URL_QUERY_REMOVE_ACCOUNT = new String[] { S_ID, U_ID, SUID, PW };
		public String[] URL_QUERY_RECOMMENDATION = new String[] { S_ID };

	}

	/**
	 * Ordered keys whose values make up the query. It stays null for keys that reach default, and
	 * then createQuery returns null.
	 */
	private String[] mandatoryParams = null;
	/**
	 * Extra keys appended after the fixed search keys for URL_KEY_SEARCH only. Constructors that
	 * take no such array leave it null.
	 */
	private String[] searchSolrParams = null;

	/**
	 * Base URL taken from the manager in setup. Three keys replace it in setUrlParams with the
	 * manager's MCS or NPS link.
	 */
	private String link;
	private Config config;
	/**
	 * Endpoint path relative to link. It stays null for keys the switch does not handle.
	 */
	private String path;
	/**
	 * Holds the last query built by createQuery and is overwritten on each URL request.
	 */
	private String query;
	/**
	 * Source of values for the keys in mandatoryParams. It must be non-null before a URL is
	 * requested, because getParam calls get on it.
	 */
	private Hashtable<String, String> params;
	private ServiceManager manager;

	/**
	 * Chooses mandatoryParams and path from config for the given key. It runs once, from setup,
	 * after the Config overrides are applied, so the chosen arrays and strings reflect the manager
	 * type.
	 */
	private void setUrlParams(int key, String[] optionalParams) {

		// Each case assigns references to Config's own arrays, without copying them. For example,
		// URL_KEY_LOGOUT_CLEAR reuses the logout path but sends only LANG, while URL_KEY_LOGOUT
		// sends S_ID and LANG.
		switch (key) {
		case URL_KEY_LOGIN:
			mandatoryParams = config.URL_QUERY_PARAMS_LOGIN;
			path = config.URL_PATH_LOGIN;
			break;
		case URL_KEY_REGISTER:
			mandatoryParams = config.URL_QUERY_REGISTER;
			path = config.URL_PATH_REGISTER;
			break;
		case URL_KEY_APP_VERSION_SUPPORTED:
			mandatoryParams = config.URL_QUERY_PARAMS_APP_VER_SUPP;
			path = config.URL_PATH_APP_VER_SUPP;
			break;
		case URL_KEY_LOGOUT:
			mandatoryParams = config.URL_QUERY_LOGOUT;
			path = config.URL_PATH_LOGOUT;
			break;
		case URL_KEY_LOGOUT_CLEAR:
			mandatoryParams = config.URL_QUERY_LOGOUT_CLEAR;
			path = config.URL_PATH_LOGOUT;
			break;
		case URL_KEY_RECOMMENDATION:
			mandatoryParams = config.URL_QUERY_RECOMMENDATION;
			path = config.URL_PATH_GET_RECOMMENDATION;
			break;
		case URL_KEY_CONFIRM_REGISTER:
			mandatoryParams = config.URL_QUERY_CONFIRM_REGISTER;
			path = config.URL_PATH_CONFIRM_REGISTER;
			break;
		case URL_KEY_UNREGISTER:
			mandatoryParams = config.URL_QUERY_UNREGISTER;
			path = config.URL_PATH_UNREGISTER;
			break;
		case URL_KEY_HEARTBEAT:
			mandatoryParams = config.URL_QUERY_HEARTBEAT;
			path = config.URL_PATH_HEARTBEAT;
			break;
		// Same heartbeat path as URL_KEY_HEARTBEAT, with ASS_ID placed between S_ID and LANG.
		case URL_KEY_HEARTBEAT_EXT:
			mandatoryParams = config.URL_QUERY_HEARTBEAT_EXT;
			path = config.URL_PATH_HEARTBEAT;
			break;
		case URL_KEY_GET_SCLIST:
			mandatoryParams = config.URL_QUERY_GET_SCLIST;
			path = config.URL_PATH_GET_SCLIST;
			break;
		case URL_KEY_GET_ASSETS_SC:
			mandatoryParams = config.URL_QUERY_GET_ASSETS_SC;
			path = config.URL_PATH_GET_ASSETS_SC;
			break;
		case URL_KEY_GET_EPG:
			mandatoryParams = config.URL_QUERY_GET_EPG;
			path = config.URL_PATH_GET_EPG;
			break;
		case URL_KEY_GET_EPG_DESCRIPTION:
			mandatoryParams = config.URL_QUERY_GET_EPG_DESCRIPTION;
			path = config.URL_PATH_GET_EPG_DESCRIPTION;
			break;
		case URL_KEY_GET_TOKEN:
			mandatoryParams = config.URL_QUERY_GET_TOKEN;
			path = config.URL_PATH_GET_TOKEN;
			break;
		case URL_KEY_GET_VOD_DETAILS:
			mandatoryParams = config.URL_QUERY_GET_VOD_DETAILS;
			path = config.URL_PATH_GET_VOD_DETAILS;
			break;
		case URL_KEY_SEARCH_ASSET:
			mandatoryParams = config.URL_QUERY_SEARCH_ASSET;
			path = config.URL_PATH_SEARCH_ASSET;
			break;
		// Both token variants below reuse URL_PATH_GET_TOKEN and differ only in their key lists.
		case URL_KEY_GET_TOKEN_ALACART:
			mandatoryParams = config.URL_QUERY_GET_TOKEN_ALACART;
			path = config.URL_PATH_GET_TOKEN;
			break;
		case URL_KEY_GET_TOKEN_PACKAGE:
			mandatoryParams = config.URL_QUERY_GET_TOKEN_PACKAGE;
			path = config.URL_PATH_GET_TOKEN;
			break;
		case URL_KEY_SWIPE:
			mandatoryParams = config.URL_QUERY_SWIPE;
			path = config.URL_PATH_SWIPE;
			break;
		case URL_KEY_SWIPE_DEVICES:
			mandatoryParams = config.URL_QUERY_SWIPE_DEVICES;
			path = config.URL_PATH_SWIPE_DEVICES;
			break;
		case URL_KEY_SWIPE_PAIR:
			mandatoryParams = config.URL_QUERY_SWIPE_PAIR;
			path = config.URL_PATH_SWIPE_PAIR;
			break;
		// These two swipe-if keys build on the manager's MCS link instead of the default link.
		// Their paths, "mcsif" and "mcsifupdate", have no ".ashx" suffix.
		case URL_KEY_SWIPE_IF:
			link = manager.getLinkMcs();
			mandatoryParams = config.URL_QUERY_SWIPE_IF;
			path = config.URL_PATH_SWIPE_IF;
			break;
		case URL_KEY_SWIPE_IF_UPDATE:
			link = manager.getLinkMcs();
			mandatoryParams = config.URL_QUERY_SWIPE_IF_UPDATE;
			path = config.URL_PATH_SWIPE_IF_UPDATE;
			break;
		case URL_KEY_GET_SOCIAL_FOR_ASSET:
			mandatoryParams = config.URL_QUERY_SOCIAL_FOR_ASSET;
			path = config.URL_PATH_SOCIAL;
			break;
		case URL_KEY_GET_SOCIAL_FOR_EPG_EVT:
			mandatoryParams = config.URL_QUERY_SOCIAL_FOR_EPG_EVT;
			path = config.URL_PATH_SOCIAL;
			break;
		case URL_KEY_RATE_ASSET:
			mandatoryParams = config.URL_QUERY_RATE_ASSET;
			path = config.URL_PATH_RATE_ASSET;
			break;
		case URL_KEY_ANONYMOUS_SIGN:
			mandatoryParams = config.URL_QUERY_ANONYMOUS_SIGN;
			path = config.URL_PATH_ANONYMOUS_SIGN;
			break;
		case URL_KEY_LOGIN_DRM:
			mandatoryParams = config.URL_QUERY_PARAMS_LOGIN_DRM;
			path = config.URL_PATH_LOGIN;
			break;
		case URL_KEY_LOGIN_DRM_V4:
			mandatoryParams = config.URL_QUERY_PARAMS_LOGIN_DRM_V4;
			path = config.URL_PATH_LOGIN;
			break;
		case URL_KEY_SET_LANGUAGE:
			mandatoryParams = config.URL_QUERY_SET_LANGUAGE;
			path = config.URL_PATH_SET_LANGUAGE;
			break;
		case URL_KEY_CREATE_BOOKMARK:
			mandatoryParams = config.URL_QUERY_CREATE_BOOKMARK;
			path = config.URL_PATH_CREATE_BOOKMARK;
			break;
		case URL_KEY_CREATE_PLAYLIST:
			mandatoryParams = config.URL_QUERY_CREATE_PLAYLIST;
			path = config.URL_PATH_CREATE_PLAYLIST;
			break;
		case URL_KEY_GET_PLAYLISTS:
			mandatoryParams = config.URL_QUERY_GET_PLAYLISTS;
			path = config.URL_PATH_GET_PLAYLISTS;
			break;
		case URL_KEY_DELETE_PLAYLIST:
			mandatoryParams = config.URL_QUERY_DELETE_PLAYLIST;
			path = config.URL_PATH_DELETE_PLAYLIST;
			break;
		case URL_KEY_DELETE_PLAYLIST_V3:
			mandatoryParams = config.URL_QUERY_DELETE_PLAYLIST_V3;
			path = config.URL_PATH_DELETE_PLAYLIST;
			break;
		case URL_KEY_GET_LINK:
			mandatoryParams = config.URL_QUERY_GET_LINK;
			path = config.URL_PATH_GET_LINK;
			break;
		case URL_KEY_SEARCH:
			createSearchMandatoryParams();
			path = config.URL_PATH_SEARCH;
			break;
		case URL_KEY_NOTIFY_EVENT:
			mandatoryParams = config.URL_QUERY_NOTIFY_EVENT;
			path = config.URL_PATH_NOTIFY_EVENT;
			break;
		case URL_KEY_GET_SOCIAL_URL:
			mandatoryParams = config.URL_QUERY_GET_SOCIAL_URL;
			path = config.URL_PATH_GET_SOCIAL_URL;
			break;
		case URL_KEY_SEND_SUBSCRIPTIONS:
			mandatoryParams = config.URL_QUERY_SEND_SUBSCRIPTIONS;
			path = config.URL_PATH_SEND_SUBSCRIPTIONS;
			break;
		case URL_KEY_GET_PROFILE:
			mandatoryParams = config.URL_QUERY_GET_PROFILE;
			path = config.URL_PATH_GET_PROFILE;
			break;
		case URL_KEY_UPDATE_PROFILE:
			mandatoryParams = config.URL_QUERY_UPDATE_PROFILE;
			path = config.URL_PATH_UPDATE_PROFILE;
			break;
		case URL_KEY_UPDATE_PROFILE_V2:
			mandatoryParams = config.URL_QUERY_UPDATE_PROFILE_V2;
			path = config.URL_PATH_UPDATE_PROFILE;
			break;
		case URL_KEY_UPDATE_PROFILE_RENAME:
			mandatoryParams = config.URL_QUERY_UPDATE_PROFILE_RENAME;
			path = config.URL_PATH_UPDATE_PROFILE;
			break;
		case URL_KEY_REMOVE_PROFILE_V2:
			mandatoryParams = config.URL_QUERY_REMOVE_PROFILE_V2;
			path = config.URL_PATH_REMOVE_PROFILE_V2;
			break;
		case URL_KEY_CHECK_PIN:
			mandatoryParams = config.URL_QUERY_CHECK_PIN;
			path = config.URL_PATH_CHECK_PIN;
			break;
		case URL_KEY_ANONYMOUS_SIGN_DRM:
			mandatoryParams = config.URL_QUERY_ANONYMOUS_SIGN_DRM;
			path = config.URL_PATH_ANONYMOUS_SIGN;
			break;
		case URL_KEY_DELETE_BOOKMARKS:
			mandatoryParams = config.URL_QUERY_DELETE_BOOKMARKS;
			path = config.URL_PATH_DELETE_BOOKMARKS;
			break;
		case URL_KEY_GET_BOOKMARKS:
			mandatoryParams = config.URL_QUERY_GET_BOOKMARKS;
			path = config.URL_PATH_GET_BOOKMARKS;
			break;
		case URL_KEY_GET_PAYMENT_METHODS:
			mandatoryParams = config.URL_QUERY_GET_PAYMENT_METHODS;
			path = config.URL_PATH_GET_PAYMENT_METHODS;
			break;
		case URL_KEY_GET_SUBSCRIPTIONS:
			mandatoryParams = config.URL_QUERY_GET_SUBSCRIPTIONS;
			path = config.URL_PATH_GET_SUBSCRIPTIONS;
			break;
		case URL_KEY_ADD_DEVICE:
			mandatoryParams = config.URL_QUERY_ADD_DEVICE;
			path = config.URL_PATH_ADD_DEVICE;
			break;
		case URL_KEY_GET_CONTENTBAND:
			mandatoryParams = config.URL_QUERY_GET_CONTENTBAND;
			path = config.URL_PATH_GET_CONTENTBAND;
			break;
		case URL_KEY_KINDA_REG_SETP1:
			mandatoryParams = config.URL_QUERY_PARAMS_KINDA_REG_STEP_1;
			path = config.URL_PATH_LOGIN;
			break;
		case URL_KEY_KINDA_PIN_LOGIN:
			mandatoryParams = config.URL_QUERY_PARAMS_KINDA_PIN_LOGIN;
			path = config.URL_PATH_LOGIN;
			break;
		case URL_KEY_RETRIEVE_PIN:
			mandatoryParams = config.URL_QUERY_PARAMS_RETRIEVE_PIN;
			path = config.URL_PATH_RETRIEVE_PIN;
			break;
		case URL_KEY_RESET_PW:
			mandatoryParams = config.URL_QUERY_PARAMS_RESET_PW;
			path = config.URL_PATH_RESET_PW;
			break;
		case URL_KEY_UPDATE_PROFILE_NO_PIN:
			mandatoryParams = config.URL_QUERY_UPDATE_PROFILE_NO_PIN;
			path = config.URL_PATH_UPDATE_PROFILE;
			break;
		case URL_KEY_UPDATE_SUBSCRIPTIONS:
			mandatoryParams = config.URL_QUERY_UPDATE_SUBSCRIPTIONS;
			path = config.URL_PATH_UPDATE_SUBSCRIPTIONS;
			break;
		case URL_KEY_UPDATE_WALLET:
			mandatoryParams = config.URL_QUERY_UPDATE_WALLET;
			path = config.URL_PATH_UPDATE_WALLET;
			break;
		case URL_KEY_ADD_CREDIT_CARD:
			mandatoryParams = config.URL_QUERY_ADD_CREDIT_CARD;
			path = config.URL_PATH_ADD_CREDIT_CARD;
			break;
		case URL_KEY_GET_PACKAGE_ASSETS:
			mandatoryParams = config.URL_QUERY_GET_PACKAGE_ASSETS;
			path = config.URL_PATH_GET_PACKAGE_ASSETS;
			break;
		case URL_KEY_CONFIRM_ORDER:
			mandatoryParams = config.URL_QUERY_CONFIRM_ORDER;
			path = config.URL_PATH_CONFIRM_ORDER;
			break;
		case URL_KEY_GET_PERSON_DETAILS:
			mandatoryParams = config.URL_QUERY_GET_PERSON_DETAILS;
			path = config.URL_PATH_GET_PERSON_DETAILS;
			break;
		case URL_KEY_GET_NOTIF_IDS:
			mandatoryParams = config.URL_QUERY_GET_NOTIF_IDS;
			path = config.URL_PATH_GET_NOTIF_IDS;
			break;
		case URL_KEY_READ_NOTIFS:
			mandatoryParams = config.URL_QUERY_READ_NOTIFS;
			path = config.URL_PATH_READ_NOTIFS;
			break;
		case URL_KEY_REMOVE_NOTIFS:
			mandatoryParams = config.URL_QUERY_REMOVE_NOTIFS;
			path = config.URL_PATH_REMOVE_NOTIFS;
			break;
		// Builds on the manager's NPS link, with a path that has no ".ashx" suffix, and uses an
		// empty key list.
		case URL_KEY_NPS_REGISTER:
			link = manager.getLinkNPS();
			mandatoryParams = config.URL_QUERY_NPS_REGISTER;
			path = config.URL_PATH_NPS_REGISTER;
			break;
			
		case URL_KEY_REGISTER_SUBACCOUNT:
			mandatoryParams = config.URL_QUERY_REGISTER_SUBACCOUNT;
			path = config.URL_PATH_REGISTER_SUBACCOUNT;
			break;
			
		case URL_KEY_REMOVE_ACCOUNT:
			mandatoryParams = config.URL_QUERY_REMOVE_ACCOUNT;
			path = config.URL_PATH_REMOVE_ACCOUNT;
			break;
			
		case URL_KEY_RELOGIN:
			mandatoryParams = config.URL_QUERY_PARAMS_RELOGIN;
			path = config.URL_PATH_RELOGIN;
			break;
		case URL_KEY_DEVICE_LOGIN:
			mandatoryParams = config.URL_QUERY_PARAMS_DEVICE_LOGIN;
			path = config.URL_PATH_DEVICE_LOGIN;
			break;
		case URL_KEY_LOGIN_V4:
			mandatoryParams = config.URL_QUERY_PARAMS_LOGIN_V4;
			path = config.URL_PATH_LOGIN;
			break;
		// Uses the same key list as URL_KEY_REGISTER (D_ID, D_TYPE, LANG) but the separate v3
		// register path.
		case URL_KEY_REGISTER_V3:
			mandatoryParams = config.URL_QUERY_REGISTER;
			path = config.URL_PATH_REGISTER_V3;
			break;
		// An unknown key leaves mandatoryParams and path null, so getUrlString returns just the
		// link with no path and no query.
		default:
			break;
		}

		// Always false when called from setup, because setup passes null.
		if (optionalParams != null) {
			addOptionalParams(optionalParams);
		}
	}

	/**
	 * Fills mandatoryParams with the five search keys followed by the caller's extra keys. With
	 * searchSolrParams {"q","rows"} the result has seven entries in the order s_id, req_handler,
	 * m_type, device_filter, lang, q, rows.
	 */
	private void createSearchMandatoryParams() {

		// Checked before any array is built, so a constructor without search keys fails at
		// construction rather than when the URL is requested.
		if (searchSolrParams == null) {
			throw new IllegalArgumentException("searchSolrParams must be set when asking for search link");
		}

		// A new array is allocated, so Config's URL_QUERY_SEARCH and the caller's array are not
		// changed. A key that appears in both inputs is kept twice and would then be emitted twice
		// in the query.
		mandatoryParams = new String[config.URL_QUERY_SEARCH.length + searchSolrParams.length];

		System.arraycopy(config.URL_QUERY_SEARCH, 0, mandatoryParams, 0, config.URL_QUERY_SEARCH.length);
		System.arraycopy(searchSolrParams, 0, mandatoryParams, config.URL_QUERY_SEARCH.length, searchSolrParams.length);

	}

	/**
	 * Sizes an array as mandatoryParams.length + optionalParams.length and copies the mandatory
	 * keys first, then the optional ones. mandatoryParams must be non-null at this point.
	 */
	private void addOptionalParams(String[] optionalParams) {
		String[] tempArr = new String[mandatoryParams.length + optionalParams.length];

		System.arraycopy(mandatoryParams, 0, tempArr, 0, mandatoryParams.length);
		System.arraycopy(optionalParams, 0, tempArr, mandatoryParams.length, optionalParams.length);
	}

	/**
	 * Walks mandatoryParams in order and joins "key=value" pairs with "&". Keys with a null or
	 * empty value are skipped. For example, keys {s_id, lang} with s_id "a b" and lang missing
	 * give "s_id=a+b". Returns null instead of an empty string when no pair was added.
	 */
	private String createQuery() {
		String query = null;
		StringBuffer queryBuff = new StringBuffer();
		// A null mandatoryParams skips the loop entirely, leaving the buffer empty so the method
		// returns null.
		if (mandatoryParams != null)
			for (int i = 0; i < mandatoryParams.length; i++) {
				String key = mandatoryParams[i];
				String value = getParam(key);
				// Skipping empty values keeps unset keys out of the URL altogether, instead of
				// sending them as "key=".
				if (value == null || value.equals(""))
					continue;
				// The "&" is written only after the first pair, so the string has no leading or
				// trailing separator even when leading keys were skipped.
				if (queryBuff.length() > 0)
					queryBuff.append("&");

				if (value != null)
					try {
						// Only values are encoded, with UTF-8 form encoding, so a space becomes
						// "+" and "&" becomes "%26". Keys are written as they are.
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						// If encoding throws, the stack trace is printed and the unencoded value
						// is still appended.
						e.printStackTrace();
					}
				queryBuff.append(key).append("=").append(value);
			}

		// Turning an empty buffer into null lets getUrlString leave out the "?" entirely.
		if (queryBuff.length() > 0)
			query = queryBuff.toString();
		return query;
	}
}
