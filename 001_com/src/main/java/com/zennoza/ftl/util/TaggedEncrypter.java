package com.zennoza.ftl.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with AES, the result Base64 encoded and, when asked, prefixed with the tag
 * "encrypted:" by which an encrypted value is told from a plain one. The keys are derived from
 * the passphrase in the system property ftl.encrypter.passphrase, which a setting gives.
 * The IV is derived from the plain text, so equal plain texts give equal encrypted values, as the
 * equality of stored values needs.
 */
public class TaggedEncrypter {

	public static final String TAG = "encrypted:";
	public static final String PASSPHRASE_PROPERTY = "ftl.encrypter.passphrase";

	private static TaggedEncrypter defaultEncrypter;

	private final String passphrase;
	private final SecretKeySpec cipherKey;
	private final SecretKeySpec macKey;

	public TaggedEncrypter(String aPassphrase) {
		passphrase = aPassphrase;
		try {
			byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
					new PBEKeySpec(aPassphrase.toCharArray(), TAG.getBytes(StandardCharsets.UTF_8), 10000, 256)).getEncoded();
			cipherKey = new SecretKeySpec(keys, 0, 16, "AES");
			macKey = new SecretKeySpec(keys, 16, 16, "HmacSHA256");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the encrypter for the current passphrase setting
	 * @throws IllegalStateException
	 *             when the passphrase is not set
	 */
	public static synchronized TaggedEncrypter getDefaultEncrypter() {
		String current = System.getProperty(PASSPHRASE_PROPERTY);
		if (current == null) {
			throw new IllegalStateException("the system property [" + PASSPHRASE_PROPERTY + "] is not set");
		}
		if (defaultEncrypter == null || !defaultEncrypter.passphrase.equals(current)) {
			defaultEncrypter = new TaggedEncrypter(current);
		}
		return defaultEncrypter;
	}

	public static boolean isEncryptedValue(String aValue) {
		return aValue != null && aValue.startsWith(TAG);
	}

	/**
	 * @return the tagged encrypted value, null for null
	 */
	public String encrypt(String aPlainText) {
		return encrypt(aPlainText, true);
	}

	public String encrypt(String aPlainText, boolean aAddTag) {
		if (aPlainText == null) {
			return null;
		}
		try {
			byte[] plain = aPlainText.getBytes(StandardCharsets.UTF_8);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			byte[] iv = Arrays.copyOf(mac.doFinal(plain), 16);
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
			byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
			return (aAddTag ? TAG : "") + Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Decrypts a tagged or untagged value.
	 */
	public String decrypt(String aValue) {
		return decrypt(aValue, false);
	}

	/**
	 * @param aRequireTag
	 *            true refuses a value without the tag
	 * @return the plain text, null for null
	 * @throws IllegalArgumentException
	 *             when the value is not one this encrypter made
	 */
	public String decrypt(String aValue, boolean aRequireTag) {
		if (aValue == null) {
			return null;
		}
		if (aRequireTag && !isEncryptedValue(aValue)) {
			throw new IllegalArgumentException("value is not tagged as encrypted");
		}
		try {
			byte[] all = Base64.getDecoder().decode(isEncryptedValue(aValue) ? aValue.substring(TAG.length()) : aValue);
			if (all.length < 32) {
				throw new IllegalArgumentException("value is too short to be encrypted");
			}
			byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(macKey);
			if (!MessageDigest.isEqual(Arrays.copyOf(mac.doFinal(plain), 16), Arrays.copyOf(all, 16))) {
				throw new IllegalArgumentException("value was not made by this encrypter");
			}
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("could not decrypt value [" + e.getMessage() + "]", e);
		}
	}

	private Cipher cipher(int aMode, byte[] anIv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(aMode, cipherKey, new IvParameterSpec(anIv));
		return cipher;
	}
}
