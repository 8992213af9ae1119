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

	/** The parent's home page: log in as the demo parent, pick the main profile, enter the PIN. */
	protected MainActivity openParentHome() throws Exception {
		MainActivity activity = startApp(null);
		waitForText("Anmelden");
		activity.findViewById(R.id.topbar_login).performClick();
		waitUntil("login dialog", new Callable<Boolean>() {
			public Boolean call() {
				return findInDialogs(R.id.login_btn) != null;
			}
		});
		((android.widget.EditText) findInDialogs(R.id.email_edittext)).setText("demo@example.com");
		((android.widget.EditText) findInDialogs(R.id.password_edittext)).setText("geheim");
		findInDialogs(R.id.login_btn).performClick();
		waitUntil("profile selection", new Callable<Boolean>() {
			public Boolean call() {
				return findInDialogs(R.id.profiles) != null && ((android.widget.GridView) findInDialogs(R.id.profiles)).getCount() > 0;
			}
		});
		android.widget.GridView profiles = (android.widget.GridView) findInDialogs(R.id.profiles);
		profiles.setSelection(profiles.getCount() - 1); // the parent's tile follows the children's: scroll to it
		ShadowLooper.idleMainLooper();
		clickText("Anna");
		waitUntil("PIN dialog", new Callable<Boolean>() {
			public Boolean call() {
				return findInDialogs(R.id.check_pin_send_button) != null;
			}
		});
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog focuses its field after 100 ms
		((android.widget.EditText) findInDialogs(R.id.check_pin_edittext)).setText("1234");
		findInDialogs(R.id.check_pin_send_button).performClick();
		waitUntil("parent home page", new Callable<Boolean>() {
			public Boolean call() {
				return "ServiceCategoryFragment".equals(ScreenReport.topFragment(controller.get()));
			}
		});
		return activity;
	}

	/** The shown view with this id, in the activity or a dialog above it. */
	protected android.view.View findInDialogs(int id) {
		for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
				android.view.View v = ((android.support.v4.app.DialogFragment) f).getDialog().findViewById(id);
				if (v != null && v.isShown())
					return v;
			}
		}
		android.view.View v = controller.get().findViewById(id);
		return v != null && v.isShown() ? v : null;
	}

	/** Taps the clickable view that shows the text (or the nearest clickable parent of it). */
	protected void clickText(String text) {
		android.view.View v = findText(controller.get().getWindow().getDecorView(), text);
		for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (v == null && f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null)
				v = findText(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), text);
		if (v == null)
			fail("no view shows '" + text + "'");
		while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View)
			v = (android.view.View) v.getParent();
		v.performClick();
	}

	private static android.view.View findText(android.view.View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()).trim()))
			return view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				android.view.View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
