package com.telteno.common.util;

import com.telteno.common.lang.FException;

/**
 * Thrown by {@link Base64Decoder} when the input is not valid BASE64 data.
 */
public class Base64FormatException extends FException {
    // Suppressed default serialVersionUID
    private static final long serialVersionUID = 6081385302386651163L;

    /**
     * Constructs a new {@code Base64FormatException} with the specified detail field and
     * localized message.
     */
    public Base64FormatException(String string, String localizedMsg) {
        super(string, localizedMsg);
    }
}
