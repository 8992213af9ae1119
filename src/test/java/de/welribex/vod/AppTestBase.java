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

	// ---- reusable steps (Order 14) ----

	/** Finds a shown view by id, in the activity or in an open dialog. */
	protected android.view.View findShown(int id) {
		List<android.view.View> roots = new java.util.ArrayList<android.view.View>();
		for (android.support.v4.app.Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null
					&& ((android.support.v4.app.DialogFragment) f).getDialog().isShowing())
				roots.add(0, ((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView());
		}
		roots.add(controller.get().getWindow().getDecorView());
		for (android.view.View root : roots) {
			android.view.View v = shownWithId(root, id);
			if (v != null)
				return v;
		}
		return null;
	}

	private static android.view.View shownWithId(android.view.View v, int id) {
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.View found = shownWithId(((android.view.ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits until a view with the id is shown and returns it. */
	protected android.view.View waitForView(final int id) throws Exception {
		waitUntil("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				return findShown(id) != null;
			}
		});
		return findShown(id);
	}

	/** Starts the app and logs in with the demo account through the login dialog; ends on the profile selection. */
	protected void loginWithDemoAccount() throws Exception {
		startApp(null);
		waitForText("Anmelden");
		waitForView(R.id.topbar_login).performClick();
		((android.widget.EditText) waitForView(R.id.email_edittext)).setText("demo@example.com");
		((android.widget.EditText) findShown(R.id.password_edittext)).setText("geheim");
		findShown(R.id.login_btn).performClick();
		waitForText("Lena");
	}

	/** Taps the profile tile with the name in the profile selection. */
	protected void selectProfile(String name) throws Exception {
		android.widget.GridView grid = (android.widget.GridView) waitForView(R.id.profiles);
		for (int p = 0; p < grid.getCount(); p++) {
			grid.setSelection(p);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			for (int i = 0; i < grid.getChildCount(); i++) {
				android.view.View tile = grid.getChildAt(i);
				android.widget.TextView title = (android.widget.TextView) tile.findViewById(R.id.profile_select_title);
				if (title != null && name.equals(title.getText().toString())) {
					tile.performClick();
					return;
				}
			}
		}
		fail("no profile tile " + name + "; screen shows " + texts());
	}

	/** Logs in and selects the parent's profile with the PIN; ends on the parent's home page. */
	protected void loginAsParent() throws Exception {
		loginWithDemoAccount();
		selectProfile("Anna");
		android.widget.EditText pin = (android.widget.EditText) waitForView(R.id.check_pin_edittext);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the dialog focuses its field after 100 ms
		pin.setText("1234");
		findShown(R.id.check_pin_send_button).performClick();
		waitForHomePage();
	}

	/** Logs in and selects the school child's profile (Lena); ends on her home page. */
	protected void loginAsSchoolChild() throws Exception {
		loginWithDemoAccount();
		selectProfile("Lena");
		waitForHomePage();
	}

	/** Logs in and selects the pre-school child's profile (Tim); ends on his home page. */
	protected void loginAsPreSchoolChild() throws Exception {
		loginWithDemoAccount();
		selectProfile("Tim");
		waitForHomePage();
	}

	private void waitForHomePage() throws Exception {
		waitUntil("home page", new Callable<Boolean>() {
			public Boolean call() {
				return "StartPageFragment".equals(ScreenReport.topFragment(controller.get()))
						|| "ServiceCategoryFragment".equals(ScreenReport.topFragment(controller.get()));
			}
		});
	}

	/** Taps the content-band tile of the title (a poster whose tile id ends with it), scrolling its band to it. */
	protected void tapTile(String titleGuid) throws Exception {
		tapTileIn(android.R.id.content, titleGuid);
	}

	/** Taps the tile of the title within the view with the id (e.g. an overlay's container). */
	protected void tapTileIn(final int containerId, final String titleGuid) throws Exception {
		waitUntil("tile " + titleGuid, new Callable<Boolean>() {
			public Boolean call() {
				return findShown(containerId) != null && findTile(findShown(containerId), titleGuid) != null;
			}
		});
		findTile(findShown(containerId), titleGuid).performClick();
	}

	/** The device gives the shown video view its surface (Robolectric makes none by itself). */
	protected void videoSurfaceAppears() throws Exception {
		waitUntil("video surface", new Callable<Boolean>() {
			public Boolean call() {
				return surfaceView(controller.get().getWindow().getDecorView()) != null;
			}
		});
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = org.robolectric.Shadows
				.shadowOf(surfaceView(controller.get().getWindow().getDecorView())).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : new java.util.ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}

	private android.view.SurfaceView surfaceView(android.view.View v) {
		if (v instanceof android.view.SurfaceView && v.isShown())
			return (android.view.SurfaceView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.view.SurfaceView found = surfaceView(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The shown band tile of the title under the view (each band scrolled through), or null. */
	protected android.view.View findTile(android.view.View v, String titleGuid) {
		if (!v.isShown())
			return null;
		if (v instanceof android.support.v7.widget.RecyclerView) {
			android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
			int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
			for (int p = 0; p < n; p++) {
				list.scrollToPosition(p);
				list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
						android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				for (int i = 0; i < list.getChildCount(); i++) {
					android.view.View poster = list.getChildAt(i).findViewById(R.id.band_my_poster);
					if (poster != null && poster.getTag() instanceof String && ((String) poster.getTag()).endsWith("_" + titleGuid))
						return list.getChildAt(i);
				}
			}
			return null;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View found = findTile(g.getChildAt(i), titleGuid);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The device turns to the orientation the app requested (as a phone's sensor would), if it differs. */
	protected void deviceTurnsAsRequested() {
		int requested = controller.get().getRequestedOrientation();
		boolean land = requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				|| requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
		boolean port = requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| requested == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
		int now = controller.get().getResources().getConfiguration().orientation;
		if (land && now != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
			RuntimeEnvironment.setQualifiers("+land");
			controller.configurationChange();
		} else if (port && now != android.content.res.Configuration.ORIENTATION_PORTRAIT) {
			RuntimeEnvironment.setQualifiers("+port");
			controller.configurationChange();
		}
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** Taps the phone's menu button; the screen draws frames until the side menu has slid in. */
	protected void openDrawerMenu() throws Exception {
		waitForView(R.id.topbar_drawer).performClick();
		final android.view.View decor = controller.get().getWindow().getDecorView();
		final android.graphics.Canvas canvas = new android.graphics.Canvas(
				android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
		waitUntil("side menu open", new Callable<Boolean>() {
			public Boolean call() {
				decor.draw(canvas);
				return controller.get().findViewById(R.id.left_drawer).isShown();
			}
		});
	}
}
