package de.welribex.vod;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.siemens.components_srtl.tools.bitmapmanager.BitmapManager;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.datamodel.ResponseItem;
import com.siemens.playoutsdk.managers.URLCreator;

/**
 * The application: holds the global application context and sets up the playout SDK before any
 * activity starts.
 */
public class WelribexApplication extends Application {

	private static final String PREFS = "myGlobalPrefs";
	private static final String PREF_DEVICE_ID = "deviceId";

	private static volatile Context sContext;

	/** Counts the fragments created; a session refresh marks all up to the current count to reload. */
	private static final AtomicInteger sFragmentIdCounter = new AtomicInteger();
	/**
	 * -1 means no invalidation yet. Ids start at 1, so no fragment counts as invalidated before
	 * the first mark is set.
	 */
	private static volatile int sLastFragmentInvalidate = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		// set first: classes read files through it when they load
		sContext = getApplicationContext();
		// This must follow the context assignment above, since it is handed the context.
		BitmapManager.initialize(sContext);

		// Replies are checked by each caller of the SDK, so nothing is left to do for all of them.
		PlayoutSdk.setupSrtlInterface(new GenericInterface.CommonErrorHandleInterface() {
			@Override
			public void checkCommonErrors(Context context, ArrayList<ResponseItem> responses) {
			}
		});
		Resources r = getResources();
		SrtlInterface s = PlayoutSdk.getSrtlInterface();
		s.setupFromContext(sContext, r.getString(R.string.device_type));
		// Integer.parseInt throws if the port resource is not a number, and that stops the
		// application start.
		s.setCustomServer(r.getString(R.string.server_protocol), r.getString(R.string.server_host),
				Integer.parseInt(r.getString(R.string.server_port)), r.getString(R.string.server_interface),
				1, 0, r.getString(R.string.webportal_link));
		s.putParam(URLCreator.D_ID, getInstallationId());
	}

	/** The id of this installation; it keys the stored login, so it stays the same across starts. */
	private String getInstallationId() {
		SharedPreferences pref = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = pref.getString(PREF_DEVICE_ID, null);
		// First start, or after the app data is cleared: a new random id is stored.
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// apply writes in the background. The id is returned from memory, so the write need
			// not finish first.
			pref.edit().putString(PREF_DEVICE_ID, id).apply();
		}
		return id;
	}

	public static Context getGlobalAppContext() {
		return sContext;
	}

	public static int getCurrentFragmentIdCounter() {
		return sFragmentIdCounter.get();
	}

	/**
	 * Every fragment whose id is at or below this value counts as invalidated, e.g. 12 marks ids 1
	 * to 12.
	 */
	public static void setLastFragmentInvalidate(int fragmentId) {
		sLastFragmentInvalidate = fragmentId;
	}

	public static int nextFragmentId() {
		// The first id is 1. The atomic counter gives distinct ids even to fragments created on
		// different threads.
		return sFragmentIdCounter.incrementAndGet();
	}

	public static boolean isFragmentInvalidated(int fragmentId) {
		return fragmentId <= sLastFragmentInvalidate;
	}
}
