package com.telteno.common.util;

import java.lang.StackWalker.Option;

/**
 * Finds the classes of the calling code on the current thread's stack.
 */
public abstract class CallTracker {

    private static final StackWalker WALKER = StackWalker.getInstance(Option.RETAIN_CLASS_REFERENCE);

    /**
     * Returns the class of the code that called the method which called this one.
     */
    public static Class<?> getCallerClass() {
        // Frames: getClassAt, this method, its caller, then the caller's caller.
        return getClassAt(3);
    }

    /**
     * Returns the class {@code depth} frames above the one {@link #getCallerClass()} gives.
     */
    public static Class<?> getCallerClass(int depth) {
        return getClassAt(3 + depth);
    }

    private static Class<?> getClassAt(final int frame) {
        return WALKER.walk(frames -> frames.skip(frame).findFirst().get().getDeclaringClass());
    }
}
