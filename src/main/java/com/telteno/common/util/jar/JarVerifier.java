package com.telteno.common.util.jar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads the entries of a signed jar and verifies its signature.
 */
public interface JarVerifier {

    InputStream getCurrentEntryInputStream();

    String getCurrentEntryDigest() throws IllegalStateException;

    /**
     * @return entry names mapped to the base64 encoded digests of the entries read so far
     */
    Map<String, String> getEntryDigests();

    boolean verifySignature() throws JarVerificationException, UnsignedJarException, IOException,
            IllegalStateException;
}
