package com.siemens.components.tools.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.siemens.components.tools.error.NetworkError;
import com.siemens.components.tools.general.Logger;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Builds HTTP connections after checking device connectivity; retry count and the mobile-data
 * switch are static, so they are shared by every caller.
 */
public class CustomConnectionFactory {

	/**
	 * Same text as NO_CONNECTION, so callers cannot tell the two failures apart by message.
	 */
	public static final String FORBIDDEN_MOBILE_CONNECTION = "Not connected";
	public static final String NO_CONNECTION = "Not connected";
	/**
	 * Only the POST path reads this flag; GET connections ignore it.
	 */
	private static boolean CONNECTION_IS_MOBILE_ALLOWED = true;
	
	public static void setMobilyDataAllowed(boolean isMobilyDataAllowed) {
		CONNECTION_IS_MOBILE_ALLOWED = isMobilyDataAllowed;
	}
	
	public static boolean getMobilyDataAllowed() {
		return CONNECTION_IS_MOBILE_ALLOWED;
	}
	
	public static class HttpHeaderObject {
		public String httpHeaderType = "";
		public String httpHeaderValue = "";
		
		public HttpHeaderObject () {}
		
		public HttpHeaderObject(String headerType, String headerValue) {
			httpHeaderType = headerType;
			httpHeaderValue = headerValue;
		}
	}
	
	/**
	 * Milliseconds, so 20000 is 20 seconds. Only applied as the connect timeout; reads have no
	 * timeout set here.
	 */
	public static final int CONNECTION_TIMEOUT = 20000;
	
	/**
	 * Not referenced by any method in this class.
	 */
	public static final int CONNECTION_OPEN_TIMELIMIT = 10000;
	
	/**
	 * This function is for making calls according to the HTTP-protocol
	 * It returns a HttpUrlConnection object that needs to be handled
	 * - the HttpUrlConnection object may not be "null"
	 * - the data is posted with content type text/xml
	 * 
	 * @param context Application context
	 * @param url 
	 * @param data byte data to be posted with this call 
	 * @return 
	 * @throws NetworkError 
	 */
	public static HttpURLConnection getHttpPostConnection(Context context, String url, byte[] data)
			throws NetworkError { 			
		return getHttpPostConnection(context, url, data, "text/xml", new ArrayList<HttpHeaderObject>()); 
	}

	/**
	 * This function is for making calls according to the HTTP-protocol
	 * It returns a HttpUrlConnection object that needs to be handled
	 * - the HttpUrlConnection object may not be "null"
	 * - the data is posted with content type text/xml
	 * 
	 * @param context Application context
	 * @param url 
	 * @param data byte data to be posted with this call 
	 * @param httpHeaders: ArrayList of HttpHeaderObject elements: to be added to post call
	 * @return 
	 * @throws NetworkError 
	 */
	public static HttpURLConnection getHttpPostConnection(Context context, String url, byte[] data, ArrayList<HttpHeaderObject> httpHeaders)
			throws NetworkError { 			
		return getHttpPostConnection(context, url, data, "text/xml", httpHeaders);
	}

	/**
	 * This function is for making calls according to the HTTP-protocol
	 * It returns a HttpUrlConnection object that needs to be handled
	 * - the HttpUrlConnection object may not be "null"
	 * 
	 * @param context Application context
	 * @param url 
	 * @param data byte data to be posted with this call 
	 * @param contentType call is posted with this content type
	 * @param httpHeaders: ArrayList of HttpHeaderObject elements: to be added to post call
	 * @return 
	 * @throws NetworkError 
	 */
	public static HttpURLConnection getHttpPostConnection(Context context, String url, byte[] data, String contentType, ArrayList<HttpHeaderObject> httpHeaders)
			throws NetworkError {
		// Fails before touching the network when there is no context or connectivity service.
		if (context == null) {
    		throw new NetworkError("No context");
    	}
    	else {
    		if (context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
        		throw new NetworkError("No connection manager");
    		}   		
    	}
    	
		NetworkInfo activeInfo;

    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo mEthernet = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    	// Passes if any one of Wi-Fi, mobile or Ethernet reports connected; a type the device
    	// lacks yields null and counts as not connected.
    	if (!(((mWifi != null) && (mWifi.isConnected())) ||
    		((mMobile != null) && (mMobile.isConnected())) ||
    		((mEthernet != null) && (mEthernet.isConnected())))
    	) {
    		Logger.log("CustomConnectionFactory.getHttpPostConnection", "no connection!!!");
    		throw new NetworkError(NO_CONNECTION);
    	}

		// When mobile data is disallowed, only the active network decides: a connected mobile
		// network is rejected even if Wi-Fi is also up.
		if (!CONNECTION_IS_MOBILE_ALLOWED) {
			activeInfo = connManager.getActiveNetworkInfo();
	    	if ((activeInfo != null) && (activeInfo.isConnected())) {
	    		if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	    			throw new NetworkError(FORBIDDEN_MOBILE_CONNECTION);
	    		}
	    	}
		}
		
