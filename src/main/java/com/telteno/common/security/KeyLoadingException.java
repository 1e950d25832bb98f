package com.telteno.common.security;

import com.telteno.common.lang.FException;

/**
 * Thrown by {@link SecurityUtils} when a key cannot be read or decoded.
 */
public class KeyLoadingException extends FException {
    // Suppressed default serialVersionUID
    private static final long serialVersionUID = -2265203964780331520L;

    /**
     * Constructs a new {@code KeyLoadingException} with the specified detail field,
     * cause and localized message.
     */
    public KeyLoadingException(String string, Throwable cause, String localizedMsg) {
        super(string, cause, localizedMsg);
    }
}
