/*
 * Runs the app's account screens through AppTestBase: it logs in as the parent, reaches the home
 * page, acts through views and compares the screen with what the local backend server records. The
 * first test covers the account page's payment data, the mobile data switch and logout with
 * restart. The second covers renaming and removing devices. The third runs in a landscape tablet
 * configuration, reaches the same pages through the settings popup menu and checks that on a
 * mobile network a play tap asks for a token only while the switch is on.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.SrtlInterface;
import com.siemens.playoutsdk.managers.URLCreator;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.tools.managers.SrtlVideoDownloadManager;

/** My account and my devices, from the parent's home page. */
public class AccountJobsTest extends AppTestBase {

	private static final String USER = "demo@example.com";

	@Test
	public void myAccountShowsPaymentStoresMobileDataAndLogsOut() throws Exception {
		// The subscription is activated at the server before login so the account page has payment
		// details to show.
		server.activateSubscription(USER);
		MainActivity activity = loginAsParentOnHomePage();
		view(R.id.setting_cb_item3).performClick();
		waitForText(USER);
		assertTrue(texts().containsAll(Arrays.asList("Kreditkarte:", "Kartennummer: XXXXXXXXXXXX1111", "4.99 EUR")));

		Switch mobile = (Switch) view(R.id.my_account_mobile_data_switch);
		// The expected value is the opposite of the switch's current state, boxed so it can be
		// compared with the stored object.
		Boolean on = !mobile.isChecked();
		mobile.performClick();
		// A single click must write the new value under the SDK's persistent id, into the download
		// manager's file and into its in-memory state, and all three must match.
		assertEquals(on, PersistentDataController.returnPersistentObject(activity, SrtlInterface.PersistentDataControllerIds.PERSISTENT_MOBILE_DATA_ENABLED));
		// the file the download manager and the player's token request read
		assertEquals(on, SrtlVideoDownloadManager.loadDataFromStorage(activity, "mobiledwnloads.srtl"));
		assertEquals(on, SrtlVideoDownloadManager.getInstance(activity).isMobileDownloads());

		// Read before logout so the test can then wait for the server to drop exactly this
		// session.
		final String sessionId = PlayoutSdk.getSrtlInterface().getParam(URLCreator.S_ID);
		view(R.id.my_account_logout_button).performClick();
		waitUntil("session ended at the server", new Callable<Boolean>() {
			public Boolean call() {
				return !server.hasSession(sessionId);
			}
		});
		// Logout finishes the activity and starts another. Launching that intent must reach the
		// start page with no session.
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		startApp(restart);
		waitForText("Jetzt gratis testen");
		assertFalse(PlayoutSdk.getSrtlInterface().isLoggedIn());
	}

