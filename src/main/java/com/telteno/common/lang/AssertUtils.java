package com.telteno.common.lang;

import java.util.Collection;

/**
 * Provides utility methods for assertions.
 * 
 */
public abstract class AssertUtils {

	/**
	 * AssertionFailedException is thrown when asserting true (using
	 * {@link AssertUtils#assertTrue(boolean)}) fails.
	 * 
	 */
	public static class AssertionFailedException extends RuntimeException {
		// Suppressed default serialVersionUID
		private static final long serialVersionUID = 7495206894232423686L;

		/**
		 * Default constructor. Leaves the detail message {@code null}.
		 */
		public AssertionFailedException() {
			super();
		}

		/**
		 * Constructor with the detail message.
		 * 
		 * @param message the detail message.
		 */
		public AssertionFailedException(String message) {
			super(message);
		}

		/**
		 * Constructor with the detail message and the root cause.
		 * 
		 * @param message the detail message.
		 * @param cause the root cause.
		 */
		public AssertionFailedException(String message, Throwable cause) {
			super(message, cause);
		}

		/**
		 * Constructor with the root cause.
		 * 
		 * @param cause the root cause.
		 */
		public AssertionFailedException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * If input is <code>true</code> returns without making any changes.
	 * Otherwise throws {@link AssertionFailedException}.
	 * 
	 * @param expression the input.
	 * @throws AssertionFailedException if {@code !expression}.
	 */
	public static void assertTrue(boolean expression) {
		// Passes a null message, so the thrown exception's getMessage() returns null.
		assertTrue(expression, null);
	}

	/**
	 * If input is <code>true</code> returns without making any changes.
	 * Otherwise throws {@link AssertionFailedException} with the provided
	 * detail message.
	 * 
	 * @param expression the input.
	 * @param message the detail message.
	 * @throws AssertionFailedException if {@code !expression}.
	 */
	public static void assertTrue(boolean expression, String message) {
		// The exception is unchecked, so callers need no throws clause. A null message is allowed
		// and leaves getMessage() null.
		if (!expression) {
			throw new AssertionFailedException(message);
		}
	}

	/**
	 * If input is <code>true</code> returns without making any changes.
	 * Otherwise throws {@link IllegalStateException}.
	 * 
	 * @param expression the input.
	 * @throws IllegalStateException if {@code !expression}.
	 */
	public static void checkState(boolean expression) throws IllegalStateException {
		// Passes a null message, so getMessage() of the thrown exception is null.
		checkState(expression, null);
	}

	/**
	 * If input is <code>true</code> returns without making any changes.
	 * Otherwise throws {@link IllegalStateException} with the provided
	 * detail message.
	 * 
	 * @param expression the input.
	 * @param message the detail message.
	 * @throws IllegalStateException if {@code !expression}.
	 */
	public static void checkState(boolean expression, String message) throws IllegalStateException {
		// Use this for a wrong object state and checkParam for a wrong argument, so callers can
		// tell the two apart by exception type.
		if (!expression) {
			throw new IllegalStateException(message);
		}
	}

	/**
	 * Precondition for checking parameters of a method. If input is
	 * <code>true</code> returns without making any changes. Otherwise throws
	 * {@link IllegalArgumentException}.
	 * 
	 * @param expression the input.
	 * @throws IllegalArgumentException if {@code !expression}.
	 */
	public static void checkParam(boolean expression) {
		// Passes a null message to the two-argument overload.
		checkParam(expression, null);
	}

