package de.welribex.vod;

import org.junit.Test;

public class ExploreTest extends AppTestBase {
	@Test
	public void explore() throws Exception {
		loginAsParentOnHomePage();
		tapText("Profil anlegen");
		Thread.sleep(500);
		for (int i = 0; i < 20; i++) { org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(50); }
		System.out.println("TOP " + ScreenReport.topFragment(controller.get()));
		System.out.println("TEXTS " + texts());
	}
}
