/*
 * Tests how FException keeps its plain and localized messages apart, how getExceptionMessage
 * chooses a text through a chain of fallbacks, and that CheckedExceptionWrapper rethrows its cause
 * only when the requested type matches.
 */
package com.telteno.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.IOException;

import org.junit.Test;

public class FExceptionTest {

    @Test
    public void keepsMessageAndLocalizedMessageApart() {
        FException e = new FException("plain", "local");
        assertEquals("local", e.getLocalizedMessage());
        assertEquals("local", FException.getExceptionMessage(e, true));
        assertEquals("plain", FException.getExceptionMessage(e, false));
        // toString is built from the plain message, not the localized one.
        assertEquals("com.telteno.common.lang.FException: plain", e.toString());
        // Wrapping takes the cause's localized message and keeps the cause itself.
        FException wrapped = new FException(e);
        assertEquals("local", wrapped.getLocalizedMessage());
        assertSame(e, wrapped.getCause());
    }

    @Test
    public void messageFallsBackToOtherMessageThenToStringThenResource() {
        // Trace: an empty localized text falls back to the plain one; a null plain text falls back
        // to the localized one; with no messages at all the exception's toString is used; if that
        // is empty too, the fixed text "Unknown error." is returned.
        assertEquals("plain", FException.getExceptionMessage(new FException("plain", ""), true));
        assertEquals("local", FException.getExceptionMessage(new FException(null, "local"), false));
        assertEquals("java.lang.RuntimeException", FException.getExceptionMessage(new RuntimeException(), true));
        Throwable silent = new RuntimeException() {
            @Override
            public String toString() {
                return "";
            }
        };
        assertEquals("Unknown error.", FException.getExceptionMessage(silent, false));
    }

    @Test
    public void wrapperRethrowsOnlyItsMatchingCause() throws Exception {
        final IOException cause = new IOException("io");
        final CheckedExceptionWrapper wrapper = new CheckedExceptionWrapper(cause);
        // The cause is not an InterruptedException, so this returns without throwing.
        wrapper.rethrowIfIs(InterruptedException.class);
        assertSame(cause, assertThrows(IOException.class, () -> wrapper.rethrowIfIs(IOException.class)));
    }
}