    	HttpURLConnection postConnection = null;
    	
    	try {
    		URL feedUrl = new URL(url);
    		
    		// Scheme compared in English locale so the lowercase form is stable regardless of
    		// device locale.
    		if (feedUrl.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) { 
    		    HttpsURLConnection https = (HttpsURLConnection) feedUrl.openConnection();
    		    // Despite the name, DO_NOT_VERIFY delegates to the platform default verifier.
    		    https.setHostnameVerifier(DO_NOT_VERIFY);
    		    postConnection = https;
    		} else {
    			postConnection = (HttpURLConnection) feedUrl.openConnection();
    		}

    		postConnection.setConnectTimeout(CONNECTION_TIMEOUT);
    		// Output and method must be set before getOutputStream, which starts the request.
    		postConnection.setDoOutput(true);
    		postConnection.setDoInput(true);
    		
	    	postConnection.setRequestMethod("POST");    		
			
			if (contentType != null) {
				postConnection.setRequestProperty("Content-Type", contentType);
			}
			
			for (HttpHeaderObject httpHeaderObject : httpHeaders) {
				postConnection.setRequestProperty(httpHeaderObject.httpHeaderType, httpHeaderObject.httpHeaderValue);
			}
			
			// Chunk length 0 selects the default chunk size; the body is streamed without a
			// Content-Length header.
			postConnection.setChunkedStreamingMode(0);
							
			// add the data to the connection (as a DataOutputStream)
			DataOutputStream outStream = new DataOutputStream(postConnection.getOutputStream());
			// A null data array throws NullPointerException here, which is not caught as
			// IOException.
			outStream.write(data);
			outStream.flush();
			outStream.close();
			
	    	// getResponseCode blocks until the server answers, so the returned connection has
	    	// already completed the request.
	    	Logger.log("CustomConnectionFactory.getHttpPostConnection", Integer.toString(postConnection.getResponseCode()));
			InputStream is = postConnection.getErrorStream();
			if (is != null) {
				// Logs the stream object, not its content.
				Logger.log("CustomConnectionFactory.getHttpPostConnection", is.toString());
			}
			
			// Success resets the shared counter so the next failure starts from zero.
			numOfRetries = 0;
			
    	} catch (IllegalStateException e) {
    		Logger.log("CustomConnectionFactory.getHttpPostConnection", "IllegalStateException e="+e);
    		throw new NetworkError(e.getMessage());
    	} catch (IOException e) {
    		// ok, check the raised exception ...
    		Logger.log("CustomConnectionFactory.getHttpPostConnection", "IOException e="+e);
    		
    		// Only EOF and connection-reset socket errors are retried; all other IO errors become
    		// NetworkError at once.
    		boolean retry = 
    			 ((e instanceof EOFException) ||
    			 ((e instanceof SocketException) && 
    			 (e.getMessage() != null) && 
    			 (e.getMessage().contains("ECONNRESET"))));
    			
    		if (!retry)
    		    throw new NetworkError(e.getMessage());
    		else {
    			
    			// The counter is static, so concurrent callers share and reset each other's retry
    			// budget.
    			numOfRetries++;
        		// Allows up to 10 retries; the 11th consecutive failure gives up and resets the
        		// counter.
        		if (numOfRetries > 10) {
        			numOfRetries = 0;
    			    throw new NetworkError(e.getMessage());
        		}
        		
    			Logger.log("CustomConnectionFactory.getHttpPostConnection", "Retrying (# "+numOfRetries+")");
    			
    	    		// call getHttpPostConnection again
    	    		postConnection = getHttpPostConnection(context, url, data, contentType, httpHeaders);	
    		}
    	}
    	
