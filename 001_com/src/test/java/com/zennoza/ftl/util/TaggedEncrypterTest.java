/*
 * Checks TaggedEncrypter, which encrypts text under a passphrase and can mark the result with an
 * "encrypted:" prefix. Tagged and untagged values decrypt to the plain text, and encrypting equal
 * texts gives equal results. Another passphrase cannot decrypt, and the default instance follows a
 * system property each time it is fetched.
 */
package com.zennoza.ftl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TaggedEncrypterTest {

	/**
	 * JUnit makes a new test instance per method, so each test gets its own encrypter.
	 */
	private TaggedEncrypter encrypter = new TaggedEncrypter("test passphrase");

	@Test
	public void taggedValueDecryptsToThePlainText() {
		// The non-ASCII character makes the round trip cover character encoding.
		String encrypted = encrypter.encrypt("s3cret pässword", true);
		assertTrue(encrypted.startsWith("encrypted:"));
		assertTrue(TaggedEncrypter.isEncryptedValue(encrypted));
		assertFalse(encrypted.contains("s3cret"));
		assertEquals("s3cret pässword", encrypter.decrypt(encrypted, false));
		assertEquals("s3cret pässword", encrypter.decrypt(encrypted, true));
	}

	@Test
	public void untaggedValueDecryptsUnlessTheTagIsRequired() {
		String encrypted = encrypter.encrypt("s3cret", false);
		assertFalse(TaggedEncrypter.isEncryptedValue(encrypted));
		// One-argument decrypt accepts untagged text, while passing true demands the tag and
		// throws IllegalArgumentException without it.
		assertEquals("s3cret", encrypter.decrypt(encrypted));
		try {
			encrypter.decrypt(encrypted, true);
			throw new AssertionError("an untagged value was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void equalPlainTextsGiveEqualValues() {
		// stored values are compared for equality, e.g. NamedCognosCredential.equals
		assertEquals(encrypter.encrypt("a"), encrypter.encrypt("a"));
		assertNotEquals(encrypter.encrypt("a"), encrypter.encrypt("b"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void otherPassphraseCannotDecrypt() {
		new TaggedEncrypter("another passphrase").decrypt(encrypter.encrypt("s3cret"));
	}

	@Test
	public void defaultEncrypterFollowsThePassphraseSettingAndHasNoneOfItsOwn() {
		// getDefaultEncrypter reads the property on each call. Changing it between calls changes
		// the encrypted value, and restoring it makes the old value readable. With the property
		// cleared, the call throws IllegalStateException, so the property is left unset at the
		// end.
		System.setProperty(TaggedEncrypter.PASSPHRASE_PROPERTY, "a passphrase");
		String encrypted = TaggedEncrypter.getDefaultEncrypter().encrypt("s3cret");
		System.setProperty(TaggedEncrypter.PASSPHRASE_PROPERTY, "changed passphrase");
		assertNotEquals(encrypted, TaggedEncrypter.getDefaultEncrypter().encrypt("s3cret"));
		System.setProperty(TaggedEncrypter.PASSPHRASE_PROPERTY, "a passphrase");
		assertEquals("s3cret", TaggedEncrypter.getDefaultEncrypter().decrypt(encrypted));
		System.clearProperty(TaggedEncrypter.PASSPHRASE_PROPERTY);
		try {
			TaggedEncrypter.getDefaultEncrypter();
			throw new AssertionError("a value was encrypted with no passphrase set");
		} catch (IllegalStateException expected) {
		}
	}
}
