package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something that can take its content from a stream.
 */
public interface Fillable {
    /**
     * Reads the stream to its end into this object.
     */
    void fillFrom(InputStream in) throws IOException;
}
