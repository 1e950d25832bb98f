package com.telteno.common.lang;

/**
 * {@code CheckedExceptionWrapper} is a wrapper class for any checked
 * exception thrown in the project code. It helps to avoid using the 
 * {@code throws X} clause in the method signature, but still allows to rethrow
 * the original exceptions at a suitable place by catching the
 * {@code CheckedExceptionWrapper} wrapper and rethrowing using its 
 * {@link #rethrowIfIs(Class)} method. For example:
 * 
 * <code>
 * try {
 *   ...
 *   throw new IOException();
 *   ...
 * } catch (CheckedExceptionWrapper ex) {
 *   ex.rethrowIfIs(IOException.class);
 * }
 * </code>
 * 
 */
public final class CheckedExceptionWrapper extends RuntimeException {
	// Suppressed the default serialVersionUID
	private static final long serialVersionUID = 3143992026265449595L;

	/**
	 * Default constructor.
	 * 
	 * @param cause the checked exception to be wrapped.
	 */
	public CheckedExceptionWrapper(Throwable cause) {
		// RuntimeException(Throwable) sets the message to the cause's toString(), or to null when
		// the cause is null.
		super(cause);
	}

	/**
	 * Rethrows this wrapper's cause if it is an instance of
	 * {@code checkedExceptionClass}.
	 * 
	 * @param checkedExceptionClass class to compare to cause.
	 * @throws T if the cause of this wrapper is an instance of
	 *             {@code checkedExceptionClass} it will be cast to such throwable type
	 *             and rethrown. Otherwise no rethrowing will happen.
	 */
	public <T extends Exception> void rethrowIfIs(Class<T> checkedExceptionClass) throws T {
		Throwable cause = getCause();
		// isInstance is false for a null cause, so nothing is rethrown, and after this check the
		// cast cannot fail. A non-matching cause returns normally, and the caller keeps handling
		// the wrapper.
		if (checkedExceptionClass.isInstance(cause)) {
			throw checkedExceptionClass.cast(cause);
		}
	}
}
