/*
 * Runs one account or subscription call against the PlayoutSdk SRTL interface on a background
 * thread behind the base task's progress dialog. The operation comes from the first Type, and it
 * runs only if the constructor used supplied the data it needs: an Order, a social profile or a
 * package. Each worker is static, reads its inputs from the SDK parameters or those objects, and
 * turns a CommonError into a Result with result false and the error attached. onPostExecute hands
 * the Result to a weakly held listener and then drops it. The static helpers at the end test
 * response codes in the returned lists.
 */
package de.welribex.vod.tools.tasks;

import android.content.Context;
import android.content.DialogInterface;

import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.siemens.components.tools.error.CommonError;
import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.PackageItem;
import com.siemens.playoutsdk.datamodel.ProfileV2Item;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.datamodel.ServiceItem;
import com.siemens.playoutsdk.datamodel.xml.ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.AssetListsParserResponse;
import com.siemens.playoutsdk.datamodel.xml.ProfileV2ParserResponse;
import com.siemens.playoutsdk.datamodel.xml.UpdateSubsriptionParserResponse;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.WelribexApplication;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ProgressDialogAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SrtlLoginTask extends ProgressDialogAsyncTask<SrtlLoginTask.Type, Void, SrtlLoginTask.Result> {
	public static final String TAG = "SrtlLoginTask";

	public static final String DEFAULT_COUNTRY = "deu";
	public static final String DEFAULT_PIN = "0000";
	private static final boolean DEBUG = false;


	/**
	 * type repeats the requested operation so one listener can tell runs apart. result true means
	 * only that the SDK call did not throw; the server's verdict is in the response codes.
	 */
	public static class Result {
		public ProfileV2ParserResponse profileResponse;
		public ArrayList<ResponseItem> responses;
		public boolean result;
		public Type type;
		public CommonError error;
		public PackageItem packitem; // result of checkSubscription 
		public String orderId;
		public String receiptId;
	}

	/**
	 * Read only by confirmOrder. The success path dereferences receipt and userData, and
	 * doInBackground checks receipt alone for null.
	 */
	public static class Order {
		public String orderId;
		public Receipt receipt;
		public UserData userData;
	}


	public enum Type {
		LOGIN,
		LOGIN_SOCIAL_FST,
		LOGIN_SOCIAL_SND,
		REGISTER_SOCIAL,
		UPDATE_PROFILE,
		UPDATE_SUBSCRIPTIONS,
		CHECK_SUBSCRIPTION,
		CONFIRM_ORDER_SUCCESS,
		CONFIRM_ORDER_FAILED
	}

	public interface SrtlLoginTaskListener {
		void handleResponses(Result result);
	}

	private WeakReference<SrtlLoginTaskListener> mLoginTaskListener;
	/**
	 * Each constructor sets at most one of these three, and doInBackground runs a branch only when
	 * the field matching the requested type is non-null.
	 */
	private final PackageItem mPackageItem;
	private final ProfileV2Item mSocialUser;
	private final Order mOrder;

	public SrtlLoginTask(MainActivity caller, SrtlLoginTaskListener loginTaskListener) {
		super(caller);
		mLoginTaskListener = new WeakReference<>(loginTaskListener);
		this.mPackageItem = null;
		this.mSocialUser = null;
		this.mOrder = null;
	}

	public SrtlLoginTask(MainActivity caller, Order order, SrtlLoginTaskListener loginTaskListener) {
		super(caller);
		mLoginTaskListener = new WeakReference<>(loginTaskListener);
		this.mPackageItem = null;
		this.mSocialUser = null;
		this.mOrder = order;
	}

	public SrtlLoginTask(MainActivity caller, ProfileV2Item socialUser, SrtlLoginTaskListener loginTaskListener) {
		super(caller);
		mLoginTaskListener = new WeakReference<>(loginTaskListener);
		this.mPackageItem = null;
		this.mSocialUser = socialUser;
		this.mOrder = null;
	}

	public SrtlLoginTask(MainActivity caller, PackageItem packageItem, SrtlLoginTaskListener loginTaskListener) {
		super(caller);
		mLoginTaskListener = new WeakReference<>(loginTaskListener);
		this.mPackageItem = packageItem;
		this.mSocialUser = null;
		this.mOrder = null;
	}

	@Override
	protected Result doInBackground(Type... args) {		
		Result result = new Result();

		if(args == null || args.length < 1){ 
			Logger.e(TAG, "SrtlLoginTask> Checked arguments failed!");
		} else {
			result.type = args[0];

			// CONFIRM_ORDER_FAILED needs only an Order, while CONFIRM_ORDER_SUCCESS also needs its
			// receipt. A type paired with the wrong constructor ends in the error branch with
			// result false and type still set.
			if(args[0] == Type.CONFIRM_ORDER_FAILED && mOrder != null){
				result = confirmOrder(mCaller, result, mOrder, Type.CONFIRM_ORDER_FAILED);
			} else if (args[0] == Type.CONFIRM_ORDER_SUCCESS && null != mOrder && null != mOrder.receipt){
				result = confirmOrder(mCaller, result, mOrder, Type.CONFIRM_ORDER_SUCCESS);
			} else if(args[0] == Type.UPDATE_SUBSCRIPTIONS && mPackageItem != null){
				result = updateSubscription(mCaller, result, mPackageItem);
			} else if(args[0] == Type.CHECK_SUBSCRIPTION && mSocialUser != null){
				result = checkSubscription(mCaller, result, mSocialUser);
			} else if(args[0] == Type.LOGIN_SOCIAL_FST && mSocialUser != null){
				result = socLoginInBackground(mCaller, result, mSocialUser);
			} else if(args[0] == Type.LOGIN_SOCIAL_SND && mSocialUser != null){
				result = socLoginInBackground(mCaller, result, mSocialUser);
			} else if (args[0] == Type.REGISTER_SOCIAL && mSocialUser != null){
				result = socRegisterInBackground(mCaller, result, mSocialUser);
			} else if (args[0] == Type.UPDATE_PROFILE && mSocialUser != null){
				result = updateProfileInBackground(mCaller, result, mSocialUser);
			} else if(args[0] == Type.LOGIN){
				result = loginInBackground(mCaller, result);
			} else {
				Logger.e(TAG, "SrtlLoginTask> Unknow combination of arguments!");
			}
		} 
		return result; 
	} 

	@Override 
	protected void onPostExecute(Result result) {
		// type is null here when the task ran without arguments.
		Logger.d(TAG, "SrtlLoginTask> %s - Done: %b", result.type, result.result);
		SrtlLoginTaskListener loginTaskListener = null; 
		if(mLoginTaskListener != null){
			loginTaskListener = mLoginTaskListener.get();
		}
		if(loginTaskListener != null){ 
			loginTaskListener.handleResponses(result);
		} else{
			Logger.e(TAG, String.format("SrtlLoginTask> %s - loginTaskListener is null!", result.type));
		}
		super.onPostExecute(result);
		clearReferences();  
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// cancel(true) interrupts a running background call. A cancelled AsyncTask gets
		// onCancelled instead of onPostExecute, so the listener is not called.
		cancel(true);
		clearReferences();
	}

	private void clearReferences(){
		if(mLoginTaskListener != null){
			mLoginTaskListener.clear();
		}
		this.mLoginTaskListener = null;
	}

	/**
	 * Logs in with the user id, password, device id and device type stored as SDK parameters. It
	 * then fetches the V2 profile for every response carrying code notf_2 or notf_5; with several
	 * such codes, the last fetch wins.
	 */
	private static Result loginInBackground(MainActivity caller, Result result) {
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		try {
			String user = srtl.getParam(URLCreator.U_ID);
			String pass = srtl.getParam(URLCreator.PW);
			String landingFlag = null;
			String deviceId = srtl.getParam(URLCreator.D_ID);
			String deviceType = srtl.getParam(URLCreator.D_TYPE);
			String auth = "";
			boolean default_service = true;
			boolean addcl = true;

			result.responses = srtl.loginV4(caller, user, pass, landingFlag, deviceId, deviceType, auth, default_service, addcl).getResponses();
			for(int i = 0; result.responses != null && i < result.responses.size(); i++){
				ResponseItem responseItem = result.responses.get(i);
				String code = responseItem.getCode();
				if(code != null && code.equals("notf_71")){
					// fall-trough
				}
				if(code == null || !code.equals("notf_73")){
				}
				if(code != null && (code.equals("notf_2") || code.equals("notf_5"))){
					result.profileResponse = (ProfileV2ParserResponse) srtl.getProfileV2(caller, null);
				}
			}
			result.result = true;
		} catch (CommonError err) {
			result.result = false;
			result.error = err;
		}
		return result;
	} 

	/**
	 * Same flow as loginInBackground, but the user is the social profile's uId, the password is
	 * null, and the social access token and network type go along.
	 */
	private static Result socLoginInBackground(MainActivity caller, Result result, ProfileV2Item socialUser) {
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		try {
			String user = socialUser.getuId(); 
			String pass = null;
			String landing = null;
			String deviceId = srtl.getParam(URLCreator.D_ID);
			String deviceType = srtl.getParam(URLCreator.D_TYPE);
			String lang = srtl.getParam(URLCreator.LANG);
			boolean default_service = true;
			boolean addcl = true;

			result.responses = srtl.loginV4(caller, user, pass, landing, deviceId, deviceType, lang, default_service, addcl, socialUser.getSocialAccessToken(), socialUser.getSocialNetworkType()).getResponses();
			for(int i = 0; result.responses != null && i < result.responses.size(); i++){
				ResponseItem responseItem = result.responses.get(i);
				String code = responseItem.getCode();
				if(code != null && (code.equals("notf_2") || code.equals("notf_5"))){
					result.profileResponse = (ProfileV2ParserResponse) srtl.getProfileV2(caller, null);
				}
			}
			result.result = true;
		} catch (CommonError err) {
			result.result = false;
			result.error = err;
		}
		return result; 
	}

	private static Result socRegisterInBackground(MainActivity caller, Result result, ProfileV2Item socialUser) {
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		try {
			// The e-mail address serves both as the first argument and as the user name.
			// DEFAULT_PIN is sent as the pin, and uId as the origin.
			result.responses = srtl.registerV3(caller, socialUser.getEmailAddres(),
					/*pin*/							SrtlLoginTask.DEFAULT_PIN,
					/*uname*/						socialUser.getEmailAddres(),
					/*firstname*/					socialUser.getFirstName(),
					/*surename*/					socialUser.getSurname(),
					/*bday*/						socialUser.getBirthday(),
					/*gender*/						socialUser.getGen(),
					/*zipCode*/						socialUser.getZip(),
					/*country*/						socialUser.getCtr(),
					/*origin*/						socialUser.getuId(),
					/*socialAccessToken*/			socialUser.getSocialAccessToken(),
					/*socialNetworkType*/			socialUser.getSocialNetworkType(),
					/*lang*/						srtl.getParam(URLCreator.LANG)
					).getResponses();

			result.result = true;	
		} catch (CommonError err) {
			result.result = false;
			result.error = err;
		} 
		return result; 
	} 

	private static Result updateProfileInBackground(MainActivity caller, Result result, ProfileV2Item socialUser) {
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		try {
			// The pin argument is the literal "0000", while the account PIN goes as the parental
			// pin.
			result.responses = srtl.updateProfile(caller, 
					/*bday*/				socialUser.getBirthday(),
					/*gender*/				socialUser.getGen(),
					/*pin*/					"0000",
					/*parentalPin*/			socialUser.getAccountPIN(),
					/*newsletter*/			socialUser.isNewsletter(),
					/*lang*/				srtl.getParam(URLCreator.LANG)
					).getResponses();
			result.result = true;	
		} catch (CommonError err) {
			result.result = false;
			result.error = err;
		}
		return result; 
	}


	private static Result checkSubscription(MainActivity caller, Result result, ProfileV2Item socialUser) {
		// Sets the social profile as selected parent, then loads the service category list. Only
		// when that response has notf_24 does it take the first subscription page in the SDK's
		// category order. That category's asset list is then requested for "amazon_iap", and
		// success requires notf_24 plus a non-null package. With no subscription page, result
		// stays false with no error.
		result.result = false;
		Context context = WelribexApplication.getGlobalAppContext();
		String xmlPostAssets;
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		String scId = null;
		try {
			srtl.setSelectedProfileParent(socialUser);

			ParserResponse scListRsp = srtl.getScList(context, 0);
			if(isInResponses(scListRsp.getResponses(), "notf_24")){
				// find the subscription page among the service categories
				LinkedHashMap<Integer, ServiceItem> scMap = srtl.getServiceCategories();
				for (ServiceItem sc : scMap.values()){
					if(sc.isItSubscriptionPage()){
						Logger.d(TAG, "SrtlLoginTask> checkSubscription - sc: %s", sc);
						scId = sc.getId();
						break;
					}
				}
			}

			if(scId != null){
				xmlPostAssets = srtl.createPostXMLAssets("amazon_iap"); 
				AssetListsParserResponse subRsp = srtl.getAssetList(context, scId, xmlPostAssets);
				if(isInResponses(subRsp.getResponses(), "notf_24")){
					result.packitem = subRsp.getPackage();
					result.result = result.packitem != null;
				} else {
					Logger.e(TAG, "SrtlLoginTask> checkSubscription - AssestList problem");
				}
			}
		} catch (CommonError err) { 
			result.result = false;
			result.error = err;
		}
		return result;
	}

	/**
	 * Sends an Amazon IAP subscription update for the given package and stores the returned order id.
	 */
	private static Result updateSubscription(MainActivity caller, Result result, PackageItem packageItem) {

		String archivId = packageItem.getPackageGUID();
		boolean auto_renew = packageItem.isAutoRenew();
		String[] expiration = packageItem.getExpiration();
		// The expiration array must hold at least two entries: index 0 is sent as payment method
		// and index 1 as flow.
		String official_api_payment_method = expiration[0];
		String official_api_flow = expiration[1];

		Context context = WelribexApplication.getGlobalAppContext();
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		String sub = srtl.createPostXMLUpdateSubscriptionAmzIaP(archivId, auto_renew, official_api_payment_method, official_api_flow);
		try{
			// Cast to the update-subscription response type so the order id can be read; it is
			// stored for the listener.
			UpdateSubsriptionParserResponse updateResponse = (UpdateSubsriptionParserResponse) srtl.updateSubscription(context, sub);
			result.responses = updateResponse.getResponses();
			result.orderId = updateResponse.getOrderId();
			result.result = true;
		} catch (CommonError err) { 
			result.result = false;
			result.error = err;
		}
		return result; 
	} 

	/**
	 * Confirms (pay state 1, with the Amazon receipt) or aborts (pay state 2) an Amazon IAP order.
	 */
	private static Result confirmOrder(MainActivity caller, Result result, Order order, Type  successType) {
		// The same method string fills both the payment_type and successful arguments.
		String official_api_payment_method = "amazon_iap";
		int official_api_flow_int;
		String official_api_flow = "";

		String json_serialized = "";
		Context context = WelribexApplication.getGlobalAppContext();
		SrtlInterface srtl = PlayoutSdk.getSrtlInterface();
		// Success builds the purchase JSON from the receipt and user data and wraps it with flow
		// "pay", sending pay state 1. Failure sends an empty json string with pay state 2.
		if(successType == Type.CONFIRM_ORDER_SUCCESS){
			official_api_flow = "pay";
			official_api_flow_int = 1;

			json_serialized = srtl.createAmazonPurchaseJson( 
					order.receipt.getCancelDate(),
					order.receipt.getProductType()+"",
					order.receipt.getPurchaseDate(),
					order.receipt.getReceiptId(), 
					order.receipt.getSku(),
					order.receipt.isCanceled(),
					order.userData.getUserId(),
					order.userData.getMarketplace()
					);

			json_serialized = srtl.createPostXMLConfirmOrder(json_serialized, official_api_flow); 
		} else {
			official_api_flow_int = 2;
		}
		try{
			result.responses = srtl.confirmOrder(context, 
					/*json*/ json_serialized, 
					/*orderId*/order.orderId, 
					/*paystatsu*/official_api_flow_int,
					/*payment_type*/official_api_payment_method, 
					/*successful*/official_api_payment_method,
					/*callback*/"-"
					).getResponses();
			// receiptId is copied only when the Order had a receipt, which on the failure path may
			// be absent.
			result.receiptId = order.receipt == null ? null : order.receipt.getReceiptId();
			result.result = true;
		} catch (CommonError err) { 
			result.result = false;
			result.error = err;
		} 
		return result; 
	}


	//---------------------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------------------
	//---------------------------------------------------------------------------------------------------------
	// response of PlayoutSdk
	public static boolean isInResponses(boolean contains, ArrayList<ResponseItem> r, String notf){
		// contains true matches when a code contains notf as a substring; false needs a
		// case-insensitive equal code. For example, a code "notf_24x" matches "notf_24" only with
		// contains true. A null list or notf gives false.
		boolean result = false;
		if(notNUll(r, notf)){
			for(ResponseItem respItem : r){
				String code = respItem.getCode();
				if(code != null && ((contains && code.contains(notf)) || (!contains && code.equalsIgnoreCase(notf)))){
					result = true;
					break;
				}
			}
		} 
		return result;

	}

	/**
	 * Every code must appear exactly, ignoring case. A null list gives false, and so does a null
	 * code inside notfs, via isInResponses. An empty notfs with a non-null list gives true.
	 */
	public static boolean isAllInResponses(ArrayList<ResponseItem> r, String...notfs){
		boolean result = false;
		if(notNUll(r, notfs)){
			for (String notf : notfs) {
				if(!isInResponses(false, r, notf)) return false;
			}
			result = true;
		} 
		return result;
	}

	public static boolean isInResponses(ArrayList<ResponseItem> r, String notf){
		return isInResponses(false, r, notf);
	}

	/**
	 * True when no argument is null; an empty or null array also yields true.
	 */
	public static boolean notNUll(Object...objects){
		boolean result = true;
		for (int i = 0; objects != null && i < objects.length; i++) {
			if(objects[i] == null) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Builds a successful Result with one response item of the given code and an empty V2 profile.
	 */
	private static Result getFakeResult(Result result, String notf){
		ResponseItem responseItem = new ResponseItem();
		responseItem.setCode(notf);
		result.responses = new ArrayList<>();
		result.responses.add(responseItem);
		result.profileResponse  = new ProfileV2ParserResponse();
		result.profileResponse.createEmptyProfile();
		result.result = true;
		return result;
	}
}
