package de.welribex.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Order 10: start, session and login jobs (J1-J8, J35). */
public class LoginJobsTest extends AppTestBase {

	@Test
	public void parentLogsInWithEmailAndPassword() throws Exception {
		loginAsParent();
		System.out.println("TEXTS " + texts());
	}
}
