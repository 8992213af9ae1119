package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Order 9: the app started from its launcher activity shows the anonymous start page from the stand-in. */
public class StartPageTest extends AppTestBase {

	@Test
	public void anonymousUserSeesTheStartPage() throws Exception {
		startApp(null);
		waitForText("Jetzt gratis testen");
		assertEquals("StartPageFragment", ScreenReport.topFragment(controller.get()));
		assertTrue(texts().contains("Anmelden"));
	}
}
