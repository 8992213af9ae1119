package com.siemens.playoutsdk.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.connection.parsers.CommonResponseDataParser;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.general.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds the server endpoints and the default query parameters shared by every request that
 * URLCreator builds from this instance. The fields are not synchronized, apart from params, which
 * is a Hashtable.
 */
public class ServiceManager {

	protected Hashtable<String, String> params;

	protected String SERVER_INTERFACE;
	protected String MCS_INTERFACE;
	protected String NPS_INTERFACE;

	protected String SERVER_ADDRESS;
	protected String MCS_ADDRESS;
	protected String NPS_ADDRESS;

	protected String WEBPORTAL_LINK;

	protected String DEFAULT_PROTOCOL;
	protected int DEFAULT_PORT;

	protected int MCS_PORT;
	protected int NPS_PORT;

	public static boolean isDebug = false;

	public static final String PACKAGES_MY_ID = "1100";
	public static final String PACKAGES_INFITY = "1300";

	public static String SERVICE_TYPE_VIDEO = "vod";
	public static String SERVICE_TYPE_SHOW = "show";
	public static String SERVICE_TYPE_SHOW_SEASON = "show_season";
	public static String SERVICE_TYPE_SHOW_DETAIL = "show_detail";
	public static String SERVICE_TYPE_EPG = "epg";
	public static String SERVICE_TYPE_LINK = "link";
	public static String SERVICE_TYPE_SIBLINK = "directSiblings";
	public static String SERVICE_TYPE_SWIPE = "swipe_settings";
	public static String SERVICE_TYPE_SETTINGS = "settings";
	public static String SERVICE_TYPE_BOOKMARK = "bookmark";
	public static String SERVICE_TYPE_REPLAY = "catchup";
	public static String SERVICE_TYPE_PARENT = "parent";
	public static String SERVICE_TYPE_PACKAGE = "package";
	public static String SERVICE_TYPE_MUSIC = "musicvod";
	public static String SERVICE_TYPE_PLAYS = "play";

	public static final String ELEMENT_GENERAL_URL_ID = "mp_gen_notif";
	public static final String ELEMENT_GENERAL_TITLE_ID = "mp_gen_notif/header_01";
	public static final String ELEMENT_GENERAL_TEXT_ID = "mp_gen_notif/text_01";
	public static final String ELEMENT_GENERAL_LEFT_B_ID = "mp_gen_notif/m_button_cancel";
	public static final String ELEMENT_GENERAL_RIGHT_B_ID = "mp_gen_notif/m_button_ok";
	public static final String ELEMENT_GENERAL_NO_B_ID = "mp_gen_notif/m_button_no";

	public static final String ELEMENT_UNI_URL_L_ID = "mp_gen_notif";
	public static final String ELEMENT_UNI_URL_R_ID = "mp_gen_notif";
	public static final String ELEMENT_UNI_TITLE_ID = "header_01";
	public static final String ELEMENT_UNI_TEXT_ID = "text_01";
	public static final String ELEMENT_UNI_LEFT_B_ID = "m_button_cancel";
	public static final String ELEMENT_UNI_RIGHT_B_ID = "m_button_ok";
	public static final String ELEMENT_UNI_NO_B_ID = "m_button_no";
	public static final String ELEMENT_UNI_RIGHT_B_ID_2 = "button_01";
	public static final String ELEMENT_UNI_RIGHT_B_ID_3 = "button_ok";



	//NOTIFY EVENTS
	public static String NOTIFY_EVENT_START = "start";
	public static String NOTIFY_EVENT_STOP = "stop";
	public static String NOTIFY_EVENT_PAUSE = "pause";
	public static String NOTIFY_EVENT_RESUME = "resume";
	public static String NOTIFY_EVENT_ERROR = "general_error";
	public static String NOTIFY_EVENT_PLAYER_STOP = "player_stopped";
	public static String NOTIFY_EVENT_SEEK = "seek";
	public static String NOTIFY_EVENT_WATCHING = "watching_threshold";

