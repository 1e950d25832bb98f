package com.telteno.common.util.jar;

import com.telteno.common.lang.FException;

/**
 * Thrown when a jar that must be signed has no signature.
 */
public class UnsignedJarException extends FException {
    // Suppressed default serialVersionUID
    private static final long serialVersionUID = 2739906458171120155L;

    public UnsignedJarException(String string) {
        super(string);
    }
}
