package com.siemens.components.tools.general;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) keyed by a string such as the device id. The key is the SHA-256 hash of
 * that string; the cryptotext is the random 16-byte IV followed by the encrypted bytes.
 */
public class AesEncrypter {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	/**
	 * Returns null when the plaintext is missing (a relogin without PIN) or encryption fails.
	 */
	public static byte[] encryptPlaintext(String plaintext, String keyId) {
		if (plaintext == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(keyId), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + enc.length);
			System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
			return out;
		} catch (GeneralSecurityException e) {
			Logger.e("AesEncrypter.encryptPlaintext", "encryption failed: " + e);
			return null;
		}
	}

	/**
	 * Returns null when the cryptotext is missing, too short or was made with another key.
	 */
	public static String decryptCryptotextAsString(byte[] cryptotext, String keyId) {
		if (cryptotext == null || cryptotext.length <= IV_LENGTH) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(keyId), new IvParameterSpec(cryptotext, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(cryptotext, IV_LENGTH, cryptotext.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			Logger.e("AesEncrypter.decryptCryptotextAsString", "decryption failed: " + e);
			return null;
		}
	}

	private static SecretKeySpec key(String keyId) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(keyId).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, "AES");
	}
}