	public static final String OLD_ELEMENT_GENERAL_URL_L_ID = "uri_left";
	public static final String OLD_ELEMENT_GENERAL_URL_R_ID = "uri_right";
	public static final String OLD_ELEMENT_GENERAL_TITLE_ID = "header";
	public static final String OLD_ELEMENT_GENERAL_TEXT_ID = "text";
	public static final String OLD_ELEMENT_GENERAL_LEFT_B_ID = "button_left";
	public static final String OLD_ELEMENT_GENERAL_RIGHT_B_ID = "button_right";

	//OLD POP-UP ID:old pop-up ids
	public static final String OLD_POPUP_ID_GENERAL_NOTIFICATION = "general_notification";
	public static final String POPUP_ID_GENERAL_NOTIFICATION = "mp_gen_notif";

	/**
	 * Protected, so instances come only from subclasses or from this package. The defaults set
	 * here are the starting point that putParam and setCustomServer later overwrite.
	 */
	protected ServiceManager() {
		params = new Hashtable<String, String>();
		// Build.VERSION.RELEASE is trimmed so that stray whitespace does not end up in the URL
		// parameter.
		params.put(URLCreator.OS_ID, Build.VERSION.RELEASE.trim());
		params.put(URLCreator.SC, "true");
		params.put(URLCreator.TIME, "60");
		params.put(URLCreator.LANG, "en");
		params.put(URLCreator.M_TYPE, "xml");
		params.put(URLCreator.SCL_VER, "0");
		params.put("facebook_likes", "0");
		params.put(URLCreator.P_VERS,"ditto_1");		
	}

	/**
	 * 
	 * @param context
	 * @param device_type user device type
	 */
	public void setupFromContext(Context context, String device_type)
	{
		Logger.log("Service Manager", "Device type: " + device_type);

		putParam(URLCreator.D_TYPE, device_type);

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Stores versionCode under MI_VER. setCustomServer writes minor_version to the same
			// key, so whichever of the two runs last decides the value.
			putParam(URLCreator.MI_VER, "" + pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, MI_VER falls back to "0" so the parameter is never left
			// unset.
			putParam(URLCreator.MI_VER, "" + 0);
		}

	}

	/**
	 * Sets server relative parameters
	 * @param protocol http or https connection
	 * @param server_address server address
	 * @param port port on which server communicates
	 * @param interfac base interface on wich request will be sent
	 * @param major_version client major version
	 * @param minor_version client minor version
	 */

	public void setCustomServer(String protocol, String server_address, int port, String interfac, int major_version, int minor_version, String webportal_link)
	{

		this.setCustomServer(protocol, server_address, port, interfac, major_version, minor_version, webportal_link, "", 0);
	}

	public void setCustomServer(String protocol, String server_address, int port, String interfac, int major_version, int minor_version, String webportal_link, String mcsinterface, int mcsport)
	{


		this.setCustomServer(protocol, server_address, port, interfac, major_version, minor_version, webportal_link, mcsinterface, mcsport, "", "", 0);
	}
	/**
	 * MCS_ADDRESS always copies server_address; only the interface and port can differ for MCS.
	 * Calling this replaces every endpoint field together.
	 */
	public void setCustomServer(String protocol, String server_address, int port, String interfac, int major_version, int minor_version, String webportal_link, String mcs_interfac, int mcs_port, String nps_address, String nps_interfac, int nps_port)
	{
		WEBPORTAL_LINK = webportal_link;
		DEFAULT_PROTOCOL = protocol;
		SERVER_ADDRESS = server_address;
		MCS_ADDRESS = server_address;
		DEFAULT_PORT = port;
		SERVER_INTERFACE = interfac;
		MCS_INTERFACE = mcs_interfac;
		MCS_PORT = mcs_port;
		NPS_ADDRESS = nps_address;
		NPS_INTERFACE = nps_interfac;
		NPS_PORT = nps_port;
		params.put(URLCreator.MA_VER, "" + major_version);
		// Overwrites any MI_VER set earlier by setupFromContext.
		params.put(URLCreator.MI_VER, "" + minor_version);
	}