    	return postConnection;
	}

	/**
	 * Consecutive retry count for POST connections, shared across threads and calls.
	 */
	private static int numOfRetries = 0;
	
	/**
	 * This function is for making calls according to the HTTP-protocol
	 * It returns a HttpUrlConnection object that needs to be handled
	 * - the HttpUrlConnection object may not be "null"
	 * 
	 * @param context Application context
	 * @param url 
	 * @return 
	 * @throws NetworkError 
	 */
	public static HttpURLConnection getHttpGetConnection(Context context, String url)
			throws NetworkError {
		// Passes an empty header list so the loop below never sees null.
		return getHttpGetConnection(context, url, new ArrayList<HttpHeaderObject>());
	} 

	/**
	 * This function is for making calls according to the HTTP-protocol
	 * It returns a HttpUrlConnection object that needs to be handled
	 * - the HttpUrlConnection object may not be "null"
	 * 
	 * @param context Application context
	 * @param url 
	 * @param httpHeaders ArrayList of HttpHeaderObject elements: to be added to get call
	 * @return 
	 * @throws NetworkError 
	 */
	public static HttpURLConnection getHttpGetConnection(Context context, String url, ArrayList<HttpHeaderObject> httpHeaders)
			throws NetworkError {
		if (context == null) {
    		throw new NetworkError("No context");
    	}
    	else {
    		if (context.getSystemService(Context.CONNECTIVITY_SERVICE) == null) {
        		throw new NetworkError("No connection manager");
    		}   		
    	}
  			
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo mEthernet = connManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    	// Unlike POST, a missing network does not stop the GET connection from being created.
    	if (!(((mWifi != null) && (mWifi.isConnected())) ||
    		((mMobile != null) && (mMobile.isConnected())) ||
    		((mEthernet != null) && (mEthernet.isConnected())))
    	) {
			// a missing connection is only logged here, the connection is opened anyway
    		Logger.log("CustomConnectionFactory.getHttpGetConnection", "no connection!!!");    		
    	}
		
    	HttpURLConnection getConnection = null;
    	
    	// openConnection does not contact the server, so the caller performs the request and
    	// receives its IO errors.
    	try {
    		URL feedUrl = new URL(url);
    		
    		if (feedUrl.getProtocol().toLowerCase(Locale.ENGLISH).equals("https")) { 
    		    HttpsURLConnection https = (HttpsURLConnection) feedUrl.openConnection();
    		    https.setHostnameVerifier(DO_NOT_VERIFY);
    		    getConnection = https;
    		} else {
    			getConnection = (HttpURLConnection) feedUrl.openConnection();
    		}

    		getConnection.setConnectTimeout(CONNECTION_TIMEOUT);
	    	
			for (HttpHeaderObject httpHeaderObject : httpHeaders) {
				getConnection.setRequestProperty(httpHeaderObject.httpHeaderType, httpHeaderObject.httpHeaderValue);
			}
			
    	} catch (IllegalStateException e) {
    		Logger.log("CustomConnectionFactory.getHttpGetConnection", "IllegalStateException e="+e);
    		throw new NetworkError(e.getMessage());
    	} catch (IOException e) {
    		// ok, check the raised exception ...
    		Logger.log("CustomConnectionFactory.getHttpGetConnection", "IOException e="+e);
    		
    		// GET retries have no counter, so repeated EOF or reset errors recurse without limit.
    		boolean retry = 
    			 ((e instanceof EOFException) ||
    			 ((e instanceof SocketException) && 
    			 (e.getMessage() != null) && 
    			 (e.getMessage().contains("ECONNRESET"))));
    			
    		if (!retry)
    		    throw new NetworkError(e.getMessage());
    		else {
	    	    		// call getHttpGetConnection again
	    	    		getConnection = getHttpGetConnection(context, url, httpHeaders);	
    		}
    	}
    	
    	return getConnection;
	}

	/**
	 * Wraps the default verifier, so hostname checks behave as if no custom verifier were set.
	 */
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
	    public boolean verify(String hostname, SSLSession session) {
	      return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	};
}