	@Test
	public void myDevicesRenamesAndRemovesDevicesAndRefusesAnEmptyName() throws Exception {
		loginAsParentOnHomePage();
		openDrawer();
		tap(R.id.drawer_devices);
		// The heading counts registered devices against the limit, two of three here.
		waitForText("Meine Geräte (2/3)");
		assertTrue(texts().containsAll(Arrays.asList("Wohnzimmer-TV", "DEV-TV", "Tablet", "DEV-TAB")));

		// rename the first device: an empty name is refused, a new one is stored and shown
		((LinearLayout) view(R.id.my_devices_column_edit)).getChildAt(0).performClick();
		waitForText("Gerät umbenennen");
		EditText name = (EditText) view(R.id.edit_text);
		// A name of a single space counts as empty, so the confirm button is disabled.
		name.setText(" ");
		assertFalse(view(R.id.positive_button).isEnabled());
		name.setText("Kinderzimmer");
		view(R.id.positive_button).performClick();
		waitForText("Kinderzimmer");
		// The server lists each device as id then name, which shows the rename reached the server
		// and not only the screen.
		assertEquals(Arrays.asList("DEV-TV Kinderzimmer", "DEV-TAB Tablet"), server.getDevices(USER));

		// remove the second device after the confirmation
		((LinearLayout) view(R.id.my_devices_column_remove)).getChildAt(1).performClick();
		// Removal goes through a confirmation dialog; the count drops to one of three only after
		// its positive button is tapped.
		waitForText("Gerät entfernen");
		view(R.id.positive_button).performClick();
		waitForText("Meine Geräte (1/3)");
		assertFalse(texts().contains("DEV-TAB"));
		assertEquals(Arrays.asList("DEV-TV Kinderzimmer"), server.getDevices(USER));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void tabletSettingsMenuOpensDevicesAndAccountWhoseSwitchGatesStreamingOverMobileData() throws Exception {
		// Activated so the account dialog has payment data, which setMobileDataInMyAccount
		// asserts.
		server.activateSubscription(USER);
		final MainActivity activity = loginAsParentOnHomePage();
		chooseInSettingsMenu(R.id.topbar_my_devices);
		waitForText("Meine Geräte (2/3)");
		assertTrue(texts().containsAll(Arrays.asList("Wohnzimmer-TV", "DEV-TV", "Tablet", "DEV-TAB")));

		openFirstTitle(activity);
		// Makes the active network a connected mobile connection, so the mobile data switch
		// decides whether playing may start.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

		// over mobile data, streaming starts (token requested) only while the switch allows it
		setMobileDataInMyAccount(true);
		view(R.id.asset_detail_video_holder_img_play).performClick();
		waitUntil("token requested", new Callable<Boolean>() {
			public Boolean call() {
				return requests("v4/getToken.ashx") > 0;
			}
		});
		// Opens a fresh detail page for the second play attempt.
		openFirstTitle(activity);

		setMobileDataInMyAccount(false);
		// The token count before the tap; it must be unchanged two seconds later.
		final int tokens = requests("v4/getToken.ashx");
		view(R.id.asset_detail_video_holder_img_play).performClick();
		// The condition turns true only once two seconds have passed, so this is a fixed wait
		// during which a token request could still arrive.
		waitUntil("a while", new Callable<Boolean>() {
			long end = System.currentTimeMillis() + 2000;

			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
		assertEquals(tokens, requests("v4/getToken.ashx"));
	}

	/**
	 * Opens the settings popup, checks that it is showing and calls its click listener through the
	 * shadow with the wanted item.
	 */
	private void chooseInSettingsMenu(int item) {
		view(R.id.topbar_settings).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(menu).isShowing());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
	}

	/** The tablet's account dialog over the current page: payment shown, switch set, closed. */
	private void setMobileDataInMyAccount(boolean on) throws Exception {
		chooseInSettingsMenu(R.id.topbar_my_account);
		waitForText(USER);
		assertTrue(texts().containsAll(Arrays.asList("Kreditkarte:", "4.99 EUR")));
		Switch mobile = (Switch) view(R.id.my_account_mobile_data_switch);
		// Clicks only when the state differs, so asking for the current value leaves the switch
		// alone.
		if (mobile.isChecked() != on)
			mobile.performClick();
		view(R.id.dialog_close_wrap).performClick();
		// The dialog counts as closed once the switch view can no longer be found.
		waitUntil("account dialog closed", new Callable<Boolean>() {
			public Boolean call() {
				return view(R.id.my_account_mobile_data_switch) == null;
			}
		});
	}

	/** Home (the logo), then the first title of the first band: its detail page. */
	private void openFirstTitle(MainActivity activity) throws Exception {
		view(R.id.topbar_logo).performClick();
		waitForView(R.id.setting_cb_item3);
		firstTile(activity.getWindow().getDecorView()).performClick();
		waitForView(R.id.asset_detail_video_holder_img_play);
	}

	/**
	 * Searches the view tree depth first for the first shown RecyclerView and returns its first
	 * child. A hidden list is passed over and its own children are searched. A shown list with no
	 * children ends the search with null, and null also comes back when no list is found.
	 */
	private static View firstTile(View v) {
		if (v instanceof RecyclerView && v.isShown())
			return ((RecyclerView) v).getChildAt(0);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View tile = firstTile(((ViewGroup) v).getChildAt(i));
				if (tile != null)
					return tile;
			}
		return null;
	}
}
