package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

/** Order 17: the parent's sub-profile list (J27) and creating / editing a sub-profile (J28). */
public class SubProfileJobsTest extends AppTestBase {

	/** The tile of the profile list that shows the name. */
	private View tile(String name) throws Exception {
		scrollTo(R.id.profiles, name);
		View v = ScreenReport.findText(view(R.id.profiles), name);
		while (!(v.getParent() instanceof GridView))
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void parentDeletesAChildWithThePin() throws Exception {
		loginAsParentOnHomePage();
		tapText("Profile verwalten");
		waitForText("Lena");
		assertTrue(texts().contains("Tim"));

		tile("Tim").findViewById(R.id.profile_select_title_trash).performClick();
		((EditText) tile("Tim").findViewById(R.id.check_pin_edittext)).setText("9999");
		tile("Tim").findViewById(R.id.check_pin_send_button).performClick();
		waitUntil("the wrong-PIN error in the tile", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return tile("Tim").findViewById(R.id.check_pin_error).isShown();
			}
		});
		assertTrue(texts().contains("Die eingegebene PIN ist falsch."));

		((EditText) tile("Tim").findViewById(R.id.check_pin_edittext)).setText("1234");
		tile("Tim").findViewById(R.id.check_pin_send_button).performClick();
		waitUntil("Tim gone", new Callable<Boolean>() {
			public Boolean call() {
				return !texts().contains("Tim");
			}
		});
		assertTrue(texts().contains("Lena"));
		assertEquals(1, server.getSubProfiles("demo@example.com").size());
		assertTrue(server.getSubProfiles("demo@example.com").get(0).startsWith("Lena "));
	}
}
