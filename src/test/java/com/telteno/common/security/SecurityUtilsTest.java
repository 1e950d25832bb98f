/*
 * Tests SecurityUtils key handling with freshly generated DSA pairs: storing and loading a public
 * key file, matching public against private keys, the package's own encoding of DSA public keys,
 * and how bad bytes or a missing file surface as KeyLoadingException. JUnit's temporary folder
 * holds the files the tests write.
 */
package com.telteno.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telteno.common.io.ByteArray;
import com.telteno.common.util.Base64Encoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityUtilsTest {

    private static final SecurityUtils.SignatureAlgorithm DSA = SecurityUtils.SignatureAlgorithm.DSA;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call yields a new random 1024-bit pair, which the mismatch check relies on.
     */
    private static KeyPair dsaKeys() {
        KeyPairGenerator generator = SecurityUtils.getStandardKeyPairGenerator(DSA);
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Test
    public void storedPublicKeyLoadsAndMatchesItsPrivateKey() throws Exception {
        KeyPair keys = dsaKeys();
        File file = new File(tmp.getRoot(), "public.key");
        SecurityUtils.storePublicKey(keys.getPublic(), file);
        PublicKey loaded = SecurityUtils.loadPublicKey(DSA, file);
        assertTrue(SecurityUtils.keysMatch(loaded, keys.getPrivate()));
        // An independently generated private key must not match the stored public key.
        assertFalse(SecurityUtils.keysMatch(loaded, dsaKeys().getPrivate()));
        // Compares the digest of "abc" in Base64 against a fixed value, checking the SHA-256
        // digest factory.
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", Base64Encoder.encodeToBase64(
                SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA256).digest("abc".getBytes("US-ASCII"))));
        char[] passphrase = {'s', 'e', 'c'};
        // Cleaning overwrites the characters in place with zero chars.
        SecurityUtils.cleanPassphrase(passphrase);
        assertArrayEquals(new char[3], passphrase);
    }

    @Test
    public void dsaPublicKeysAreEncodedWithTheOldAlgorithmIdentifier() throws Exception {
        KeyPair keys = dsaKeys();
        byte[] encoded = SecurityUtils.getEncoded(keys.getPublic());
        // Bytes 8 to 14 of this encoding must equal a fixed identifier, and the whole encoding is
        // two bytes shorter than the provider's own.
        assertArrayEquals(new byte[] {6, 5, 43, 14, 3, 2, 12}, Arrays.copyOfRange(encoded, 8, 15));
        assertEquals(keys.getPublic().getEncoded().length - 2, encoded.length);
        // getPublicKeyBytes wraps the same encoding in a ByteArray.
        assertArrayEquals(encoded, SecurityUtils.getPublicKeyBytes(keys.getPublic()).getBytesCopy());
        // The shorter encoding still decodes to a key that matches the private half.
        assertTrue(SecurityUtils.keysMatch(SecurityUtils.decodePublicKey(DSA, encoded), keys.getPrivate()));
        // Private keys are left in the provider's encoding.
        assertArrayEquals(keys.getPrivate().getEncoded(), SecurityUtils.getEncoded(keys.getPrivate()));
    }

    @Test
    public void badBytesAndMissingFileGiveKeyLoadingException() {
        KeyLoadingException e = assertThrows(KeyLoadingException.class,
                () -> SecurityUtils.loadPublicKey(DSA, new ByteArray("garbage")));
        assertTrue(e.getCause() instanceof InvalidKeySpecException);
        assertTrue(e.getMessage().startsWith("Cannot load key: "));
        File missing = new File(tmp.getRoot(), "missing.key");
        e = assertThrows(KeyLoadingException.class, () -> SecurityUtils.loadPublicKey(DSA, missing));
        assertTrue(e.getCause() instanceof FileNotFoundException);
        // For a missing file the message is the prefix, the cause's own text and a final period,
        // and getLocalizedMessage returns the same text.
        assertEquals("Cannot load key: " + missing.getPath() + " (No such file or directory).", e.getMessage());
        assertEquals(e.getMessage(), e.getLocalizedMessage());
    }
}
