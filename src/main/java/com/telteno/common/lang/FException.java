package com.telteno.common.lang;

import com.telteno.common.util.ResourceUtils;

/**
 * Exception for holding textual information and provide this in error
 * situations. Besides the detail message it can hold a separate localized
 * message, which is returned by getLocalizedMessage if not {@code null};
 * otherwise getLocalizedMessage returns the result of
 * {@code super.getLocalizedMessage()}. If this exception is created with
 * {@link #FException(Throwable)} the message and the localized message are
 * taken from the cause exception.
 * <p>
 * Both message and localizedMessage should be non-empty strings. If message
 * or localized string is unknown then it is possible to use either an empty
 * string or a {@code null} value.
 * </p>
 */
public class FException extends Exception {
	// Suppressed default serialVersionUID
	private static final long serialVersionUID = -7495034687839653332L;

	/**
	 * Null means the localized text is not set. getLocalizedMessage then falls back to Throwable,
	 * which returns the detail message.
	 */
	private final String localizedMessage;

	/**
	 * Returns the message for the {@code Throwable}. If {@code isLocal} is
	 * {@code true} the localized message is tried first and then the standard
	 * message; otherwise the standard message is tried first and then the
	 * localized one.
	 * <p>
	 * If both are {@code null} or empty then the method tries
	 * {@code toString()} and then returns "unknownError" string from the
	 * resources if all else fails.
	 * </p>
	 * 
	 * @param throwable can also be {@code FException}.
	 * @param isLocal  {@code true} if the localized message should be preferred.
	 * @return message for the exception, "unknownError" as last resort.
	 */
	public static String getExceptionMessage(Throwable throwable, boolean isLocal) {
		String message;
		// The branches differ only in which message is tried first. Empty strings count as missing
		// just like null. A null throwable is dereferenced without a check.
		if(isLocal) {
			message = throwable.getLocalizedMessage();
			if (StringUtils.isNullOrEmpty(message)) {
				message = throwable.getMessage();
			}
		}
		else {
			message = throwable.getMessage();
			if (StringUtils.isNullOrEmpty(message)) {
				message = throwable.getLocalizedMessage();
			}
		}
		// Throwable.toString() always includes the class name, so the resource fallback below is
		// reached only when an override of toString returns null or an empty string.
		if (StringUtils.isNullOrEmpty(message)) {
			message = throwable.toString();
		}
		if (StringUtils.isNullOrEmpty(message)) {
			return ResourceUtils.getResourceString("unknownError");
		}
		else {
			return message;
		}
	}

	/**
	 * Constructs a new {@code FException} with {@code null} as its detail field. The
	 * cause is not initialized, and may subsequently be initialized by a
	 * call to initCause.
	 */
	public FException() {
		super();
		this.localizedMessage = null;
	}

	/**
	 * Constructs a new {@code FException} with the specified detail field. The
	 * cause is not initialized, and may subsequently be initialized by a
	 * call to initCause.
	 */
	public FException(String string) {
		super(string);
		this.localizedMessage = null;
	}

	/**
	 * Constructs a new {@code FException} with the specified detail field and
	 * cause.
	 */
	public FException(String string, Throwable cause) {
		super(string, cause);
		this.localizedMessage = null;
	}
	
	/**
	 * Constructs a new {@code FException} with the specified cause. The
	 * message and the localized message are taken from the cause, or are
	 * {@code null} if the cause is {@code null}.
	 */
	public FException(Throwable cause) {
		// When the cause is an FException, its stored localized text carries over. A null cause
		// gives a null message, a null cause and a null localized message.
		this(cause == null ? null : cause.getMessage(), cause, cause == null ? null : cause.getLocalizedMessage());
	}

	/**
	 * Constructs a new {@code FException} with the specified message and
	 * localizedMessage. The cause is not initialized, and may subsequently be
	 * initialized by a call to initCause. Message (detail field) should be
	 * non-{@code null} and it is set also to be localizedMessage if
	 * localizedMessage is {@code null}.
	 *
	 */
	public FException(String string, String localizedMsg) {
		// Leaving localizedMessage null is what makes getLocalizedMessage return the detail
		// message, as described above.
		super(string);
		this.localizedMessage = localizedMsg;
	}

	/**
	 * Constructs a new {@code FException} with the specified detail field (message),
	 * cause and localized message.
	 *
	 */
	public FException(String string, Throwable cause, String localizedMsg) {
		super(string, cause);
		this.localizedMessage = localizedMsg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getLocalizedMessage()
	 */
	@Override
	public String getLocalizedMessage() {
		// Only null falls back. An empty localized message is returned as it is.
		if (localizedMessage != null) {
			return localizedMessage;
		}
		else {
			return super.getLocalizedMessage();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String s = getClass().getName();
		String msg = getMessage();
		// Unlike Throwable.toString, which uses getLocalizedMessage, this shows the detail
		// message.
		return (msg != null) ? (s + ": " + msg) : s;
   }
}
