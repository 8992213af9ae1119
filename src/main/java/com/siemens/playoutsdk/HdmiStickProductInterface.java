/*
 * Persists HDMI stick login state and player settings under fixed string keys via
 * PersistentDataController. The overrides follow the same pattern as the Ditto interface: they
 * write or null the login entries and call the inherited clearProfile when the main session
 * changes. The volume, brightness and first-start keys are declared here, but this file only ever
 * clears them and never writes them.
 */
package com.siemens.playoutsdk;

import android.content.Context;

import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;

public class HdmiStickProductInterface extends GenericInterface {
	public HdmiStickProductInterface(CommonErrorHandleInterface errorInterface){
		super(errorInterface);
	}

	public static class PersistentDataControllerIds {
		public static String PERSISTENT_LOGIN_DATA = "SRTL_LOGIN_DATA";
		public static String PERSISTENT_LOGIN_SUB_DATA = "SRTL_LOGIN_SUB_DATA";
		public static String PERSISTENT_VOLUME_PLAYER = "SRTL_VOLUME_PLAYER";
		public static String PERSISTENT_BRIGHTNESS_PLAYER = "SRTL_BRIGHTNESS_PLAYER";
		public static String PERSISTENT_IS_FIRST_START = "SRTL_IS_FIRST_START";

		/**
		 * Nulls the login, sub-login, brightness and volume entries; PERSISTENT_IS_FIRST_START is
		 * not touched, so that flag survives a store clear.
		 */
		public static void clearPersistentStore(Context context){
			PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
			PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, null);
			PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_BRIGHTNESS_PLAYER, null);
			PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_VOLUME_PLAYER, null);			
		}
	}

	/**
	 * The pin is discarded; no key exists for it.
	 */
	@Override
	public void storePersistentPin(Context c, String pin){
	}

	@Override
	public void clearPersistentSession(Context c){
		PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
		this.clearProfile();
	}

	@Override
	public void storePersistentSession(Context c, LoginData user_credentials) {
		// clearProfile runs before the new credentials are written, whereas clearPersistentSession
		// nulls the entry first and clears afterwards.
		this.clearProfile();
		PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, user_credentials);
	}

	@Override
	public void storePersistentSubSession(Context c, LoginSubprofileData subuser_credentials){
		PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subuser_credentials);
	}

}
