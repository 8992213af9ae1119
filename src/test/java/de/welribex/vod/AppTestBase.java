package de.welribex.vod;

import static org.junit.Assert.fail;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

	/** Taps the view that shows the text (or its nearest clickable parent). */
	protected void clickText(String text) {
		View view = findText(controller.get().getWindow().getDecorView(), text);
		while (view != null && !view.isClickable())
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		if (view == null)
			fail("nothing to tap shows '" + text + "': " + texts());
		view.performClick();
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Starts the app and logs in as the demo parent through the top bar's login dialog; returns once profile selection shows. */
	protected MainActivity loginAsParent() throws Exception {
		final MainActivity activity = startApp(null);
		waitForText("Anmelden");
		activity.findViewById(R.id.topbar_login).performClick();
		waitUntil("login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(R.id.login_btn) != null;
			}
		});
		((android.widget.EditText) activity.findViewById(R.id.email_edittext)).setText("demo@example.com");
		((android.widget.EditText) activity.findViewById(R.id.password_edittext)).setText("geheim");
		activity.findViewById(R.id.login_btn).performClick();
		waitUntil("profile selection", new Callable<Boolean>() {
			public Boolean call() {
				return "ProfileSelectionDialogFragment".equals(ScreenReport.topFragment(activity));
			}
		});
		return activity;
	}
}
