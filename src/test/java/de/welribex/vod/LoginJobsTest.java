package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import de.welribex.vod.activity.MainActivity;
import de.welribex.vod.activity.fragment.dialogs.SimpleDialogFragment;

/**
 * Start, session and login jobs, from the
 * app's start against the backend stand-in.
 */
public class LoginJobsTest extends AppTestBase {

	private static final String PROFILES = "ProfileSelectionDialogFragment";

	private DialogFragment shownDialog() {
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
				return (DialogFragment) f;
		return null;
	}

	/** With the download storage unusable the app shows the storage error; its OK finishes the app. */
	@Test
	public void unusableStorageShowsErrorAndDismissFinishes() throws Exception {
		File base = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		new File(base, "Movies").mkdirs();
		new File(base, "Movies/welribex").createNewFile();
		MainActivity activity = startApp(null);
		waitForText("Auf den Gerätespeicher kann nicht zugegriffen werden. Die App wird beendet.");
		assertTrue(texts().contains("Speicher nicht verfügbar"));
		tap(R.id.positive_button);
		assertTrue(activity.isFinishing());
		assertEquals(0, server.getRequests().size());
	}

	/** E-mail/password login leads to profile selection; the next start logs in again with the stored one-time token. */
	@Test
	public void loginThenNextStartRestoresTheSession() throws Exception {
		loginAsParent();
		assertEquals(1, requests("v4/login.ashx", "demo@example.com", "geheim"));
		assertTrue(texts().containsAll(java.util.Arrays.asList("Lena", "Tim")));
		restartApp(null);
		waitForFragment(PROFILES);
		assertEquals(2, requests("v4/login.ashx"));
		assertEquals(1, requests("v4/login.ashx", "OTT-"));
	}

	/** A sub-profile chosen before is remembered: the next start opens its home page. */
	@Test
	public void rememberedSubProfileOpensItsHomePage() throws Exception {
		loginAsParent();
		tapText("Lena");
		waitUntil("Lena's home page", () -> requests("v3/getAssetsSC.ashx", "sc_id=300") == 1);
		restartApp(null);
		waitUntil("Lena's home page", () -> requests("v3/getAssetsSC.ashx", "sc_id=300") == 2
				&& "ServiceCategoryFragment".equals(ScreenReport.topFragment(controller.get())));
		assertEquals(2, requests("v1/reLogin.ashx", "suid=SUB-1"));
		waitForText("Abmelden");
	}

	/** A version the server no longer supports shows the server's dialog; "Beenden" ends the app. */
	@Test
	public void unsupportedVersionShowsTheServersDialog() throws Exception {
		server.setMinVersion(5);
		MainActivity activity = startApp(null);
		waitForText("Diese Version wird nicht mehr unterstützt. Bitte aktualisiere die App.");
		assertTrue(texts().containsAll(java.util.Arrays.asList("Update", "Aktualisieren", "Beenden")));
		assertEquals(0, requests("v4/login.ashx") + requests("v1/anonymSignon.ashx"));
		tap(R.id.negative_button);
		assertTrue(activity.isFinishing());
	}

