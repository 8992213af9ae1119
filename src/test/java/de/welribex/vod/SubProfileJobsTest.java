package de.welribex.vod;

import java.io.File;

import org.junit.Test;

/** Order 17: the parent's sub-profile list (J27) and creating / editing a sub-profile (J28). */
public class SubProfileJobsTest extends AppTestBase {

	@Test
	public void explore() throws Exception {
		loginAsParentOnHomePage();
		System.out.println("TEXTS " + texts());
		ScreenReport.screenshot(controller.get(), new File("/tmp/j18/home.png"));
	}
}
