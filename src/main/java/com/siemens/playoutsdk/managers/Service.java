/*
 * Sends the SDK's HTTP GET and POST requests and turns each reply into a ParserResponse. The
 * overloads that take a service id first build the URL with URLCreator from the ServiceManager's
 * settings, plus optional params or values, and then call the String-URL versions. Those versions
 * open the connection through CustomConnectionFactory and buffer the whole body. They log it,
 * parse it with the given AnonymousParser and pass the parsed responses to the current interface's
 * common error handler. Any IOException becomes a NetworkError. Every request is tagged with a
 * number from the shared static counter reqIndex.
 */
package com.siemens.playoutsdk.managers;

import android.content.Context;
import android.util.Log;

import com.siemens.components.tools.connection.CustomConnectionFactory;
import com.siemens.components.tools.error.NetworkError;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.connection.parsers.AnonymousParser;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.general.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Hashtable;

public abstract class Service {


	/**
	 * Request counter shared by GET and POST, so the log lines of one request carry the same
	 * number.
	 */
	private static int reqIndex = 0;

	public static final int PARSER_TYPE_COMMON = 0;
	public static final int PARSER_TYPE_2 = 1;
	public static final int PARSER_TYPE_3 = 2;

	private static class WriteSingleton {

		/**
		 * Created eagerly when the class loads, and getInstance always returns this one object.
		 */
		private final static WriteSingleton inst = new WriteSingleton();

		public static WriteSingleton getInstance() {
			return inst;
		}

		public synchronized void writeToFile(String str, Context context){
		}
	}

	/**
	 * GET service
	 */
	public static ParserResponse serviceGet(Context context, int service_id, AnonymousParser parser, ServiceManager service_manager) throws NetworkError, InternalError {
		// The service id is resolved to a full URL using the manager's server settings and default
		// params.
		String tmp_url = new URLCreator(service_id, service_manager).getUrlString();

		return serviceGet(context, tmp_url, parser);
	}

	/**
	 * GET service
	 */
	public static ParserResponse serviceGet(Context context, int service_id, AnonymousParser parser, ServiceManager service_manager, Hashtable<String, String> optional_params) throws NetworkError, InternalError {
		// Same as above, but optional_params also go into the URL that URLCreator builds.
		String tmp_url = new URLCreator(service_id, service_manager, optional_params).getUrlString();

		return serviceGet(context, tmp_url, parser);
	}

