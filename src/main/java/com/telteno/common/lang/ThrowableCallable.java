package com.telteno.common.lang;

/**
 * Identical to java.util.concurrent.Callable,
 * but has explicit throws clause
 *
 * @param  <V> the result type of method {@code call()}
 * @param  <Ex> the exception type thrown by method {@code call()}
 */
public interface ThrowableCallable<V, Ex extends Throwable> {
    /**
     * Ex may be an unchecked type, so callers then need no catch.
     */
    V call() throws Ex;
}
