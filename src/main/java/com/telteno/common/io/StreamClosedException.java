package com.telteno.common.io;

import java.io.IOException;

/**
 * Thrown when a closed stream is read.
 */
public class StreamClosedException extends IOException {
    // Suppressed default serialVersionUID
    private static final long serialVersionUID = -4262829108423946358L;

    public StreamClosedException() {
        super();
    }
}
