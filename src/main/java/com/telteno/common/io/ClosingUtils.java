package com.telteno.common.io;

import java.io.Closeable;
import java.io.IOException;

public abstract class ClosingUtils {

    /**
     * Closes the given object, ignoring {@code null} and any {@code IOException} from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (IOException ignored) {
            }
        }
    }
}
