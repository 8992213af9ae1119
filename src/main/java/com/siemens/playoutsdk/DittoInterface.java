/*
 * Persists Ditto login credentials through PersistentDataController under the key strings in the
 * nested class. Each override passes its context and key straight through, and changes to the main
 * session also call the inherited clearProfile.
 */
package com.siemens.playoutsdk;

import android.content.Context;

import com.siemens.components.tools.persistence.PersistentDataController;
import com.siemens.playoutsdk.datamodel.LoginData;
import com.siemens.playoutsdk.datamodel.LoginSubprofileData;

public final class DittoInterface extends GenericInterface {
	
	public DittoInterface(CommonErrorHandleInterface errorInterface){
		super(errorInterface);
	}
	
	public static class PersistentDataControllerIds {
		public static String PERSISTENT_LOGIN_DATA = "DITTO_LOGIN_DATA";
		public static String PERSISTENT_LOGIN_SUB_DATA = "SRTL_LOGIN_SUB_DATA";
		/**
		 * Writes null only under the login key, so the sub-login entry is left as it is.
		 */
		public static void clearPersistentStore(Context context){
			PersistentDataController.savePersistentObject(context, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
		}
	}
	
	/**
	 * Ignores the pin; nothing is saved for it.
	 */
	@Override
	public void storePersistentPin(Context c, String pin){
	}
	
	@Override
	public void clearPersistentSession(Context c){
		// Only the main login entry is nulled; a stored sub-session stays in place.
		PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, null);
		this.clearProfile();
	}
	
	@Override
	public void storePersistentSession(Context c, LoginData user_credentials) {
		this.clearProfile();
		PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_LOGIN_DATA, user_credentials);
	}
	
	@Override
	public void storePersistentSubSession(Context c, LoginSubprofileData subuser_credentials){
		PersistentDataController.savePersistentObject(c, PersistentDataControllerIds.PERSISTENT_LOGIN_SUB_DATA, subuser_credentials);
	}
	
}
