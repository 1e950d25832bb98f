package com.telteno.common.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public abstract class EmptyInputStream {

    /**
     * Returns a stream with no bytes.
     */
    public static InputStream emptyInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }
}
