/*
 * Runs Amazon token, profile and sign-out requests off the UI thread for a caller screen, with the
 * progress dialog handled by the base task. doInBackground picks a branch from the first Type;
 * GET_BOTH asks for the profile only after a token came back. Both fetches block up to one minute
 * on the authorization manager's futures. Failures go out through publishProgress as localized
 * messages, and a Result is built for a weakly held listener. After completion or dialog cancel
 * the task drops its listener, manager and resources, so each instance serves one run.
 */
package de.welribex.vod.tools.tasks;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.siemens.components.tools.general.Logger;

import de.welribex.vod.R;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AmazonLoginTask extends ProgressDialogAsyncTask<AmazonLoginTask.Type, String, AmazonLoginTask.Result> {
	public static final String TAG = "AmazonLoginTask";

	/**
	 * Scopes passed on every token request, by both GET_BOTH and GET_TOKEN.
	 */
	public static final String[] SCOPE = new String[] {"profile", "postal_code"};

	public enum Type {
		GET_BOTH,
		AUTHORIZE,
		GET_TOKEN,
		GET_PROFILE,
		LOGOUT
	}

	public interface LoginTaskListener {
		void onPostExecute(Result result);
		void onProgressUpdate(String... e);
	}

	/**
	 * Non-static, so each Result is tied to this task instance. Every string stays null and result
	 * stays false unless a helper fills them.
	 */
	public class Result {
		public String account;
		public String email;
		public String name;
		public String token;
		public String zipcode;
		public boolean result = false;
	}


	/**
	 * Held weakly so a destroyed screen can be collected; every callback skips delivery when the
	 * referent is gone.
	 */
	private WeakReference<LoginTaskListener> mLoginTaskListener;
	private AmazonAuthorizationManager mAuthManager;
	private Resources mResources;

	/**
	 * If the manager constructor throws IllegalArgumentException, mAuthManager stays null and
	 * every later run returns a false Result.
	 */
	public AmazonLoginTask(MainActivity caller, LoginTaskListener LoginTaskListener) {
		super(caller);
		mLoginTaskListener = new WeakReference<>(LoginTaskListener);
		mResources = caller.getApplicationContext().getResources();
		try {
			this.mAuthManager = new AmazonAuthorizationManager(caller.getApplicationContext(), Bundle.EMPTY);
		} catch (IllegalArgumentException ex) {
			Logger.e(TAG, "Amazon> APIKey is incorrect or does not exist.");
		}
	}	

	@Override
	protected Result doInBackground(Type... args) {		
		Result result = new Result();
		// Empty arguments or a missing manager yield a Result with result false and all fields
		// null. Only args[0] is read, and AUTHORIZE has no branch below.
		if(args == null || args.length < 1 || mAuthManager == null){
			Logger.e(TAG, "Amazon> Checked arguments failed");
		} else {

			// Result is true only when a non-empty token and a profile both arrive; on a token
			// failure the profile fields stay null.
			if(args[0] == Type.GET_BOTH){
				Result tokenResult = getTokenInBackground(SCOPE);
				result.token = tokenResult.token;
				boolean isToken = tokenResult.result;
				boolean isProfile = false;
				if(isToken){
					Result profileResult = getProfileInBackground();
					result.account = profileResult.account;
					result.zipcode = profileResult.zipcode;
					result.email = profileResult.email;
					result.name = profileResult.name;
					isProfile = profileResult.result;
				}
				result.result = isToken && isProfile;
			} else if(args[0] == Type.GET_TOKEN){
				Result tokenResult = getTokenInBackground(SCOPE);
				result.token = tokenResult.token;
				result.result = tokenResult.result;
			} else if(args[0] == Type.GET_PROFILE){
				Result profileResult = getProfileInBackground();
				result.account = profileResult.account;
				result.zipcode = profileResult.zipcode;
				result.email = profileResult.email;
				result.name = profileResult.name;
				result.result = profileResult.result;
			} else if(args[0] == Type.LOGOUT){
				Logger.d(TAG, "Amazon> LOGOUT");
				// Result turns true once this call returns without throwing; nothing from the call
				// is inspected.
				mAuthManager.clearAuthorizationState(null);
				result.result = true;
			} else {
				Logger.e(TAG, "Amazon> Unknow arguments!");
			}
		} 

		return result; 
	} 

	@Override
	protected void onProgressUpdate(String... errMsg) {
		super.onProgressUpdate(errMsg);
		LoginTaskListener loginTaskListener = mLoginTaskListener.get();
		if(loginTaskListener != null){ 			
			loginTaskListener.onProgressUpdate(errMsg); 
		}
	}

	@Override 
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		Logger.d(TAG, "Amazon> Done: %b", result.result);
		LoginTaskListener loginTaskListener = mLoginTaskListener.get();
		if(loginTaskListener != null){
			loginTaskListener.onPostExecute(result); 
		}
		clearReferences(); 
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		Logger.d(TAG, "Amazon> CANCELED");
		clearReferences();
	}

	private void clearReferences(){
		if(mLoginTaskListener != null){
			mLoginTaskListener.clear();
		}
		this.mLoginTaskListener = null;
		this.mAuthManager = null;
		this.mResources = null;
	}

	/**
	 * Blocks up to one minute; a timeout, interruption or execution error leaves the bundle null
	 * and publishes the _E007 message. The FUTURE entry is compared by identity with the enum
	 * constants. A type that is none of the three leaves result false with nothing published.
	 */
	private Result getTokenInBackground(String[] scope){
		Logger.d(TAG, " Amazon> get token..");

		Result result = new Result();

		Future<Bundle> tokenBundleFuture = mAuthManager.getToken(scope, null);
		Bundle tokenBundle = null;
		try {
			tokenBundle = tokenBundleFuture.get(1, TimeUnit.MINUTES);
		} catch (Exception e) {
			Logger.e(TAG, " Amazon> get token error", e);
		}

		if(tokenBundle == null){
			Logger.e(TAG, " Amazon> get token error - null");
			publishProgress(mResources.getString(R.string._E007_LOGIN_FAIL));
		} else {

			Object future_type = tokenBundle.get(AuthzConstants.BUNDLE_KEY.FUTURE.val);

			if(future_type == AuthzConstants.FUTURE_TYPE.ERROR){
				Logger.d(TAG, " Amazon> get token error");
				publishProgress(mResources.getString(R.string._E007_LOGIN_FAIL));
			} else if(future_type == AuthzConstants.FUTURE_TYPE.CANCEL){
				Logger.d(TAG, " Amazon>  get token cancelled");
				publishProgress(mResources.getString(R.string._E009_LOGIN_FAIL));
			} else if(future_type == AuthzConstants.FUTURE_TYPE.SUCCESS){
				Logger.d(TAG, " Amazon> get token SUCCESS");
				result.token = tokenBundle.getString(AuthzConstants.BUNDLE_KEY.TOKEN.val);
				// A SUCCESS bundle with an empty or absent token still counts as failure.
				result.result = !TextUtils.isEmpty(result.token);
			}
		}

		return result;
	}

	/**
	 * Same one-minute blocking wait as the token fetch. A null bundle publishes _E006. A SUCCESS
	 * bundle fills the four profile fields and sets result. An ERROR bundle or any other type is
	 * only logged, so the listener sees result false with no message.
	 */
	private Result getProfileInBackground(){	
		Logger.d(TAG, " Amazon> get profile..");

		Result result = new Result();

		Future<Bundle> future = mAuthManager.getProfile(null);
		Bundle futureBundle = null;
		try {
			futureBundle = future.get(1, TimeUnit.MINUTES);
		} catch (Exception ex) {
			Logger.e(TAG, " Amazon> get profile error", ex);
		}

		if(futureBundle == null){
			Logger.e(TAG, " Amazon> get profile error - null");
			publishProgress(mResources.getString(R.string._E006_LOGIN_FAIL));
		} else {
			Object future_type = futureBundle.get(AuthzConstants.BUNDLE_KEY.FUTURE.val);

			if(future_type == AuthzConstants.FUTURE_TYPE.SUCCESS){
				Logger.d(TAG, " Amazon> get profile SUCCESS");
				Bundle profileBundle = futureBundle.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
				result.name = profileBundle.getString(AuthzConstants.PROFILE_KEY.NAME.val);
				result.email = profileBundle.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);
				result.account = profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);
				result.zipcode = profileBundle.getString(AuthzConstants.PROFILE_KEY.POSTAL_CODE.val);
				result.result = true;
			} else if(future_type == AuthzConstants.FUTURE_TYPE.ERROR){
				AuthError authError = AuthError.extractError(futureBundle);
				Logger.e(TAG, " Amazon> get profile error - "+authError.toString());
			} else {
				Logger.d(TAG, " Amazon> get profile future_type: "+future_type);
			}
		}

		return result;
	}
}
