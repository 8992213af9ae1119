/*
 * Stores a login record under the name user_data through the persistence controller in the
 * Robolectric application context, then reads it back. The test checks that the user name and the
 * password hash bytes survive the round trip, and that a name never written reads as null.
 */
package com.siemens.components.tools.persistence;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.content.Context;

import com.siemens.playoutsdk.datamodel.LoginData;

/** The stored login that the splash restores a session from. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistentDataControllerTest {

	@Test
	public void storedLoginIsReadBackAndAMissingOneIsNull() {
		Context context = RuntimeEnvironment.getApplication();
		PersistentDataController.savePersistentObject(context, "user_data", new LoginData("anna@example.org", new byte[] { 1, 2, 3 }));

		LoginData back = (LoginData) PersistentDataController.returnPersistentObject(context, "user_data");
		assertEquals("anna@example.org", back.getUserName());
		assertArrayEquals(new byte[] { 1, 2, 3 }, back.getPwHash());
		// Reading a name with nothing stored yields null and raises no exception.
		assertNull(PersistentDataController.returnPersistentObject(context, "no_such_file"));
	}
}
