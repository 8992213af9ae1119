package de.welribex.vod;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Order 12: the logged-in home page, menus and routing, categories, web pages. */
public class HomePageJobsTest extends AppTestBase {

	@Test
	public void parentSeesHomePageWithSettingsBand() throws Exception {
		openParentHome();
		System.out.println("TEXTS " + texts());
		assertTrue(texts().contains("Neu"));
	}
}
