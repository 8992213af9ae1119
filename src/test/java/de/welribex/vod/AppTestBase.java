package de.welribex.vod;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.backend.BackendServer;
import de.welribex.vod.activity.MainActivity;
import siemens.wvlib.download.VideoDownloadManager;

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

	/** Logs in with the demo account and picks the parent profile (PIN) until the parent's home page shows. */
	protected MainActivity logInAsParentOnHomePage() throws Exception {
		final MainActivity activity = startApp(null);
		waitUntilShown(R.id.topbar_login);
		shownView(R.id.topbar_login).performClick();
		waitUntilShown(R.id.email_edittext);
		((EditText) shownView(R.id.email_edittext)).setText("demo@example.com");
		((EditText) shownView(R.id.password_edittext)).setText("geheim");
		shownView(R.id.login_btn).performClick();
		waitUntilShown(R.id.profiles);
		// the parent's tile comes after the children's: scroll to it
		final GridView grid = (GridView) shownView(R.id.profiles);
		grid.setSelection(grid.getAdapter().getCount() - 1);
		waitUntil("parent tile", new Callable<Boolean>() {
			public Boolean call() {
				return parentTile(grid) != null;
			}
		});
		parentTile(grid).performClick();
		waitUntil("PIN field", new Callable<Boolean>() {
			public Boolean call() {
				View pin = shownView(R.id.check_pin_edittext);
				return pin != null && pin.hasFocus();
			}
		});
		((EditText) shownView(R.id.check_pin_edittext)).setText("1234");
		shownView(R.id.check_pin_send_button).performClick();
		waitUntil("parent's home page", new Callable<Boolean>() {
			public Boolean call() {
				return "ServiceCategoryFragment".equals(ScreenReport.topFragment(activity)) && PlayoutSdk.getSrtlInterface().isLoggedIn();
			}
		});
		return activity;
	}

	private static View parentTile(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.profile_select_title);
			if (title != null && "Anna".equals(title.getText().toString()))
				return grid.getChildAt(i);
		}
		return null;
	}

	/** The shown view with the id, in an open dialog or in the activity (null if none). */
	protected View shownView(int id) {
		List<View> roots = new ArrayList<View>();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				roots.add(((DialogFragment) f).getDialog().getWindow().getDecorView());
		roots.add(controller.get().getWindow().getDecorView());
		for (View root : roots) {
			View v = root.findViewById(id);
			if (v != null && v.isShown())
				return v;
		}
		return null;
	}

	protected void waitUntilShown(final int id) throws Exception {
		waitUntil("view " + controller.get().getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				return shownView(id) != null;
			}
		});
	}

	/** Opens the phone's drawer with its menu button and taps the drawer entry. */
	protected void tapInDrawer(final int id) throws Exception {
		shownView(R.id.topbar_drawer).performClick();
		waitUntil("drawer open", new Callable<Boolean>() {
			public Boolean call() {
				// a frame drawn moves the sliding drawer on (Robolectric draws none by itself)
				View decor = controller.get().getWindow().getDecorView();
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
				return shownView(id) != null && controller.get().findViewById(R.id.left_drawer).getX() >= 0;
			}
		});
		shownView(id).performClick();
	}

	/** Each test has a fresh Application: the download manager singleton must not keep an earlier test's context and files. */
	@Before
	public void forgetDownloadManager() throws Exception {
		Field instance = VideoDownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}
}
