/*
 * Runs the Amazon sign-in and in-app subscription from the start page in a landscape tablet
 * configuration, with the manufacturer set to Amazon before each test. reachPurchaseStep signs in,
 * checks that the server registered the identity and walks the buy button through its check boxes.
 * Each test then taps the button with the purchase set to fail or succeed, and reads the
 * subscription state back from the server.
 */
package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import android.view.View;
import android.widget.CheckBox;

import com.amazon.device.iap.PurchasingService;

/** Amazon login and the in-app subscription, on an Amazon device. */
@Config(qualifiers = "w1280dp-h800dp-land")
public class AmazonSubscriptionTest extends AppTestBase {

	private static final String AMAZON_USER = "alex@example.org";

	@Before
	public void amazonDevice() {
		ShadowBuild.setManufacturer("Amazon");
	}

	@After
	public void unpaidAgain() {
		// Resets purchases to failing so a success set by one test cannot carry into the next.
		PurchasingService.setPurchaseSucceeds(false);
	}

	/** Signs in with Amazon from the start page and ticks the check boxes of the purchase step. */
	private View reachPurchaseStep() throws Exception {
		startApp(null);
		String button = controller.get().getString(R.string.startpage_default_button01);
		waitForText(button);
		tapText(button);
		waitForText(controller.get().getString(R.string.login_amazon_agb));
		assertTrue("an unknown identity is registered first", server.hasAccount(AMAZON_USER));

		// The buy button starts disabled and turns on only with both boxes ticked; unticking the
		// agreement alone disables it again.
		final View buy = controller.get().findViewById(R.id.kaufen_btn);
		assertFalse(buy.isEnabled());
		CheckBox agreement = (CheckBox) controller.get().findViewById(R.id.check_amazon_agreement);
		((CheckBox) controller.get().findViewById(R.id.check_amazon_agb)).performClick();
		agreement.performClick();
		waitUntil("Kaufen enabled", () -> buy.isEnabled());
		agreement.performClick();
		assertFalse("Kaufen needs the agreement too", buy.isEnabled());
		agreement.performClick();
		assertTrue(buy.isEnabled());
		return buy;
	}

	@Test
	public void unpaidPurchaseReportsItsFailure() throws Exception {
		reachPurchaseStep().performClick();
		waitForText(controller.get().getString(R.string._E000_IAP_PURCHASE_FAIL));
		// A failed purchase leaves no subscription state at the server.
		assertNull(server.getSubscriptionState(AMAZON_USER));
	}

	@Test
	public void paidPurchaseActivatesTheSubscriptionAndOpensProfileSelection() throws Exception {
		PurchasingService.setPurchaseSucceeds(true);
		reachPurchaseStep().performClick();
		waitUntil("profile selection", () -> "ProfileSelectionDialogFragment".equals(ScreenReport.topFragment(controller.get())));
		// A successful purchase must leave the subscription active at the server once profile
		// selection is on top.
		assertEquals("active", server.getSubscriptionState(AMAZON_USER));
	}
}
