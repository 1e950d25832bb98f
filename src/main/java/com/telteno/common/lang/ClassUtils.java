package com.telteno.common.lang;

import com.telteno.common.util.CallTracker;

/**
 * The {@code ClassUtils} is a utility class for some generic method related to 
 * {@link Class} objects, like {@link #thisClass()}.
 */
public abstract class ClassUtils {

	/**
	 * Returns {@code Class} of the code, where it is called from. This is
	 * similar to {@code getClass} but is can be used from static code.
	 *
	 * @return {@code Class<?>} of the code, where it is called from.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> thisClass() {
		// The cast is not checked at runtime. A wrongly chosen T fails only later, where the Class
		// object is used.
		return (Class<T>) CallTracker.getCallerClass();
	}
}
