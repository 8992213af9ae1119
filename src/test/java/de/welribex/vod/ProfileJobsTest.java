/*
 * Drives the app from the parent's login through the profile screen against the test server,
 * checking the profile tiles, the parent PIN, the PIN reset mail, and how a profile is left by
 * hand or by idling. Each test logs in with loginAsParent and waits for "Lena" before it touches a
 * tile. server.getRelogins records each profile relogin as an id with the server's reply code, so
 * tests check order and count through it. enterPin relies on awaitDialog, which waits for a view
 * and then lets one second of main-looper time pass before returning it.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.siemens.playoutsdk.PlayoutSdk;

/** Profile selection, the parent PIN, forgot PIN, leaving a profile. */
public class ProfileJobsTest extends AppTestBase {

	@Test
	public void profileSelectionListsProfilesAndChildTileOpensItsHomePage() throws Exception {
		loginAsParent();
		waitForText("Lena");
		// subList(0, 4) compares only the tile's first four texts: name, age range, allowed hours
		// and daily duration. Any further texts in the tile are ignored.
		assertEquals(Arrays.asList("Lena", "3-9 Jahre", "08:00 - 20:00", "01:00 Std."), ScreenReport.visibleTexts(profileTile("Lena")).subList(0, 4));
		assertEquals(Arrays.asList("Tim", "3-6 Jahre", "09:00 - 18:00", "00:30 Std."), ScreenReport.visibleTexts(profileTile("Tim")).subList(0, 4));
		assertNotNull(profileTile("Anna"));
		assertNotNull(profileTile("Neues Profil"));
		final ImageView avatar = (ImageView) profileTile("Lena").findViewById(R.id.profile_select_img);
		// The avatar loads after the tile appears, so the wait ends only once the drawable is a
		// bitmap 160 pixels wide. An earlier placeholder drawable does not pass.
		waitUntil("avatar from the stand-in (160x90)", new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 160;
			}
		});

		profileTile("Lena").performClick();
		waitForFragment("ServiceCategoryFragment");
		// A child tile opens without a PIN, and its single relogin succeeds with notf_2.
		assertEquals(Arrays.asList("SUB-1 notf_2"), server.getRelogins());
		assertEquals("SUB-1", PlayoutSdk.getSrtlInterface().getSelectedProfile().getSuId());
		assertTrue(texts().contains("Abmelden"));
	}

	@Test
	public void noNewProfileTileAtTheMaximum() throws Exception {
		// With the limit at 2 sub-accounts, the "Neues Profil" tile is gone while the parent's
		// tile stays.
		server.setMaxSubAccounts("demo@example.com", 2);
		loginAsParent();
		waitForText("Lena");
		assertNotNull(profileTile("Anna"));
		assertEquals(null, profileTile("Neues Profil"));
	}

	@Test
	public void parentTileAsksForThePin() throws Exception {
		loginAsParent();
		waitForText("Lena");
		profileTile("Anna").performClick();
		enterPin("9999");
		waitForText("Die eingegebene PIN ist falsch.");
		// The wrong PIN is refused by the server: the relogin for MAIN-1 answers err_50, and it is
		// the only relogin so far.
		assertEquals(Arrays.asList("MAIN-1 err_50"), server.getRelogins());

		enterPin("1234");
		waitForFragment("ServiceCategoryFragment");
		// Index 1 is the second relogin, the one made with the correct PIN.
		assertEquals("MAIN-1 notf_2", server.getRelogins().get(1));
		assertTrue(PlayoutSdk.getSrtlInterface().isSelectedMainAccount());
	}

	@Test
	public void inOfflineModeLeavingThePageChecksThePin() throws Exception {
		loginAsParent();
		waitForText("Lena");
		profileTile("Anna").performClick();
		enterPin("1234");
		waitForFragment("ServiceCategoryFragment");
		view(R.id.topbar_logout).performClick();
		waitForFragment("ProfileSelectionDialogFragment");
		awaitDialog(R.id.profiles_offline_mode_switch).performClick();
		// The offline switch starts a new activity, so the intent recorded as next started is
		// handed to startApp.
		startApp(shadowOf(controller.get()).getNextStartedActivity());
		waitForFragment("OfflineModeFragment");
		view(R.id.topbar_logout).performClick();
		awaitDialog(R.id.positive_button).performClick(); // leave the offline mode: yes
		enterPin("9999");
		waitForText("Die eingegebene PIN ist falsch.");
		enterPin("1234");
		waitForFragment("ProfileSelectionDialogFragment");
		assertEquals(2, server.getRelogins().size()); // checked against the stored PIN, on the device
	}

	@Test
	public void forgotPinSendsTheResetAndConfirms() throws Exception {
		loginAsParent();
		waitForText("Lena");
		profileTile("Anna").performClick();
		awaitDialog(R.id.check_pin_forgot_password).performClick();
		awaitDialog(R.id.reset_pin_btn).performClick();
		waitUntil("mail", new Callable<Boolean>() {
			public Boolean call() {
				return server.getMails().size() == 1;
			}
		});
		assertTrue(server.getMails().get(0).startsWith("demo@example.com PIN "));
		assertTrue(texts().contains("Wir haben Ihnen eine E-Mail zum Zurücksetzen der PIN geschickt."));
		awaitDialog(R.id.reset_pin_btn).performClick();
		awaitDialog(R.id.check_pin_send_button);
	}

	@Test
	public void leavingAChildProfileNeedsThePin() throws Exception {
		loginAsParent();
		waitForText("Lena");
		profileTile("Lena").performClick();
		waitForFragment("ServiceCategoryFragment");
		// Six idle minutes leave the child's page in place, while
		// idleParentReturnsToProfileSelection leaves the parent's page after 5 minutes and 1
		// second.
		ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES); // only the parent's idle session ends
		assertEquals("ServiceCategoryFragment", ScreenReport.topFragment(controller.get()));
		view(R.id.topbar_logout).performClick();
		enterPin("1234");
		waitForFragment("ProfileSelectionDialogFragment");
		assertEquals("MAIN-1 notf_2", server.getRelogins().get(1));

		profileTile("Lena").performClick();
		waitForFragment("ServiceCategoryFragment");
		// Back press is a second way out of a child profile and also asks for the PIN. That gives
		// four relogins: Lena, parent, Lena, parent.
		controller.get().onBackPressed();
		enterPin("1234");
		waitForFragment("ProfileSelectionDialogFragment");
		assertEquals(4, server.getRelogins().size());
	}

	@Test
	public void idleParentReturnsToProfileSelection() throws Exception {
		loginAsParent();
		waitForText("Lena");
		profileTile("Anna").performClick();
		enterPin("1234");
		waitForFragment("ServiceCategoryFragment");
		// Four minutes keep the parent's page; 61 more seconds, 5:01 in total, bring back the
		// profile selection. The idle limit therefore lies between those two times.
		ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
		assertEquals("ServiceCategoryFragment", ScreenReport.topFragment(controller.get()));
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		waitForFragment("ProfileSelectionDialogFragment");
	}

	/**
	 * Sending only works once the PIN dialog's send button is up, so the text is set after that
	 * wait.
	 */
	private void enterPin(String pin) throws Exception {
		awaitDialog(R.id.check_pin_send_button);
		((EditText) view(R.id.check_pin_edittext)).setText(pin);
		view(R.id.check_pin_send_button).performClick();
	}

	/** Waits until the view shows, then a second as the user reads the dialog; returns the view. */
	private View awaitDialog(final int id) throws Exception {
		waitForView(id);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The view is looked up again after the idle second rather than taken from waitForView.
		return view(id);
	}
}
