/*
 * Shows a web page in an embedded WebView, given a URL through newInstance or restored from saved
 * state. onCreateView wires up progress display, error toasts and URL interception, configures
 * storage, cache and cookies, then loads the starting URL or an empty page. While the fragment is
 * attached, a key handler registered with MainActivity turns the back key into browser-history
 * navigation. onStart points the footer at the starting URL and onStop clears it again.
 */
package de.welribex.vod.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.siemens.components.tools.general.Logger;
import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.vod.R;
import de.welribex.vod.activity.FragmentNavigationManager;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.topbar.TopbarHelper;
import de.welribex.vod.uiHelpers.Footer;

public class WebFragment extends BaseFragment {

	public static final String TAG = "WebFragment";
	public static final String KEY_URL = "url";
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private View mRoot;
	private MainActivity mMainActivity;
	/**
	 * Set once an app-scheme link triggers an activity restart; onSaveInstanceState then saves an
	 * empty URL so the recreated fragment does not reload the old page.
	 */
	private boolean mIsRestarting;

	/**
	 * True when the SDK's web portal link starts with a fixed local prefix; in that case, URLs
	 * under one fixed host and port are rewritten to point at that local server.
	 */
	private boolean mRedirectPortal;
	private String initialUrl;

	private FragmentNavigationManager.KeyEventHandler mHandler = new FragmentNavigationManager.KeyEventHandler() {

		@Override
		public boolean handleKeyEventDown(int keyCode, KeyEvent event) {
			// Consumes the back key only when the WebView has history to go back to; otherwise it
			// returns false so other handlers can process the key.
			boolean result = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				result = true;
			}

			return result;
		}
	};

	
	public static WebFragment newInstance(String url) {
		WebFragment result = new WebFragment();
		Bundle b = new Bundle();
		b.putString(KEY_URL, url);
		result.setArguments(b);
		return result;
	}

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		mMainActivity = (MainActivity) getActivity();
		mRoot = inflater.inflate(R.layout.fragment_web, container, false);
		
		mWebView = (WebView) mRoot.findViewById(R.id.webview);
		mProgressBar = (ProgressBar) mRoot.findViewById(R.id.progress_indicator);
		
		mRedirectPortal =  PlayoutSdk.getSrtlInterface().getWebportalLink().startsWith("http://10.0.1.177");
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar hides at exactly 100 percent and shows for any other value.
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}

		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(mMainActivity, "Failed to load page: " + description, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				if(host != null && (host.equals("203.0.113.10") || host.startsWith("203.0.113.10:"))){
					handler.proceed("USERNAME", "PASSWORD");
				}else{
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true means this method has handled the URL and the WebView does not
				// load it itself; only the last branch defers to the default behaviour.
				boolean result = true;
				
				if(mRedirectPortal && url.startsWith("http://203.0.113.10:31625/")){
					String newUrl = url.replace("http://203.0.113.10:31625/", "http://10.0.1.177:8686/");
					view.loadUrl(newUrl);
					Logger.d("WEBVIEW", "New url: " + newUrl);
				}else if (url.startsWith("welribex://")) {
					Logger.d("WEBVIEW", "Restart app using: " + url);
					// The order is: flag set, intent replaced, WebView destroyed, then restart.
					// Because the flag is set first, a state save during the restart stores an
					// empty URL.
					mIsRestarting = true;
					mMainActivity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					mWebView.destroy();
					mMainActivity.getNavigationManager().restartActivity();
					
				} else if (url.startsWith("market://")) {
					// Market links are logged and dropped; result stays true, so nothing is
					// loaded.
					Logger.w("WEBVIEW", "WebView is trying to access " + url + ", rejecting");
				} else {
					Logger.d("WEBVIEW", "Changed url: "+url);
					result = super.shouldOverrideUrlLoading(view, url);
				}

				return result;
			}
		});
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setDatabasePath("/data/data/" + mMainActivity.getPackageName() + "/databases/");
		webSetting.setDatabaseEnabled(true);
		webSetting.setAppCacheMaxSize(8 * 1024 * 1024);
		webSetting.setAppCachePath("/data/data/" + mMainActivity.getPackageName() + "/cache/");
		webSetting.setAppCacheEnabled(true);
		// LOAD_NO_CACHE makes page loads go to the network instead of the cache.
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// Cookies, history, form data and cache are cleared every time the view is created, so
		// each visit starts without earlier session state.
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().setAcceptCookie(true);
		// setAcceptThirdPartyCookies exists only from Lollipop on, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}
		mWebView.clearHistory();
		mWebView.clearFormData();
		mWebView.clearCache(true);
		
		
		if(savedInstanceState != null){
			initialUrl = savedInstanceState.getString(KEY_URL);
			// A restored URL gets the same rewrite that intercepted links get.
			if(mRedirectPortal && initialUrl.startsWith("http://203.0.113.10:31625/")){
				initialUrl = initialUrl.replace("http://203.0.113.10:31625/", "http://10.0.1.177:8686/");
			}
		}else{
			initialUrl = getArguments().getString(KEY_URL);
		}

		// This check covers both a missing URL and the empty string saved during a restart; in
		// either case an empty plain-text page is loaded instead.
		if (!TextUtils.isEmpty(initialUrl)) {
			Logger.d("WEBVIEW", "Initial URL: " + initialUrl);
			mWebView.loadUrl(initialUrl);
		} else {
			Logger.d("WEBVIEW", "No URL to open");
			mWebView.loadData("", "text/plain", "UTF-8");
		}

		mUnbindableView = mRoot;

		return mRoot;
	};

	private void refreshFooter(final String initialUrl) {
		Footer.setActiveView(initialUrl);
		Footer.replaceFooterView(mMainActivity, null, (ViewGroup) mMainActivity.findViewById(R.id.fixed_footer_container));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the URL currently shown, or an empty string when restarting or when there is no
		// WebView, so onCreateView can reload the page after recreation.
		outState.putString(KEY_URL, mIsRestarting || mWebView == null ? "" : mWebView.getUrl());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDataUpdated() {
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with onDetach, so the back-key handler is registered only while the fragment is
		// attached.
		getMainActivity().registerKeyHandler(mHandler);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getMainActivity().unregisterKeyHandler(mHandler);
	}


	@Override
	public void onStart() {
		super.onStart();
		new TopbarHelper(mMainActivity);
		refreshFooter(initialUrl);
	};

	@Override
	public void onStop() {
		super.onStop();
		refreshFooter(null);
	};
	

}
