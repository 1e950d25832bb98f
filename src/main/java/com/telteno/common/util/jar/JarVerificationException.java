package com.telteno.common.util.jar;

import com.telteno.common.lang.FException;

/**
 * Thrown when the signature of a signed jar does not verify.
 */
public class JarVerificationException extends FException {
    // Suppressed default serialVersionUID
    private static final long serialVersionUID = -6313563420717950436L;

    public JarVerificationException(String string) {
        super(string);
    }

    public JarVerificationException(Throwable cause) {
        super(cause);
    }
}