	public String getWebportalLink() {
		return WEBPORTAL_LINK;
	}

	public String getLink() {
		return DEFAULT_PROTOCOL + "://" + SERVER_ADDRESS + ":" + DEFAULT_PORT + "/" + SERVER_INTERFACE + "/";
	}

	public String getLinkMcs() {
		return DEFAULT_PROTOCOL + "://" + MCS_ADDRESS + ":" + MCS_PORT + "/" + MCS_INTERFACE + "/";
	}

	public String getLinkNPS() {
		return DEFAULT_PROTOCOL + "://" + NPS_ADDRESS + ":" + NPS_PORT + "/" + NPS_INTERFACE + "/";
	}


	/**
	 * @return Default params without modification
	 */
	public Hashtable<String, String> getParamClone() {
		// This is a shallow copy of the map, so changes to it do not affect the shared defaults.
		// The strings are immutable, so this is enough.
		return (Hashtable<String, String>) params.clone();
	}

	/**
	 * Get a parameter value for a given key
	 * @param key Parameter key
	 * @return The specified parameter value.
	 */
	public String getParam(String key) {
		return params.get(key);
	}

	/**
	 * Adds a new parameter or update an existing one
	 * @param key
	 * @param value
	 */
	public void putParam(String key, String value) {
		if (value != null)
			params.put(key, value);
		else
			params.remove(key);
	}

	/**
	 * Adds a new parameter or update an existing one to the specified list and the default list
	 * @param target_params List in which to add
	 * @param key
	 * @param value
	 */
	public void putParam(Hashtable<String, String> target_params, String key, String value) {
		if (value != null) {
			target_params.put(key, value);
			params.put(key, value);
		}
		else {
			target_params.remove(key);
			params.remove(key);
		}
	}	

	/**
	 * Tells if the service version is supported or not.
	 * @param context Context
	 * @param language Language for URL request
	 * @return An Arraylist of responses. Must be empty.
	 * @throws NetworkError Network error
	 * @throws InternalError
	 */
	public ArrayList<ResponseItem> isVersionSupported(Context context, String language) throws NetworkError, InternalError {
		// Changes the shared LANG default for every later request, not just this one.
		params.put(URLCreator.LANG, language);
		ParserResponse parser_response;

		// Service id 3 is passed to URLCreator to choose the endpoint. A failure arrives as a
		// NetworkError; the returned list holds whatever the parser produced.
		parser_response = Service.serviceGet(context, URLCreator.URL_KEY_APP_VERSION_SUPPORTED, new CommonResponseDataParser(), this);
		return parser_response.getResponses();
	}

	/**
	 * Send a notification to the server for a start event
	 * @param context Context
	 * @param stream Stream
	 * @return An Arraylist of responses. Must be empty.
	 * @throws CommonError Common error
	 */

	public ArrayList<ResponseItem> notifyEventStart(Context context, String stream) throws CommonError {
		return notifyEvent(context, createPostXMLNotifyEvent(NOTIFY_EVENT_START, stream, ""));
	}

	/**
	 * Send a notification to the server for a pause event
	 * @param context Context
	 * @return An Arraylist of responses. Must be empty.
	 * @throws CommonError Common error
	 */
	public ArrayList<ResponseItem> notifyEventPause(Context context, String stream) throws CommonError {
		return notifyEvent(context, createPostXMLNotifyEvent(NOTIFY_EVENT_PAUSE, stream, ""));
	}