	/**
	 * GET service - send a HTTP request to a given URL using a GET
	 * REQUEST and receive the Reply (OK or Bad Response or no response)
	 */
	public static ParserResponse serviceGet(Context context, String url_service, AnonymousParser parser) throws NetworkError, InternalError {

		HttpURLConnection connection = null;
		InputStream is = null;

		// Post-increment: the first request gets 0 and the counter moves on to 1.
		int rindex = reqIndex++;
		ParserResponse fin_response = new ParserResponse();

		String url = url_service ;
		Logger.log("Service_SDK_Get", rindex+" url = " + url);
		WriteSingleton.getInstance().writeToFile(rindex+" GET request = "+url, context);

		try {
			// Failures while opening the connection skip the inner try and land in the outer
			// catch.
			connection = CustomConnectionFactory.getHttpGetConnection(context,url);
			try {
				is = connection.getInputStream();

				// The whole body is buffered so it can be logged as text and also parsed. A
				// 2500-byte reply might arrive as reads of 1024, 1024 and 452 bytes, then -1 ends
				// the loop.
				ByteArrayOutputStream outstr = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count;
				while((count = is.read(data)) > -1){
					outstr.write(data, 0, count);
				}

				outstr.flush();
				// Fresh stream over the buffered bytes, so the parser starts reading at the first
				// byte.
				InputStream tmpstr = new ByteArrayInputStream(outstr.toByteArray());

				Logger.log("Service_SDK_Get", rindex + " Response = " + outstr.toString());
				WriteSingleton.getInstance().writeToFile(rindex + " GET response = " + outstr.toString(), context);

				fin_response = parser.parse(tmpstr);

				// Runs only after a successful parse, so the error handler sees the parsed
				// ResponseItems, not raw bytes.
				PlayoutSdk.getCurrentInterface().getCommonErrorHandleInterface().checkCommonErrors(context, fin_response.getResponses());

			} catch (IOException e) {
				if (connection != null) {
					connection.disconnect();
				}
				Logger.e("Service_SDK_Get", rindex + " exception = " + e);
				WriteSingleton.getInstance().writeToFile(rindex + " GET exception = " + e, context);
				// The empty-message NetworkError replaces the IOException, so callers lose the
				// cause except in the log.
				throw new NetworkError("");
			}
			finally {
				// The finally block runs on success and on failure. An IOException from close()
				// here goes to the outer catch.
				if (is != null) {
					is.close();
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		catch(IOException e){
			// Covers failures while opening the connection and while closing the stream.
			Logger.e("Service_SDK_Get", rindex+" exception = "+e);
			WriteSingleton.getInstance().writeToFile(rindex+" GET exception = "+e, context);
			throw new NetworkError("");
		}

		return fin_response;
	}

	/**
	 * POST service corresponding with the specific service_id
	 */
	public static ParserResponse servicePost(Context context, int service_id, AnonymousParser parser, String postData, ServiceManager service_manager, Hashtable<String, String> optional_params) throws NetworkError, InternalError {
		String tmp_url = new URLCreator(service_id, service_manager,  optional_params).getUrlString();

		// service_manager is passed on, but the String-URL POST only uses the URL it was given.
		return servicePost(context, tmp_url, parser, postData, service_manager);
	}

	/**
	 * POST service corresponding with the specific service_id
	 */
	public static ParserResponse servicePost(Context context, int service_id, AnonymousParser parser, String postData, ServiceManager service_manager) throws NetworkError, InternalError {
		String tmp_url = new URLCreator(service_id, service_manager).getUrlString();

		return servicePost(context, tmp_url, parser, postData, service_manager);
	}

	public static ParserResponse servicePost(Context context, int service_id, AnonymousParser parser, String postData, ServiceManager service_manager, String[] values, Hashtable<String, String> optional_params) throws NetworkError, InternalError
	{
		// values go into URLCreator along with optional_params.
		String tmp_url = new URLCreator(service_id, service_manager, values, optional_params).getUrlString();

		return servicePost(context, tmp_url, parser, postData, service_manager);
	}

	public static ParserResponse servicePost(Context context, int service_id, AnonymousParser parser, String postData, ServiceManager service_manager, String[] values) throws NetworkError, InternalError {
		String tmp_url = new URLCreator(service_id, service_manager, values).getUrlString();

		return servicePost(context, tmp_url, parser, postData, service_manager);
	}

	/**
	 * POST service - send a HTTP request to a given URL using a POST
	 * REQUEST and receive the Reply (OK or Bad Response or no response)
	 */
	public static ParserResponse servicePost(Context context, String url, AnonymousParser parser, String postData, ServiceManager service_manager) throws NetworkError, InternalError {
		// Not initialised, because every path either assigns it from the parser or throws.
		ParserResponse fin_response;

		HttpURLConnection connection = null;
		InputStream is = null;

		int rindex = reqIndex++;

		// The body is logged before sending, so it is recorded even if the connection fails.
		WriteSingleton.getInstance().writeToFile(rindex+" POST data = "+postData, context);
		Logger.log("Service_SDK_Post", rindex+" url = " + url);
		WriteSingleton.getInstance().writeToFile(rindex+" POST request = "+url, context);
		try {
			// postData must be non-null because getBytes() is called on it, and the bytes use the
			// platform default charset.
			connection = CustomConnectionFactory.getHttpPostConnection(context, url, postData.getBytes());
			try {
				is = connection.getInputStream();
				ByteArrayOutputStream outstr = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count;
				while((count = is.read(data)) > -1){
					outstr.write(data, 0, count);
				}
				outstr.flush();
				InputStream tmpstr = new ByteArrayInputStream(outstr.toByteArray());

				Logger.log("Service_SDK_Post", rindex + " Response = " + outstr.toString());
				WriteSingleton.getInstance().writeToFile(rindex + " POST response = " + outstr.toString(), context);
				fin_response = parser.parse(tmpstr);

				PlayoutSdk.getCurrentInterface().getCommonErrorHandleInterface().checkCommonErrors(context, fin_response.getResponses());

			} catch (IOException e) {
				if (connection != null) {
					connection.disconnect();
				}
				// Unlike the GET path, this uses Android's Log with the throwable, so the stack
				// trace is logged too.
				Log.e("Service_SDK_Post", rindex+" IOException", e);
				WriteSingleton.getInstance().writeToFile(rindex+" POST exception = "+e, context);
				throw new NetworkError("");
			}
			finally {

				if (is != null) {
					is.close();
				}

				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		catch (IOException e){
			Logger.e("Service_SDK_Post",  rindex+" exception = "+e);
			WriteSingleton.getInstance().writeToFile(rindex+" POST exception = "+e, context);
			throw new NetworkError("");
		}
		return fin_response;
	}
}
