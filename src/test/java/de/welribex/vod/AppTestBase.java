package de.welribex.vod;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.backend.BackendServer;
import de.welribex.vod.activity.MainActivity;

/**
 * The app as its user runs it: MainActivity with the manifest's WelribexApplication under
 * Robolectric, against the backend stand-in on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;
	protected ActivityController<MainActivity> controller;

	@Before
	public void startBackend() throws Exception {
		String prefix = RuntimeEnvironment.getApplication().getString(R.string.server_interface);
		server = new BackendServer(0, BackendServer.defaultDataFile(), prefix).start();
		PlayoutSdk.getSrtlInterface().setCustomServer("http", "127.0.0.1", server.getPort(), prefix, 1, 0,
				"http://127.0.0.1:" + server.getPort() + "/portal");
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Starts the launcher activity, as the launcher does, with an optional intent. */
	protected MainActivity startApp(Intent intent) {
		controller = intent == null ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
		return controller.setup().visible().get();
	}

	/** Lets the main looper and the app's background work run until the condition holds (at most 15 s). */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(50);
		}
		fail("timed out waiting for: " + what + "; screen shows " + ScreenReport.topFragment(controller.get()) + " " + texts());
	}

	/** Waits until the screen shows the text. */
	protected void waitForText(final String text) throws Exception {
		waitUntil("text '" + text + "'", new Callable<Boolean>() {
			public Boolean call() {
				return texts().contains(text);
			}
		});
	}

	protected List<String> texts() {
		return ScreenReport.visibleTexts(controller.get());
	}

	// ---- steps of the playback jobs (issue 16) ----

	/** The shown view (activity or open dialog) with the id, or null. */
	protected View shownView(int id) {
		View v = controller.get().findViewById(id);
		if (v != null && v.isShown())
			return v;
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				v = ((DialogFragment) f).getDialog().findViewById(id);
				if (v != null && v.isShown())
					return v;
			}
		}
		return null;
	}

	/** The shown text view (activity or open dialog) with the text, or null. */
	protected View shownText(String text) {
		View v = findText(controller.get().getWindow().getDecorView(), text);
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null)
				v = findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
		}
		return v;
	}

	private static View findText(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Taps the view, or its nearest clickable parent. */
	protected void tap(View v) {
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Starts the app, logs in as the demo account from the start page and taps the profile with the
	 * name (scrolling the profile grid to it); the main profile's PIN is typed when one is given.
	 */
	protected void loginAs(final String profileName, String pin) throws Exception {
		startApp(null);
		waitForText("Anmelden");
		tap(shownText("Anmelden"));
		waitUntil("login dialog", () -> shownView(R.id.email_edittext) != null);
		((EditText) shownView(R.id.email_edittext)).setText("demo@example.com");
		((EditText) shownView(R.id.password_edittext)).setText("geheim");
		shownView(R.id.login_btn).performClick();
		waitUntil("profile selection", () -> shownView(R.id.profiles) != null);
		final GridView grid = (GridView) shownView(R.id.profiles);
		waitUntil("profile " + profileName, () -> {
			if (shownText(profileName) == null)
				grid.setSelection(grid.getAdapter().getCount() - 1);
			return shownText(profileName) != null;
		});
		tap(shownText(profileName));
		if (pin != null) {
			waitUntil("PIN dialog", () -> shownView(R.id.check_pin_edittext) != null);
			// a user types after the dialog's own focus tap (posted 100 ms after it opens)
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			((EditText) shownView(R.id.check_pin_edittext)).setText(pin);
			shownView(R.id.check_pin_send_button).performClick();
		}
		waitUntil("home page", () -> "ServiceCategoryFragment".equals(ScreenReport.topFragment(controller.get())));
	}

	/** Taps the tile at the index of the home page band with the title and waits for the asset's detail page. */
	protected void openDetailFromBand(String bandTitle, int index) throws Exception {
		waitUntil("band " + bandTitle, () -> shownText(bandTitle) != null);
		ViewGroup band = (ViewGroup) shownText(bandTitle).getParent().getParent();
		((ViewGroup) band.findViewById(R.id.band_container_row)).getChildAt(index).performClick();
		waitUntil("detail page", () -> shownView(R.id.asset_detail_title) != null);
	}

	private final Set<SurfaceView> createdSurfaces = Collections.newSetFromMap(new IdentityHashMap<SurfaceView, Boolean>());

	/**
	 * Does what the device's window system does between two looper turns, which Robolectric leaves
	 * out: turns the screen to the orientation the activity requests (a configuration change) and
	 * creates the surface of each newly shown SurfaceView.
	 */
	protected void deviceTurn() {
		MainActivity activity = controller.get();
		int requested = activity.getRequestedOrientation();
		boolean land = requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		boolean port = requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT || requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		int current = activity.getResources().getConfiguration().orientation;
		if (land && current != Configuration.ORIENTATION_LANDSCAPE || port && current != Configuration.ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
			controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		}
		createSurfaces(activity.getWindow().getDecorView());
	}

	private void createSurfaces(View v) {
		if (v instanceof SurfaceView && v.isShown() && createdSurfaces.add((SurfaceView) v)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
				callback.surfaceCreated(holder);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				createSurfaces(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Hosts the app's service as the device would: a bind to it gets the created service's binder. */
	protected void hostService(Class<? extends Service> service) {
		IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent(RuntimeEnvironment.getApplication(), service));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
	}
}