	/**
	 * Send a notification to the server for a resume event
	 * @param context Context
	 * @param stream Stream
	 * @return An Arraylist of responses. Must be empty.
	 * @throws CommonError Common error
	 */
	public ArrayList<ResponseItem> notifyEventResume(Context context, String stream) throws CommonError {
		return notifyEvent(context, createPostXMLNotifyEvent(NOTIFY_EVENT_RESUME, stream, ""));
	}

	/**
	 * Send a notification to the server for a player stop event
	 * @param context Context
	 * @param stream Stream
	 * @return An Arraylist of responses. Must be empty.
	 * @throws CommonError Common error
	 */
	public ArrayList<ResponseItem> notifyEventPlayerStopped(Context context, String stream) throws CommonError {
		return notifyEvent(context, createPostXMLNotifyEvent(NOTIFY_EVENT_PLAYER_STOP, stream, ""));
	}

	/**
	 * Send a notification to the server for a player error <br>
	 * First event action is - general_error, carrying the error code as value <br>
	 * Second event action is - player_stopped
	 * @param context Context
	 * @param stream Stream
	 * @param errorCode Error code
	 * @return An Arraylist of responses. Must be empty.
	 * @throws CommonError Common error
	 */
	public ArrayList<ResponseItem> notifyEventError(Context context, String stream, String errorCode)
			throws CommonError
	{
		// Builds a two-event payload: first general_error carrying errorCode, then player_stopped
		// for the same stream with no value element.
		return notifyEvent(context, createPostXMLNotifyEvent(NOTIFY_EVENT_ERROR, NOTIFY_EVENT_PLAYER_STOP, stream, errorCode));
	}

	/**
	 *
	 * @param context Context
	 * @param event Notification type
	 * @param stream Stream
	 * @param value Notification value
	 * @return An Arraylist of responses. Must be empty.
	 * @throws CommonError Common error
	 */
	public ArrayList<ResponseItem> notifyEvent(Context context, String event, String stream, String value) throws CommonError {
		String postData = createPostXMLNotifyEvent(event, stream, value);
		// Service id 46 is the notify endpoint used by both notifyEvent overloads. The
		// NetworkError that servicePost declares is passed to callers under the wider CommonError
		// throws clause.
		ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_NOTIFY_EVENT, new CommonResponseDataParser(), postData, this);

		return parser_response.getResponses();
	}

	public ArrayList<ResponseItem> notifyEvent(Context context, String postData) throws CommonError {
		ParserResponse parser_response = Service.servicePost(context, URLCreator.URL_KEY_NOTIFY_EVENT, new CommonResponseDataParser(), postData, this);

		return parser_response.getResponses();
	}

	/**
	 * The values are inserted without XML escaping, so a stream id or value containing '<' or '&'
	 * produces malformed XML. Null values appear as the text "null".
	 */
	protected String createPostXMLNotifyEvent(String actionEvent, String streamID, String actionValue) {
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<events>");
		result.append("<event>");
		result.append("<action>"+actionEvent+"</action>");
		result.append("<value>"+actionValue+"</value>");
		result.append("<stream>"+streamID+"</stream>");
		result.append("</event>");
		result.append("</events>");
		result.append("</cmt>");

		// substring over the full length just returns the buffer contents as a String, the same
		// result as toString().
		return result.substring(0, result.length());

	}

	public String createPostXMLNotifyEvent(String actionEvent, String actionEventLoadingEnds, String streamID, String actionValue) {
		StringBuffer result = new StringBuffer("");

		result.append("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?>");
		result.append("<cmt>");
		result.append("<events>");
		result.append("<event>");
		result.append("<action>"+actionEvent+"</action>");
		result.append("<value>"+actionValue+"</value>");
		result.append("<stream>"+streamID+"</stream>");
		result.append("</event>");
		result.append("<event>");
		result.append("<action>"+actionEventLoadingEnds+"</action>");
		result.append("<stream>"+streamID+"</stream>");
		result.append("</event>");
		result.append("</events>");
		result.append("</cmt>");

		return result.substring(0, result.length());

	}
}
