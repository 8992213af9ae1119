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
import android.widget.AbsListView;
import android.widget.EditText;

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

	// ---- steps of issue 18 (sub-profiles) ----

	/** The shown view with the id, in the activity or an open dialog (null if none). */
	protected View view(int id) {
		List<View> roots = ScreenReport.roots(controller.get());
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		return null;
	}

	/** Waits until a view with the id shows, then returns it. */
	protected View waitForView(final int id) throws Exception {
		waitUntil("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				return view(id) != null;
			}
		});
		return view(id);
	}

	/** Taps the shown text (its nearest clickable view), as the user does. */
	protected void tapText(String text) throws Exception {
		waitForText(text);
		List<View> roots = ScreenReport.roots(controller.get());
		View v = ScreenReport.findText(roots.get(roots.size() - 1), text);
		for (int i = roots.size() - 1; v == null; i--)
			v = ScreenReport.findText(roots.get(i - 1), text);
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls the list until it shows the text (lists lay out only the items in sight). */
	protected void scrollTo(int listId, String text) throws Exception {
		AbsListView list = (AbsListView) waitForView(listId);
		for (int i = 0; i < list.getCount() && ScreenReport.findText(list, text) == null; i++) {
			list.setSelection(i);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Logs in as the demo parent (login dialog, parent tile, PIN) and waits for the parent's home page. */
	protected void loginAsParentOnHomePage() throws Exception {
		startApp(null);
		waitForView(R.id.topbar_login).performClick();
		((EditText) waitForView(R.id.email_edittext)).setText("demo@example.com");
		((EditText) view(R.id.password_edittext)).setText("geheim");
		view(R.id.login_btn).performClick();
		scrollTo(R.id.profiles, "Anna");
		tapText("Anna");
		((EditText) waitForView(R.id.check_pin_edittext)).setText("1234");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the dialog focuses its field 100 ms after showing
		view(R.id.check_pin_send_button).performClick();
		waitUntil("the parent's home page", new Callable<Boolean>() {
			public Boolean call() {
				return "ServiceCategoryFragment".equals(ScreenReport.topFragment(controller.get()));
			}
		});
	}
}
