package com.telteno.common.lang;

/**
 * Checked counterpart of {@link NumberFormatException}, thrown by the number
 * parsers of {@link IntegerUtils} and {@link LongUtils}.
 */
public class FNumberFormatException extends FException {
	// Suppressed default serialVersionUID
	private static final long serialVersionUID = 4581562233513254713L;

	/**
	 * Constructs a new {@code FNumberFormatException} with the specified detail field.
	 */
	public FNumberFormatException(String string) {
		super(string);
	}

	/**
	 * Constructs a new {@code FNumberFormatException} with the specified detail field,
	 * cause and localized message.
	 */
	public FNumberFormatException(String string, Throwable cause, String localizedMsg) {
		super(string, cause, localizedMsg);
	}
}
