package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.support.v4.view.ViewPager;

import com.siemens.playoutsdk.PlayoutSdk;
import com.siemens.playoutsdk.datamodel.ServiceItem;

import java.util.ArrayList;
import java.util.List;

/** With no stored login the splash leads to the anonymous start page from the stand-in. */
public class StartPageTest extends AppTestBase {

	@Test
	public void anonymousUserSeesTheStartPage() throws Exception {
		startApp(null);
		waitForText("Jetzt gratis testen");
		assertEquals("StartPageFragment", ScreenReport.topFragment(controller.get()));
		// texts of the anonymous homepage category, its banner band with the three highlights, the login button
		assertTrue(texts().containsAll(java.util.Arrays.asList("Kinderfernsehen auf Abruf", "Serien, Filme und Hörspiele")));
		assertTrue(((ViewPager) view(R.id.banner_view_pager)).getAdapter().getCount() >= 3);
		assertTrue(view(R.id.topbar_login).isShown());
		assertTrue(texts().contains("Anmelden"));
		assertEquals(1, requests("v1/anonymSignon.ashx"));
		assertEquals(1, requests("v1/getContentBand.ashx", "cb_id=CB-BANNER"));
	}

	/** The top level of the service categories holds those without a parent: the home pages, not the toolbars under them. */
	@Test
	public void topLevelServiceCategoriesHaveNoParent() throws Exception {
		startApp(null);
		waitForText("Jetzt gratis testen");
		List<String> ids = new ArrayList<String>();
		for (ServiceItem item : PlayoutSdk.getSrtlInterface().getServiceTopLevelCategories())
			ids.add(item.getId());
		assertTrue(ids.contains("100"));
		assertFalse(ids.contains("210"));
	}
}
