package de.welribex.vod;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.siemens.playoutsdk.PlayoutSdk;

import de.welribex.backend.BackendServer;
import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.general.ConnectivityChangeReceiver;
import siemens.wvlib.download.DownloadQueue;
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
		// The server path prefix must be the one the app's resources name, or the app's requests
		// would not match the server's routes.
		String prefix = RuntimeEnvironment.getApplication().getString(R.string.server_interface);
		// Port 0 lets the server pick a free port, so tests do not collide on a fixed one.
		server = new BackendServer(0, BackendServer.defaultDataFile(), prefix).start();
		// The SDK is pointed at the port chosen at runtime, because the app's resources cannot
		// know it.
		PlayoutSdk.getSrtlInterface().setCustomServer("http", "127.0.0.1", server.getPort(), prefix, 1, 0,
				"http://127.0.0.1:" + server.getPort() + "/portal");
	}

	/** Each test has a fresh Application: the download manager, its queue and connectivity receiver singletons must not keep an earlier test's context and files. */
	@Before
	public void forgetDownloadManager() throws Exception {
		// Each class must keep a static field named exactly "instance". If one is renamed,
		// getDeclaredField throws and every test fails in setup.
		for (Class<?> c : new Class<?>[] { VideoDownloadManager.class, DownloadQueue.class, ConnectivityChangeReceiver.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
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

	/** Lets the main looper and the app's background work run until the condition holds (at most 30 s). */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// There are at most 600 rounds. Each round advances the looper 50 ms and sleeps 50 ms of
		// real time for background threads, so the limit is about 30 s of real time. A null result
		// counts as false.
		for (int i = 0; i < 600; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(50);
		}
		// The failure names the top fragment and the shown texts, so a timeout shows where the app
		// stood.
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

	/** Types into the EditText with the id (on the activity or the dialogs above it). */
	protected void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** Taps the shown view with the id (on the activity or the dialogs above it). */
	protected void tap(int id) throws Exception {
		// Idling after the click runs the work the click posted to the main looper.
		waitForView(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The shown view with the id: on the dialogs above the activity first, then on the activity (null if none shows). */
	protected View view(int id) {
		// Showing dialogs are searched before the activity, so a dialog's view wins over a view
		// with the same id behind it.
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
				View v = shownWithId(((DialogFragment) f).getDialog().getWindow().getDecorView(), id);
				if (v != null)
					return v;
			}
		}
		return shownWithId(controller.get().getWindow().getDecorView(), id);
	}

	/** The first shown view with the id under the view (several bands or tiles may share one). */
	private static View shownWithId(View v, int id) {
		// isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
		// whole.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup) {
			// The search is depth first in child order; the first match wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = shownWithId(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Starts the app and logs in with e-mail and password on the login screen (top bar "Anmelden"), without waiting for the result. */
	protected void enterLogin(String email, String password) throws Exception {
		startApp(null);
		// The top bar's login button shows only after startup work, so it is waited for before
		// tapping.
		waitUntil("top bar login button", new Callable<Boolean>() {
			public Boolean call() {
				View v = controller.get().findViewById(R.id.topbar_login);
				return v != null && v.isShown();
			}
		});
		tap(R.id.topbar_login);
		waitUntil("login screen", new Callable<Boolean>() {
			public Boolean call() {
				View v = view(R.id.login_btn);
				return v != null && v.isShown();
			}
		});
		type(R.id.email_edittext, email);
		type(R.id.password_edittext, password);
		tap(R.id.login_btn);
	}

	/** Starts the app and logs in as the demo parent (demo@example.com / geheim): ends on profile selection. */
	protected MainActivity loginAsParent() throws Exception {
		// These credentials must exist in the server's default data file.
		enterLogin("demo@example.com", "geheim");
		waitForFragment("ProfileSelectionDialogFragment");
		return controller.get();
	}

	/** Taps the shown text (on the activity or the dialogs above it): its first clickable view upwards. */
	protected void tapText(String text) throws Exception {
		waitForText(text);
		// Unlike view(), this looks at the activity first and at dialogs only when the activity
		// does not show the text.
		View v = shownText(text);
		assertTrue("text not shown: " + text, v != null);
		tap(v);
		ShadowLooper.idleMainLooper();
	}

	/** The shown text view (activity or open dialog) with the text, or null. */
	protected View shownText(String text) {
		View v = ScreenReport.findText(controller.get().getWindow().getDecorView(), text);
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			// The v == null test keeps the first match and skips the remaining dialogs.
			if (v == null && f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				v = ScreenReport.findText(((DialogFragment) f).getDialog().getWindow().getDecorView(), text);
		}
		return v;
	}

	/** Taps the view, or its nearest clickable parent. */
	protected void tap(View v) {
		// Climbs until a clickable view or the root. If nothing is clickable, the topmost view
		// reached gets the click.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	/** Waits until the topmost fragment (a dialog above all) is of the named class. */
	protected void waitForFragment(final String simpleName) throws Exception {
		waitUntil("fragment " + simpleName, new Callable<Boolean>() {
			public Boolean call() {
				return simpleName.equals(ScreenReport.topFragment(controller.get()));
			}
		});
	}

	/** Ends the running app (as the user closing it) and starts it again from its launcher. */
	protected MainActivity restartApp(Intent intent) {
		// The old activity goes through its whole teardown before startApp replaces the
		// controller.
		controller.pause().stop().destroy();
		return startApp(intent);
	}

	/** How many requests to the path (e.g. "v4/login.ashx") the stand-in received whose query or body hold all the parts. */
	protected int requests(String path, String... parts) {
		int n = 0;
		for (String r : server.getRequests()) {
			// Records start with the path and a space, so "v4/login.ashx" does not match a longer
			// path that starts with it. The parts may match anywhere in the record.
			boolean all = r.startsWith(path + " ");
			for (String part : parts)
				all &= r.contains(part);
			if (all)
				n++;
		}
		return n;
	}

	/** Waits until a view with the id shows, then returns it. */
	protected View waitForView(final int id) throws Exception {
		// getResourceEntryName only names the view in a timeout message; it throws for an id that
		// is not a resource.
		waitUntil("view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				return view(id) != null && view(id).isShown();
			}
		});
		return view(id);
	}

	/** Logs in as the demo parent (login dialog, parent tile, PIN) and waits for the parent's home page. */
	protected MainActivity loginAsParentOnHomePage() throws Exception {
		// Anna is the parent profile of the demo account, protected by the PIN 1234.
		loginAs("Anna", "1234");
		return controller.get();
	}

	/** Taps the top bar's menu button (phone) and lets the drawer slide open, frame by frame. */
	protected void openDrawer() throws Exception {
		tap(R.id.topbar_drawer);
		final View drawer = controller.get().findViewById(R.id.left_drawer);
		// The drawer's direct parent must be the DrawerLayout.
		final DrawerLayout layout = (DrawerLayout) drawer.getParent();
		waitUntil("drawer open", new Callable<Boolean>() {
			public Boolean call() {
				// what drawing a frame does: the drawer's slide advances
				layout.computeScroll();
				return layout.isDrawerOpen(drawer);
			}
		});
	}

	/** The tile of the profile grid (selection or profile list) that shows the text, scrolled into view; null if none. */
	protected View profileTile(String text) throws Exception {
		GridView grid = (GridView) waitForView(R.id.profiles);
		// A GridView lays out only tiles near the selection. Each position is selected in turn and
		// the looper given 50 ms, so every tile gets laid out once.
		for (int p = 0; p < grid.getCount(); p++) {
			grid.setSelection(p);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (ScreenReport.findText(grid.getChildAt(i), text) != null)
					return grid.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the profile tile with the name in the profile selection. */
	protected void selectProfile(String name) throws Exception {
		View tile = profileTile(name);
		if (tile == null)
			fail("no profile tile " + name + "; screen shows " + texts());
		tile.performClick();
	}

	/**
	 * Starts the app, logs in as the demo account and taps the profile with the name; the main
	 * profile's PIN is typed when one is given. Ends on the profile's home page.
	 */
	protected void loginAs(String profileName, String pin) throws Exception {
		loginAsParent();
		selectProfile(profileName);
		if (pin != null) {
			EditText field = (EditText) waitForView(R.id.check_pin_edittext);
			// a user types after the dialog's own focus tap (posted 100 ms after it opens)
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			field.setText(pin);
			view(R.id.check_pin_send_button).performClick();
		}
		// ServiceCategoryFragment on top marks the profile's home page.
		waitForFragment("ServiceCategoryFragment");
	}

	/** Taps the tile at the index of the home page band with the title and waits for the asset's detail page. */
	protected void openDetailFromBand(String bandTitle, int index) throws Exception {
		waitUntil("band " + bandTitle, () -> shownText(bandTitle) != null);
		// The band is taken as the title view's grandparent, so this depends on the band layout's
		// nesting.
		ViewGroup band = (ViewGroup) shownText(bandTitle).getParent().getParent();
		((ViewGroup) band.findViewById(R.id.band_container_row)).getChildAt(index).performClick();
		waitUntil("detail page", () -> view(R.id.asset_detail_title) != null);
	}

	/**
	 * The set compares by identity, so each SurfaceView gets surfaceCreated once, whatever its
	 * equals does.
	 */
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
		// && binds tighter than ||. Only a landscape or portrait request that differs from the
		// current orientation changes anything; other requested orientations leave the screen as
		// it is.
		if (land && current != Configuration.ORIENTATION_LANDSCAPE || port && current != Configuration.ORIENTATION_PORTRAIT) {
			// "+land" and "+port" change only the orientation among the current qualifiers.
			RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
			// The activity gets a copy of the application's new configuration.
			controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		}
		createSurfaces(activity.getWindow().getDecorView());
	}

	private void createSurfaces(View v) {
		// A hidden SurfaceView is neither created nor recorded, so it gets its surface on a later
		// call once it shows.
		if (v instanceof SurfaceView && v.isShown() && createdSurfaces.add((SurfaceView) v)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) v).getFakeSurfaceHolder();
			// The callback list is copied because a callback may register or remove callbacks
			// while it runs.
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
		// Every bind to the service gets this one binder, from a service created once here.
		IBinder binder = Robolectric.buildService(service).create().get().onBind(new Intent(RuntimeEnvironment.getApplication(), service));
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
	}

	/** The requests the stand-in received, one "path reply-code" each, in order. */
	protected List<String> replies() {
		List<String> out = new ArrayList<String>();
		for (String r : server.getRequests()) {
			// The split limit of 3 cuts "path code rest" down to "path code". For example,
			// "v4/login.ashx 200 ..." becomes "v4/login.ashx 200". A record with only a path stays
			// as it is.
			String[] words = r.split(" ", 3);
			out.add(words.length > 1 ? words[0] + " " + words[1] : words[0]);
		}
		return out;
	}

	/** Taps the content-band tile of the title (a poster whose tile id ends with it), scrolling its band to it. */
	protected void tapTile(String titleGuid) throws Exception {
		// android.R.id.content spans the whole activity content.
		tapTileIn(android.R.id.content, titleGuid);
	}

	/** Taps the tile of the title within the view with the id (e.g. an overlay's container). */
	protected void tapTileIn(final int containerId, final String titleGuid) throws Exception {
		waitUntil("tile " + titleGuid, new Callable<Boolean>() {
			public Boolean call() {
				return view(containerId) != null && findTile(view(containerId), titleGuid) != null;
			}
		});
		findTile(view(containerId), titleGuid).performClick();
	}

	/** The shown band tile of the title under the view (each band scrolled through), or null. */
	protected View findTile(View v, String titleGuid) {
		if (!v.isShown())
			return null;
		if (v instanceof android.support.v7.widget.RecyclerView) {
			android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
			// A RecyclerView without an adapter has no tiles.
			int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
			for (int p = 0; p < n; p++) {
				// Measuring and laying out right after the scroll gives the item at p a child view
				// without waiting for a frame.
				list.scrollToPosition(p);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				for (int i = 0; i < list.getChildCount(); i++) {
					View poster = list.getChildAt(i).findViewById(R.id.band_my_poster);
					// Matching from the underscore means "E-2011" matches a tag ending "_E-2011"
					// but not one ending "_SE-2011".
					if (poster != null && poster.getTag() instanceof String && ((String) poster.getTag()).endsWith("_" + titleGuid))
						return list.getChildAt(i);
				}
			}
			// Inside a RecyclerView only the items' posters are checked; its subtree is not
			// searched further.
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findTile(g.getChildAt(i), titleGuid);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
