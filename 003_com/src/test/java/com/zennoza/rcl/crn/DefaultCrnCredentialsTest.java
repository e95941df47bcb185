/*
 * Checks that DefaultCrnCredentials round-trips through its plain and its encrypted credentials
 * strings, and how isOutOfDate compares two credential sets.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennoza.ftl.util.TaggedEncrypter;

import org.junit.Test;

public class DefaultCrnCredentialsTest {

    @Test
    public void credentialsStringsReadBackEscapedValues() {
        // Each field holds characters that are special in XML, so reading them back proves they
        // were escaped and unescaped.
        DefaultCrnCredentials credentials = new DefaultCrnCredentials("ns<1>", "o'brien", "p&w\"d");
        DefaultCrnCredentials plain = DefaultCrnCredentials.createFromCredentialsString(credentials.getCrnCredentialsString());
        assertEquals("p&w\"d", plain.getPassword());
        assertEquals("ns<1>", plain.getNamespace());
        // The encrypter takes its passphrase from this system property, so it is set before the
        // encrypted string is built and read.
        System.setProperty(TaggedEncrypter.PASSPHRASE_PROPERTY, "test passphrase");
        DefaultCrnCredentials decrypted = DefaultCrnCredentials.createFromEncryptedCredentialsString(credentials.getEncryptedCrnCredentialsString());
        assertEquals("o'brien", decrypted.getUsername());
        assertEquals("p&w\"d", decrypted.getPassword());
    }

    @Test
    public void onlyAChangedPasswordOrIdentityIsOutOfDate() {
        DefaultCrnCredentials credentials = new DefaultCrnCredentials("ns", "user", "pw");
        // The same namespace, username and password give false; changing only the password or only
        // the username gives true.
        assertFalse(credentials.isOutOfDate(new DefaultCrnCredentials("ns", "user", "pw")));
        assertTrue(credentials.isOutOfDate(new DefaultCrnCredentials("ns", "user", "new")));
        assertTrue(credentials.isOutOfDate(new DefaultCrnCredentials("ns", "other", "pw")));
    }
}
