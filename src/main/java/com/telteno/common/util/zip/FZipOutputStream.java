/*
 * Zip output stream whose close, if finishing the archive throws, also hands the wrapped stream to
 * ClosingUtils.closeQuietly.
 */
package com.telteno.common.util.zip;

import com.telteno.common.io.ClosingUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public class FZipOutputStream extends ZipOutputStream {

    public FZipOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        boolean success = false;
        try {

            super.close();
            success = true;

        } finally {
            // Success stays false only when super.close threw, and that exception still propagates
            // after this block.
            if (!success) {

                ClosingUtils.closeQuietly(out);

            }
        }
    }
}
