package com.telteno.common.util.jar;

import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;

/**
 * Signs the entries of a jar: each entry is fed between {@link #startSigningEntry()} and
 * {@link #endSigningEntry(String)}, then the signature files are written.
 */
public interface JarSignature {

    void startSigningEntry();

    void processEntryBytes(byte[] entryBytes, int offset, int length);

    void endSigningEntry(String entryName);

    /**
     * Writes the signature files below the given directory.
     */
    void write(File path) throws IOException;

    /**
     * Writes the signature files as entries of the given zip stream.
     */
    void write(FZipOutputStream out) throws IOException;
}