	/**
	 * Precondition for checking parameters of a method. If input is
	 * <code>true</code> returns without making any changes. Otherwise throws
	 * {@link IllegalArgumentException} with the provided detail message.
	 * 
	 * @param expression the input.
	 * @param message the detail message.
	 * @throws IllegalArgumentException if {@code !expression}.
	 */
	public static void checkParam(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Precondition checking for parameters of a method. If input is not
	 * <code>null</code> returns without making any changes. Otherwise throws
	 * {@link NullPointerException}.
	 * 
	 * @param object object to check if <code>null</code>.
	 * @throws NullPointerException if the provided parameter object was
	 * 		<code>null</code>.
	 */
	public static void checkParamIsNotNull(Object object) {
		// Passes a null message to the two-argument overload.
		checkParamIsNotNull(object, null);
	}

	/**
	 * Precondition checking for parameters of a method. If input is not
	 * <code>null</code> returns without making any changes. Otherwise throws
	 * {@link NullPointerException} with detail message
	 * <code>errorMessage</code>.
	 * 
	 * @param object object to check if <code>null</code>.
	 * @param errorMessage the identifying message for the
	 *            {@link NullPointerException}.
	 * @throws NullPointerException if the provided parameter object was
	 * 		<code>null</code>.
	 */
	public static void checkParamIsNotNull(Object object, String errorMessage) {
		// Only null fails. Empty strings, empty collections and zero values all pass.
		if (object == null) {
			throw new NullPointerException(errorMessage);
		}
	}

	/**
	 * Precondition checking for parameters of a method. If provided collection either
	 * does not contain <code>null</code> values or <code>null</code> is provided
	 * instead of it, then method returns without making any changes. Otherwise,
	 * throws {@link NullPointerException}.
	 * 
	 * @param param a collection of elements to check if <code>null</code> elements are present.
	 * @throws NullPointerException if the provided parameter <code>param</code> contains
	 * 		any <code>null</code> elements.
	 */
	public static void checkContainsNoNulls(Collection<?> param) {
		checkContainsNoNulls(param, null);
	}

	/**
	 * Precondition checking for parameters of a method. If provided collection either
	 * does not contain <code>null</code> values or <code>null</code> is provided
	 * instead of it, then method returns without making any changes. Otherwise,
	 * throws {@link NullPointerException} with detail message <code>errorMessage</code>.
	 * 
	 * @param param a collection of elements to check if <code>null</code> elements are present.
	 * @param errorMessage the identifying message for the
	 *            {@link NullPointerException}.
	 * @throws NullPointerException if the provided parameter <code>param</code> contains
	 * 		any <code>null</code> elements.
	 */
	public static void checkContainsNoNulls(Collection<?> param, String errorMessage) {
		// A null collection is accepted and returns silently. Only null elements inside a non-null
		// collection fail.
		if (param != null) {
			if (param.contains(null)) {
				throw new NullPointerException(errorMessage);
			}
		}
	}

	/**
	 * Precondition checking for parameters of a method. If provided array
	 * does not contain <code>null</code> elements, then method returns without
	 * making any changes. Otherwise, throws {@link NullPointerException}.
	 * 	
	 * @param params array of elements to check if <code>null</code> elements are present.
	 * @throws NullPointerException if the provided parameter <code>params</code> contains
	 * 		any <code>null</code> elements.
	 */
	public static void checkContainsNoNulls(Object[] params) {
		checkContainsNoNulls(params, null);
	}

	/**
	 * Precondition checking for parameters of a method. If provided array
	 * does not contain <code>null</code> elements, then method returns without
	 * making any changes. Otherwise, throws {@link NullPointerException} with
	 * detail message <code>errorMessage</code>.
	 * 
	 * @param params array of elements to check if <code>null</code> elements are present.
	 * @param errorMessage the identifying message for the
	 *            {@link NullPointerException}.
	 * @throws NullPointerException if the provided parameter <code>params</code> contains
	 * 		any <code>null</code> elements.
	 */
	public static void checkContainsNoNulls(Object[] params, String errorMessage) {
		// Unlike the Collection overload, a null array is not accepted: iterating it throws
		// NullPointerException without errorMessage. The loop stops at the first null element, so
		// later elements are not checked.
		for (Object object : params) {
			checkParamIsNotNull(object, errorMessage);
		}
	}

	/**
	 * Precondition checking for parameters of a method. If provided array
	 * does not contain <code>null</code> elements, then method returns without
	 * making any changes. Otherwise, throws {@link NullPointerException}.
	 * 	
	 * @param params variable size array of elements to check if <code>null</code> elements are present.
	 * @throws NullPointerException if the provided parameter <code>params</code> contains
	 * 		any <code>null</code> elements.
	 */
	public static void checkParamsAreNotNull(Object... params) {
		// An empty argument list arrives as an empty array and passes. A single Object[] argument
		// is taken as the array itself, so its elements are checked, not the array reference.
		checkContainsNoNulls(params);
	}

}
