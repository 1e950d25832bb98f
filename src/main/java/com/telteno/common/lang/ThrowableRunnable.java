package com.telteno.common.lang;

/**
 * Identical to java.lang.Runnable,
 * but has explicit throws clause
 *
 * @param  <Ex> the exception type thrown by method {@code run()}
 */
public interface ThrowableRunnable<Ex extends Throwable> {
    /**
     * Ex may be an unchecked type, so callers then need no catch.
     */
    void run() throws Ex;
}
