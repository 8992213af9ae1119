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
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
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

	/** Finds a shown view by id in the open dialogs, topmost first, then in the activity. */
	protected View findView(int id) {
		List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment f = fragments.get(i);
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
				View v = ((DialogFragment) f).getDialog().findViewById(id);
				if (v != null && v.isShown())
					return v;
			}
		}
		return controller.get().findViewById(id);
	}

	/**
	 * Starts the app and logs in as the demo parent as its user does: top-bar login, e-mail and
	 * password, the parent's tile in the profile selection, the PIN; waits for the parent's home page.
	 */
	protected MainActivity startAppAsParent() throws Exception {
		startApp(null);
		waitForText("Anmelden");
		findView(R.id.topbar_login).performClick();
		waitUntil("login form", new Callable<Boolean>() {
			public Boolean call() {
				return findView(R.id.email_edittext) != null;
			}
		});
		((EditText) findView(R.id.email_edittext)).setText("demo@example.com");
		((EditText) findView(R.id.password_edittext)).setText("geheim");
		findView(R.id.login_btn).performClick();
		waitUntil("profile selection", new Callable<Boolean>() {
			public Boolean call() {
				return findView(R.id.profiles) != null;
			}
		});
		final GridView profiles = (GridView) findView(R.id.profiles);
		// the parent's tile comes after the children's: scroll it into view
		profiles.setSelection(profiles.getAdapter().getCount() - 1);
		waitForText("Anna");
		View tile = null;
		for (int i = 0; i < profiles.getChildCount() && tile == null; i++) {
			TextView title = (TextView) profiles.getChildAt(i).findViewById(R.id.profile_select_title);
			if (title != null && "Anna".equals(title.getText().toString()))
				tile = title;
		}
		while (!tile.hasOnClickListeners())
			tile = (View) tile.getParent();
		tile.performClick();
		waitUntil("PIN dialog", new Callable<Boolean>() {
			public Boolean call() {
				return findView(R.id.check_pin_edittext) != null;
			}
		});
		// the dialog focuses its PIN field (raising the keyboard) 100 ms after it shows: type then
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		((EditText) findView(R.id.check_pin_edittext)).setText("1234");
		findView(R.id.check_pin_send_button).performClick();
		waitUntil("parent's home page", new Callable<Boolean>() {
			public Boolean call() {
				return "ServiceCategoryFragment".equals(ScreenReport.topFragment(controller.get()));
			}
		});
		return controller.get();
	}

	/** Taps the top bar's menu button (phone) and lets the drawer slide open, frame by frame. */
	protected void openDrawer() throws Exception {
		findView(R.id.topbar_drawer).performClick();
		final View drawer = findView(R.id.left_drawer);
		final DrawerLayout layout = (DrawerLayout) drawer.getParent();
		waitUntil("drawer open", new Callable<Boolean>() {
			public Boolean call() {
				// what drawing a frame does: the drawer's slide advances
				layout.computeScroll();
				return layout.isDrawerOpen(drawer);
			}
		});
	}
}
