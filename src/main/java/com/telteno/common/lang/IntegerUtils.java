package com.telteno.common.lang;

/**
 * Provides utility methods for {@code integer} datatype conversions.
 * 
 */
public abstract class IntegerUtils {

	// Length of the decimal String representation of Integer.MAX_VALUE.
	public static final int MAXIMUM_INTEGER_STRING_LENGTH = Integer.toString(Integer.MAX_VALUE).length();

	/**
	 * Parses String value as base 10 integer. Throws FNumberFormatException
	 * if the provided input string is not a valid integer.
	 * 
	 * @param value the input String to be parsed as int.
	 * @return base 10 integer parsed from the input String value.
	 * @throws FNumberFormatException if provided String {@code value} cannot be
	 * 		successfully converted to int value.
	 */
	public static int parseInt(String value) throws FNumberFormatException {
		try {
			// A null value makes Integer.parseInt throw NumberFormatException, so null also
			// surfaces as FNumberFormatException.
			return Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			// Keeps the library exception as the cause and copies both of its messages.
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * Parses String value as integer of provided base. Throws FNumberFormatException
	 * if the provided input string is not a valid integer of provided base.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param radix The numeric base of <code>value</code>
	 * @return a base <code>radix</code> integer represented by String {@code value}.
	 * @throws FNumberFormatException if provided String {@code value} cannot be
	 * 		successfully parsed as base {@code radix} integer value.
	 */
	public static int parseInt(String value, int radix) throws FNumberFormatException {
		try {
			return Integer.parseInt(value, radix);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * Parses String value as base 10 integer. Throws FNumberFormatException
	 * if the provided input string is not a valid integer. Optionally does trimming
	 * of any leading and trailing whitespace chars (codes up to 0x20) in the
	 * provided input value.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param trimValue if {@code true} then in the beginning and in the end of the 
	 * 		String {@code value} any whitespace is trimmed. 
	 * @return integer value represented by String {@code value} in a base 10.
	 * @throws FNumberFormatException if provided String {@code value} after optional 
	 * 		trimming cannot be parsed as integer value (in base 10).
	 */
	public static int parseInt(String value, boolean trimValue) throws FNumberFormatException {
		return parseInt(value, 10, trimValue);
	}

	/**
	 * Parses String value as integer of provided base. Throws FNumberFormatException
	 * if the provided input string is not a valid integer of provided base. Optionally 
	 * does trimming of any leading and trailing whitespace chars (codes up to 0x20) 
	 * in the provided input value.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param radix The numeric base of <code>value</code>
	 * @param trimValue if {@code true} then in the beginning and in the end of the
	 * 		String {@code value} any whitespace is trimmed. 
	 * @return integer value represented by String {@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if provided String {@code value} after optional
	 * 		trimming cannot be parsed as integer value (in given {@code radix}).
	 */
	public static int parseInt(String value, int radix, boolean trimValue) throws FNumberFormatException {
		// value.length() runs before any null check, so a null value throws NullPointerException
		// here rather than FNumberFormatException.
		return parseInt(value, 0, value.length(), radix, trimValue);
	}

	/**
	 * Parses int value from a String {@code value} between start and end indexes
	 * (substring(value, start, end)). Throws {@code FNumberFormatException}
	 * if needed part of the provided input string is not a valid integer of a base 10. 
	 * Optionally does trimming of any leading and trailing whitespace chars (codes 
	 * up to 0x20) in the needed part of the input {@code value}. If the value of
	 * {@code start} is greater than {@code end} then an
	 * {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @param trimValue if {@code true} then in the beginning and in the end of the
	 * 		substring any whitespace is trimmed.
	 * @return integer value represented by String {@code value} (sub-string) in a base 10.
	 * @throws FNumberFormatException if provided String {@code value} after optional
	 * 		trimming cannot be parsed as integer value (in base 10).
	 */
	public static int parseInt(String value, int start, int end, boolean trimValue) throws FNumberFormatException {
		return parseInt(value, start, end, 10, trimValue);
	}

	/**
	 * Parses int value from a String {@code value} between start and end indexes
	 * (substring(value, start, end)). Throws {@code FNumberFormatException}
	 * if needed part of the provided input string is not a valid integer of provided
	 * base. Optionally does trimming of any leading and trailing whitespace chars
	 * (codes up to 0x20) in the needed part of the input String {@code value}.
	 * If the value of {@code start} is greater than {@code end} then an
	 * {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @param radix The numeric base of <code>value</code>
	 * @param trimValue if {@code true} then in the beginning and in the end of the
	 * 		{@code value} any whitespace is trimmed.
	 * @return integer value represented by String sub-{@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if provided String {@code value} after optional
	 * 		trimming cannot be parsed as integer value (in given {@code radix}).
	 */
	public static int parseInt(String value, int start, int end, int radix, boolean trimValue) throws FNumberFormatException {
		if (trimValue) {
			// Bounds are checked before trimming because the trim loops index value directly. The
			// same checks in the parser therefore never see an out-of-range index.
			int s = start, e = end;
			if(value == null)
				throw new FNumberFormatException("null");
			if(s < 0)
				throw new FNumberFormatException("Index is out of range: " + start);
			if(e > value.length())
				throw new FNumberFormatException("Index is out of range: " + end);
			if(s > e)
				throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
			// Every char up to 0x20 is trimmed, control chars included. Blanks between the sign
			// and its digits are kept, so " - 5" still fails. A range of only blanks trims to
			// empty and is rejected.
			while ((s < e) && (value.charAt(s) <= ' '))
			    s++;
			while ((e > s) && (value.charAt(e - 1) <= ' '))
			    e--;
			return parseInt(value, s, e, radix);
		}
		else {
			// Without trimming, any surrounding blank is read as a non-digit and rejected.
			return parseInt(value, start, end, radix);
		}
	}

	/**
	 * Parses int value from a String {@code value} between start and end indexes
	 * (substring(value, start, end)). Throws {@code FNumberFormatException}
	 * if needed part of the provided input string is not a valid integer of a base 10. 
	 * If the value of {@code start} is greater than {@code end} then an
	 * {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @return integer value represented by String {@code value} (sub-string) in a base 10.
	 * @throws FNumberFormatException if provided String {@code value} cannot be
	 * 		  parsed as integer value (in base 10).
	 */
	public static int parseInt(String value, int start, int end) throws FNumberFormatException {
		return parseInt(value, start, end, 10);
	}

	/**
	 * Parses int value from a String {@code value} between start and end indexes
	 * (substring(value, start, end)). Throws {@code FNumberFormatException}
	 * if needed part of the provided input string is not a valid integer of provided base.
	 * If the value of {@code start} is greater than {@code end} then an
	 * {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @param radix The numeric base of <code>value</code>
	 * @return integer value represented by String sub-{@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if provided String {@code value} cannot be
	 * 		  parsed as integer value (in given {@code radix}).
	 */
	public static int parseInt(String value, int start, int end, int radix) throws FNumberFormatException {
		int s = start, e = end;
		if(value == null)
			throw new FNumberFormatException("null");
		if(s < 0)
			throw new FNumberFormatException("Index is out of range: " + start);
		if(e > value.length())
			throw new FNumberFormatException("Index is out of range: " + end);
		if(s > e)
			throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
		// Character.digit returns -1 for an out-of-range radix. Without these checks every input
		// would fail with a message naming only the value.
		if(radix < Character.MIN_RADIX)
			throw new FNumberFormatException("radix " + radix + " less than Character.MIN_RADIX");
		if(radix > Character.MAX_RADIX)
			throw new FNumberFormatException("radix " + radix + " greater than Character.MAX_RADIX");

		// Digits are accumulated as a negative number because Integer.MIN_VALUE has no positive
		// counterpart. limit is -Integer.MAX_VALUE for positive input and widens to
		// Integer.MIN_VALUE after a '-'.
		int result = 0;
		boolean negative = false;
		int i = s, limit = -Integer.MAX_VALUE, multmin;
		int digit;

		if ( e > s ) {
		    // Only '-' is recognised as a sign. A leading '+' is read as a non-digit and rejected.
		    if( value.charAt(s) == '-' ) {
			negative = true;
			limit = Integer.MIN_VALUE;
			i++;
		    }
		    // This is the smallest result that can still be multiplied by radix without passing
		    // limit. For example, radix 10 with positive input gives -2147483647 / 10 =
		    // -214748364.
		    multmin = limit / radix;
		    if( i < e ) {
			// Character.digit also accepts non-ASCII Unicode digits, so those parse here too.
			digit = Character.digit(value.charAt(i++), radix);
			if (digit < 0) {
				throw new FNumberFormatException(value.substring(s, e));
			}
			// The first digit needs no overflow check because it is at most radix - 1.
			result = -digit;
		    }
		    while( i < e ) {
			digit = Character.digit(value.charAt(i++), radix);
			if(digit < 0) {
				throw new FNumberFormatException(value.substring(s, e));
			}
			// The check comes before multiplying because result * radix could wrap around.
			if(result < multmin) {
				throw new FNumberFormatException(value.substring(s, e));
			}
			result *= radix;
			// This tests result - digit < limit without a subtraction that could overflow. limit +
			// digit stays in range since limit is negative and digit is non-negative. For
			// "2147483648", -2147483640 is below -2147483647 + 8 = -2147483639, so it fails. For
			// "-2147483648", limit + 8 = -2147483640, so it passes.
			if(result < (limit+digit)) {
				throw new FNumberFormatException(value.substring(s, e));
			}
			result -= digit;
		    }
		}
		else {
			// An empty range (start == end) is rejected, and the message is then an empty string.
			throw new FNumberFormatException(value.substring(s, e));
		}
		// Positive input always read at least one digit because the range is non-empty. Only a
		// negative range can end right after its sign.
		if(negative) {
			// A lone minus sign has no digits
			if( i > s + 1){
				return result;
			}
			else {
				throw new FNumberFormatException(value.substring(s, e));
			}
		}
		else {
			// Negation cannot overflow: for positive input result never goes below
			// -Integer.MAX_VALUE.
			return -result;
		}
	}

	/**
	 * Parses int value from the ASCII byte array {@code value} between start
	 * and end indexes. Throws {@code FNumberFormatException} if needed part of
	 * the provided input is not a valid integer of a provided base. Note
	 * that the digits of an ascii byte array can be 0-9 or a-z or A-Z.
	 * If the value of {@code start} is greater than {@code end} 
	 * then an {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input ascii byte array to be parsed as int.
	 * @param start start index inside the array for take the part from
	 * @param end end index from where to take the part
	 * @param radix The numeric base of <code>value</code>
	 * @return integer value represented by sub-{@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if provided {@code value} cannot be
	 * 		  parsed as integer value (in given {@code radix}).
	 */
	public static int parseInt(byte[] value, int start, int end, int radix) throws FNumberFormatException {
		if(value == null)
			throw new FNumberFormatException("null");
		if(start < 0)
			throw new FNumberFormatException("Index is out of range: " + start);
		if(end > value.length)
			throw new FNumberFormatException("Index is out of range: " + end);
		if(start > end)
			throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
		if(radix < Character.MIN_RADIX)
			throw new FNumberFormatException("radix " + radix +
					" less than Character.MIN_RADIX");
		if(radix > Character.MAX_RADIX)
			throw new FNumberFormatException("radix " + radix +
					" greater than Character.MAX_RADIX");

		int result = 0;
		boolean negative = false;
		int i = start, limit = -Integer.MAX_VALUE, multmin;
		int digit;

		if ( end > start ) {
		    // Bytes are compared with char codes, so the array must hold ASCII. Multi-byte
		    // encodings of other digits are not recognised.
		    if( value[start] == '-' ) {
			negative = true;
			limit = Integer.MIN_VALUE;
			i++;
		    }
		    multmin = limit / radix;
		    if (i < end) {
			// The (char) cast sign-extends bytes above 0x7F to chars from U+FF80 upward, which
			// Character.digit rejects.
			digit = Character.digit((char)value[i++], radix);
			if(digit < 0) {
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end - start));
			}
			result = -digit;
		    }
		    while (i < end) {
			digit = Character.digit((char)value[i++], radix);
			if(digit < 0) {
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end - start));
			}
			if(result < multmin) {
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end - start));
			}
			result *= radix;
			if(result < (limit+digit)) {
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end - start));
			}
			result -= digit;
		    }
		}
		else {
			throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end  - start));
		}
		if(negative) {
			// A lone minus sign has no digits
			if( i > start + 1)
				return result;
			else 
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end  - start));
		}
		else {
			return -result;
		}
	}

	/**
	 * Parses int value from the ASCII byte array {@code value} between start
	 * and end indexes. Throws {@code FNumberFormatException} if needed part of
	 * the provided input is not a valid integer of a provided base. Note
	 * that the digits of an ascii byte array can be 0-9 or a-z or A-Z.
	 * If the value of {@code start} is greater than {@code end} 
	 * then an {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input ascii byte array to be parsed as int.
	 * @param start start index inside the array for take the part from
	 * @param end end index from where to take the part
	 * @param radix The numeric base of <code>value</code>
	 * @param trimValue if {@code true} then in the beginning and in the end of the
	 * 		part any whitespace (codes up to 0x20) is trimmed.
	 * @return integer value represented by sub-{@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if provided {@code value} after optional
	 * 		trimming cannot be parsed as integer value (in given {@code radix}).
	 */
	public static int parseInt(byte[] value, int start, int end, int radix, boolean trimValue) throws FNumberFormatException {
		if (trimValue) {
			int s = start, e = end;
			if(value == null)
				throw new FNumberFormatException("null");
			if(s < 0)
				throw new FNumberFormatException("Index is out of range: " + start);
			if(e > value.length)
				throw new FNumberFormatException("Index is out of range: " + end);
			if(s > e)
				throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
			// byte is signed, so bytes 0x80 to 0xFF compare below ' ' and are trimmed along with
			// control chars and spaces.
			while ((s < e) && (value[s] <= ' '))
			    s++;
			while ((e > s) && (value[e - 1] <= ' '))
			    e--;
			return parseInt(value, s, e, radix);
		}
		else {
			return parseInt(value, start, end, radix);
		}
	}

	/**
	 * Parses the specified String {@code value} to the int value. If string
	 * cannot be successfully parsed to int value, then the method  returns the
	 * provided {@code defaultInt} value.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param defaultInt default value for the result in case provided String
	 * 		{@code value} is not a valid integer value.
	 * @return integer value of the provided String {@code value} if possible.
	 * 		Otherwise {@code defaultInt} is returned.
	 */
	public static int parseIntIfValid(String value, int defaultInt) {
		// Any invalid input, null included, yields defaultInt. A valid string equal to defaultInt
		// cannot be told apart from a failure.
		try {
			return parseInt(value);
		} catch (FNumberFormatException e) {
			return defaultInt;
		}
	}

	/**
	 * Changes the provided String {@code value} to the int value. If string
	 * cannot be successfully parsed to the integer of provided base 
	 * {@code radix}, then the method returns the provided {@code defaultInt}
	 * value.
	 * 
	 * @param value the input String to be parsed as int.
	 * @param radix The numeric base of <code>value</code>
	 * @param defaultInt default value for the result in case provided String
	 * 		{@code value} is not a valid integer value (in given {@code radix}).
	 * @return integer value of the provided String {@code value} in given numeric
	 * 		base {@code radix} if possible. Otherwise {@code defaultInt}
	 * 		is returned.
	 */
	public static int parseIntIfValid(String value, int radix, int defaultInt) {
		try {
			return parseInt(value, radix);
		} catch (FNumberFormatException e) {
			return defaultInt;
		}
	}

	/**
	 * Parses provided String {@code value} and tries to convert it to integer
	 * value of base 10. If string cannot be successfully parsed to integer 
	 * of base 10 the method returns {@code false}.
	 * 
	 * @param value the input String to be parsed as int.
	 * @return {@code true} if input String {@code value} can be successfully
	 * 		parsed as integer of base 10. Otherwise returns {@code false}.
	 */
	public static boolean isValidInt(String value) {
		// A null value returns false rather than throwing.
		try {
			parseInt(value);
			return true;
		} catch (FNumberFormatException e) {
			return false;
		}
	}

	/**
	 * Provided a primitive value {@code i}, automatically wraps it to the
	 * Integer object and returns.
	 * <p>
	 * This is a simple helper method for creating object wrappers of
	 * primitive types. 
	 * 
	 * @param i the primitive int value which needs to be wrapped. 
	 * @return An Integer object, that represents the int
	 * 		{@code i} argument.
	 */
	public static Integer asInteger(int i) {
		// Integer.valueOf may return a shared cached instance for small values, so compare results
		// with equals, not ==.
		return Integer.valueOf(i);
	}
}
