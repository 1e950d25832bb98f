package com.telteno.common.io;

import java.io.IOException;

/**
 * {@link IOException} that holds a separate localized message, returned by
 * getLocalizedMessage if not {@code null}, like
 * {@link com.telteno.common.lang.FException} does.
 */
public class FIOException extends IOException {
    // Suppressed default serialVersionUID
    private static final long serialVersionUID = 3532619455452311087L;

    private final String localizedMessage;

    public FIOException(String string, String localizedMsg) {
        super(string);
        this.localizedMessage = localizedMsg;
    }

    public FIOException(String string, Throwable cause, String localizedMsg) {
        super(string, cause);
        this.localizedMessage = localizedMsg;
    }

    @Override
    public String getLocalizedMessage() {
        if (localizedMessage != null) {
            return localizedMessage;
        }
        else {
            return super.getLocalizedMessage();
        }
    }
}
