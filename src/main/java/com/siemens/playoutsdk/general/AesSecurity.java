/*
 * Encrypts and decrypts with AesEncrypter, using as key id the value the given interface returns
 * for URLCreator.D_ID. A round trip therefore needs the same value in both directions.
 */
package com.siemens.playoutsdk.general;

import com.siemens.components.tools.general.AesEncrypter;
import com.siemens.playoutsdk.GenericInterface;
import com.siemens.playoutsdk.managers.URLCreator;

public class AesSecurity {

	public static byte[] encryptFromUid(GenericInterface serviceInterface, String plaintext) {
		String keyID = serviceInterface.getParam(URLCreator.D_ID);
		return AesEncrypter.encryptPlaintext(plaintext, keyID);
	}

	public static String decryptFromUid(GenericInterface serviceInterface, byte[] cryptotext) {
		String keyID = serviceInterface.getParam(URLCreator.D_ID);
		return AesEncrypter.decryptCryptotextAsString(cryptotext, keyID);
	}

}