	/** A link with user id and one-time token starts the app logged in. */
	@Test
	public void deepLinkLogsIn() throws Exception {
		String token = server.newOneTimeToken("demo@example.com");
		startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("welribex://login?loginUserId=demo%40example.com&loginToken=" + token)));
		waitForFragment(PROFILES);
		assertEquals(1, requests("v4/login.ashx", token));
	}

	/** With the stand-in unreachable the offline start page shows; its button restarts the app. */
	@Test
	public void unreachableServerShowsOfflineStartPage() throws Exception {
		server.stop();
		MainActivity activity = startApp(null);
		waitForText("Die App konnte keine Verbindung zum Internet herstellen.");
		assertTrue(texts().contains("Keine Internetverbindung"));
		assertTrue(view(R.id.topbar_login) == null);
		tapText("Erneut versuchen");
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/** Empty e-mail or password shows its inline error without a request; a wrong password the error of the server's reply. */
	@Test
	public void loginErrorsShowInline() throws Exception {
		enterLogin("", "geheim");
		assertTrue(texts().contains("Bitte geben Sie Ihre E-Mail-Adresse ein."));
		type(R.id.email_edittext, "demo@example.com");
		type(R.id.password_edittext, "");
		tap(R.id.login_btn);
		assertTrue(texts().contains("Bitte geben Sie Ihr Passwort ein."));
		assertEquals(0, requests("v4/login.ashx"));
		type(R.id.password_edittext, "falsch");
		tap(R.id.login_btn);
		waitForText("E-Mail-Adresse oder Passwort ist falsch.");
		assertEquals(1, requests("v4/login.ashx", "falsch"));
		assertEquals("LoginDialogFragment", ScreenReport.topFragment(controller.get()));
	}

	/** An unknown address shows its error; the account's address sends the reset mail and shows the thank-you dialog, which is recreated with the activity (that starts again from the splash). */
	@Test
	public void forgotPassword() throws Exception {
		enterLogin("", "");
		type(R.id.email_edittext, "niemand@example.com");
		tap(R.id.forget_password);
		waitForFragment("PasswordForgotten");
		tap(R.id.pwd_forgot_send_btn);
		waitForText("Zu dieser E-Mail-Adresse ist kein Konto bekannt.");
		tap(R.id.positive_button);
		type(R.id.email_edittext, "demo@example.com");
		tap(R.id.pwd_forgot_send_btn);
		waitForText("Wir haben Ihnen eine E-Mail mit weiteren Schritten geschickt.");
		assertEquals(1, server.getMails().size());
		assertTrue(server.getMails().get(0).startsWith("demo@example.com password "));
		assertTrue(texts().contains("Zurück zur Anmeldung"));
		controller.recreate();
		waitForText("Jetzt gratis testen");
	}

	/** A session the server ended: its popup texts show; dismissing restores the session (RESTORE_SESSION). */
	@Test
	public void expiredSessionShowsServerPopupAndRestores() throws Exception {
		startApp(null);
		waitForText("Jetzt gratis testen");
		server.expireSessions();
		View page = ((ViewPager) view(R.id.banner_view_pager)).getChildAt(0);
		while (!page.isClickable() && page instanceof ViewGroup)
			page = ((ViewGroup) page).getChildAt(0);
		page.performClick();
		waitForText("Bitte melde dich erneut an.");
		assertTrue(shownDialog() instanceof SimpleDialogFragment);
		assertTrue(texts().contains("Sitzung abgelaufen"));
		tap(R.id.positive_button);
		waitUntil("restored session", () -> requests("v1/anonymSignon.ashx") == 2
				&& "StartPageFragment".equals(ScreenReport.topFragment(controller.get())));
	}

	/** The stored login is refused for a suspended subscription: the server's text shows; its OK opens login (OPEN_LOGIN), where the password login gets in. */
	@Test
	public void suspendedSubscriptionLeadsBackToLogin() throws Exception {
		loginAsParent();
		server.suspendSubscription("demo@example.com");
		restartApp(null);
		waitForText("Dein Abo ist ausgesetzt. Bitte melde dich an, um es fortzusetzen.");
		waitForText("Jetzt gratis testen"); // the start page behind the dialog has loaded
		tap(R.id.positive_button);
		waitForFragment("LoginDialogFragment");
		assertTrue(view(R.id.login_btn).isShown());
		assertEquals(0, requests("v3/getAssetsSC.ashx", "no_session_id_assigned"));
		type(R.id.email_edittext, "demo@example.com");
		type(R.id.password_edittext, "geheim");
		tap(R.id.login_btn);
		waitForFragment("ProfileSelectionDialogFragment");
	}
}
