package com.telteno.common.lang;

/**
 * Provides utility methods for {@code long} datatype conversions.
 * 
 */
public abstract class LongUtils {

	/**
	 * Parses String {@code value} as base 10 long. Throws 
	 * FNumberFormatException if the provided input string is not
	 * a valid long.
	 * 
	 * @param value the input String to be parsed as long.
	 * @return long value represented by String {@code value} in a base 10.
	 * @throws FNumberFormatException if provided String {@code value} cannot be
	 * 		successfully converted to long value (in base 10).
	 */
	public static long parseLong(String value) throws FNumberFormatException {
		try {
			// A null value makes Long.parseLong throw NumberFormatException, so null surfaces as
			// FNumberFormatException.
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			// Keeps the library exception as the cause and copies both of its messages.
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * Parses String {@code value} as long of provided base. Throws 
	 * FNumberFormatException if the provided input string is not a valid long.
	 * 
	 * @param value the input String to be parsed as long.
	 * @param radix The numeric base of <code>value</code>
	 * @return long value represented by String {@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if provided String {@code value} cannot be
	 * 		successfully converted to long value (in given {@code radix}).
	 */
	public static long parseLong(String value, int radix) throws FNumberFormatException {
		try {
			return Long.parseLong(value, radix);
		} catch (NumberFormatException ex) {
			throw new FNumberFormatException(ex.getMessage(), ex, ex.getLocalizedMessage());
		}
	}

	/**
	 * Parses String {@code value} as base 10 long. If the string cannot
	 * be successfully parsed to the long value (base 10) the method returns
	 * the provided default long value {@code defaultLong}.
	 * 
	 * @param value the input String to be parsed as long.
	 * @param defaultLong default value for the result in case provided String 
	 * 		{@code value} is not a valid long value.
	 * @return long value of the provided String {@code value} if possible.
	 * 		Otherwise {@code defaultLong} is returned.
	 */
	public static long parseLongIfValid(String value, long defaultLong) {
		try {
			// Calls Long.parseLong directly, so only NumberFormatException is caught, and null
			// yields defaultLong. Invalid input and a valid value equal to defaultLong cannot be
			// told apart.
			return Long.parseLong(value);
		} catch (NumberFormatException ex) {
			return defaultLong;
		}
	}

	/**
	 * Parses long value from a String {@code value} between given start and end
	 * indexes (substring(value, start, end)). Throws {@code FNumberFormatException}
	 * if needed part of the provided input string is not a valid long of a base 10. 
	 * If the value of {@code start} is greater than {@code end} then an
	 * {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input String to be parsed as long.
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @return long value represented by String {@code value} (sub-string) in a base 10.
	 * @throws FNumberFormatException if needed String sub-{@code value} cannot be
	 * 		  parsed as long value (in base 10).
	 */
	public static long parseLong(String value, int start, int end) throws FNumberFormatException {
		return parseLong(value, start, end, 10);
	}

	/**
	 * Parses long value from a String {@code value} between given start and end
	 * indexes (substring(value, start, end)). Throws {@code FNumberFormatException}
	 * if needed part of the provided input string is not a valid long of a given radix. 
	 * If the value of {@code start} is greater than {@code end} then an
	 * {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input String to be parsed as long.
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @param radix The numeric base of <code>value</code>
	 * @return long value represented by String {@code value} (sub-string) in a base {@code radix}.
	 * @throws FNumberFormatException if needed String sub-{@code value} cannot be
	 * 		  parsed as long value (in given {@code radix}).
	 */
	public static long parseLong(String value, int start, int end, int radix) throws FNumberFormatException {
		// All bounds are validated first, so substring and charAt below never see an out-of-range
		// index. A null value becomes FNumberFormatException("null").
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

		// Digits are accumulated as a negative number because Long.MIN_VALUE has no positive
		// counterpart. limit is -Long.MAX_VALUE for positive input and Long.MIN_VALUE after a '-'.
		long result = 0;
		boolean negative = false;
		int i = s;
		long limit = -Long.MAX_VALUE;
		long multmin;
		int digit;

		if ( e > s ) {
		    // Only '-' is recognised as a sign. A leading '+' is read as a non-digit and rejected.
		    if( value.charAt(s) == '-' ) {
			negative = true;
			limit = Long.MIN_VALUE;
			i++;
		    }
		    // For example, radix 10 with positive input gives -922337203685477580. Radix 16 with
		    // negative input gives Long.MIN_VALUE / 16 = -576460752303423488.
		    multmin = limit / radix;
		    if( i < e ) {
			digit = Character.digit(value.charAt(i++), radix);
			if(digit < 0) {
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
			// For "9223372036854775808", result is -922337203685477580 after 18 digits. Times 10
			// gives -9223372036854775800, which is below -9223372036854775807 + 8 =
			// -9223372036854775799, so it fails. With a leading '-', the bound is
			// -9223372036854775808 + 8 = -9223372036854775800, so it passes.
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
			// -Long.MAX_VALUE.
			return -result;
		}
	}

	/**
	 * Parses long value from the ASCII byte array {@code value} between start
	 * and end indexes. Throws {@code FNumberFormatException} if needed part of
	 * the provided input is not a valid long of a given radix. Note
	 * that the digits of an ascii byte array can be 0-9 or a-z or A-Z.
	 * If the value of {@code start} is greater than {@code end} 
	 * then an {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input ascii byte array to be parsed as long.
	 * @param start start index inside the array for take the part from
	 * @param end end index from where to take the part
	 * @return long value represented by sub-{@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if needed sub-{@code value} cannot be
	 * 		  parsed as long value (in given {@code radix}).
	 */
	public static long parseLong(byte[] value, int start, int end, int radix) throws FNumberFormatException {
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

		long result = 0;
		boolean negative = false;
		int i = start;
		long limit = -Long.MAX_VALUE;
		long multmin;
		int digit;

		if ( end > start ) {
		    // Bytes are compared with char codes, so the array must hold ASCII.
		    if( value[start] == '-' ) {
			negative = true;
			limit = Long.MIN_VALUE;
			i++;
		    }
		    multmin = limit / radix;
		    if( i < end ) {
			// The (char) cast sign-extends bytes above 0x7F to chars from U+FF80 upward, which
			// Character.digit rejects.
			digit = Character.digit((char)value[i++], radix);
			if(digit < 0) {
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end - start));
			}
			result = -digit;
		    }
		    while( i < end ) {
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
			throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end-start));
		}
		if(negative) {
			// A lone minus sign has no digits
			if( i > start + 1)
				return result;
			else  {
				throw new FNumberFormatException(StringUtils.getAsciiString(value, start, end-start));
			}
		}
		else {
			return -result;
		}
	}

	/**
	 * Parses long value from the ASCII byte array {@code value} between start
	 * and end indexes. Throws {@code FNumberFormatException} if needed part of
	 * the provided input is not a valid long of a given radix. Note
	 * that the digits of an ascii byte array can be 0-9 or a-z or A-Z.
	 * If the value of {@code start} is greater than {@code end} 
	 * then an {@code FNumberFormatException} is thrown.
	 * 
	 * @param value the input ascii byte array to be parsed as long.
	 * @param start start index inside the array for take the part from
	 * @param end end index from where to take the part
	 * @param radix The numeric base of <code>value</code>
	 * @param trimValue if {@code true} then in the beginning and in the end of the
	 * 		part any whitespace (codes up to 0x20) is trimmed.
	 * @return long value represented by sub-{@code value} in a base {@code radix}.
	 * @throws FNumberFormatException if needed sub-{@code value} cannot be
	 * 		  parsed as long value (in given {@code radix}).
	 */
	public static long parseLong(byte[] value, int start, int end, int radix, boolean trimValue) throws FNumberFormatException {
		if (trimValue) {
			if(value == null)
				throw new FNumberFormatException("null");
			if(start < 0)
				throw new FNumberFormatException("Index is out of range: " + start);
			if(end > value.length)
				throw new FNumberFormatException("Index is out of range: " + end);
			if(start > end)
				throw new FNumberFormatException("Start is greater than end: " + start + ".." + end);
			// byte is signed, so bytes 0x80 to 0xFF also count as blanks here. start and end are
			// reassigned, so error messages show only the trimmed part.
			while ((start < end) && (value[start] <= ' '))
			    start++;
			while ((end > start) && (value[end - 1] <= ' '))
			    end--;
			return parseLong(value, start, end, radix);
		}
		else {
			return parseLong(value, start, end, radix);
		}
	}

	/**
	 * Checks if the provided String {@code value} can be parsed as base 10 long.
	 * 
	 * @param value the input String to be checked
	 * @return {@code true} if String {@code value} is parsable as base 10 long,
	 * 		{@code false} otherwise.
	 */
	public static boolean isParsable(String value) {
		return isParsable(value, 10);
	}

	/**
	 * Checks if the provided String {@code value} can be parsed as long of 
	 * provided {@code radix}.
	 * 
	 * @param value the input String to be checked
	 * @param radix The numeric base of <code>value</code>
	 * @return {@code true} if String {@code value} is parsable as long
	 * 		(in given {@code radix}), {@code false} otherwise.
	 */
	public static boolean isParsable(String value, int radix) {
		// value.length() runs before any null check, so a null value throws NullPointerException
		// instead of returning false.
		return isParsable(value, 0, value.length(), radix);
	}

	/**
	 * Checks if the provided String {@code value} can be parsed as base 10 long
	 * between the range indexes (substring(value, start, end)).
	 * 
	 * @param value the input String to be checked
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @return {@code true} if String sub-{@code value} is parsable as base 10 long,
	 * 		{@code false} otherwise.
	 */
	public static boolean isParsable(String value, int start, int end) {
		return isParsable(value, start, end, 10);
	}

	/**
	 * Checks if the provided String {@code value} can be parsed as long
	 * of the provided {@code radix} and between given range indexes
	 * (substring(value, start, end)).
	 * 
	 * @param value the input String to be checked
	 * @param start start index inside the String for take the substring from
	 * @param end end index from where to take the substring
	 * @param radix The numeric base of <code>value</code>
	 * @return {@code true} if String sub-{@code value} is parsable as long
	 * 		(in given {@code radix}), {@code false} otherwise.
	 */
	public static boolean isParsable(String value, int start, int end, int radix) {
		// parseLong reports null and bad bounds as FNumberFormatException, so this overload
		// returns false for them rather than throwing.
		try {
			parseLong(value, start, end, radix);
			return true;
		} catch (FNumberFormatException e) {
			return false;
		}
	}

	/**
	 * Checks if the provided ascii byte array {@code value} can be parsed as base
	 * 10 long.
	 * 
	 * @param value the ascii array to be checked
	 * @return {@code true} if {@code value} is parsable as base 10 long,
	 * 		{@code false} otherwise.
	 */
	public static boolean isParsable(byte[] value) {
		return isParsable(value, 10);
	}

	/**
	 * Checks if the provided ascii byte array {@code value} can be parsed as
	 * long of provided {@code radix}.
	 * 
	 * @param value the ascii array to be checked
	 * @param radix The numeric base of <code>value</code>
	 * @return {@code true} if {@code value} is parsable as long
	 * 		(in given {@code radix}), {@code false} otherwise.
	 */
	public static boolean isParsable(byte[] value, int radix) {
		// A null array throws NullPointerException here instead of returning false.
		return isParsable(value, 0, value.length, radix);
	}

	/**
	 * Checks if the provided ascii byte array {@code value} can be parsed as
	 * long of the provided {@code radix} and between given range indexes.
	 * Note that the digits of an ascii byte array can be 0-9 
	 * or a-z or A-Z.
	 * 
	 * @param value the ascii array to be checked
	 * @param start start index inside the array for take the part from
	 * @param end end index from where to take the part
	 * @param radix The numeric base of <code>value</code>
	 * @return {@code true} if sub-{@code value} is parsable as long
	 * 		(in given {@code radix}), {@code false} otherwise.
	 */
	public static boolean isParsable(byte[] value, int start, int end, int radix) {
		// No trimming is done, so surrounding blanks make the result false.
		return isParsable(value, start, end, radix, false);
	}

	/**
	 * Checks if the provided ascii byte array {@code value} can be parsed as
	 * long of the provided {@code radix} and between given range indexes.
	 * Optionally does trimming of any leading and trailing whitespace chars
	 * (codes up to 0x20) in the provided input value.
	 * 
	 * Note that the digits of an ascii byte array can be 0-9 or
	 * a-z or A-Z.
	 * 
	 * @param value the ascii array to be checked
	 * @param start start index inside the array for take the part from
	 * @param end end index from where to take the part
	 * @param radix The numeric base of <code>value</code>
	 * @param trimValue if {@code true} then in the beginning and in the end of the
	 * 		part any whitespace is trimmed.
	 * @return {@code true} if sub-{@code value} is parsable as long
	 * 		(in given {@code radix}), {@code false} otherwise.
	 */
	public static boolean isParsable(byte[] value, int start, int end, int radix, boolean trimValue) {
		try {
			// With trimming, a range of only blanks trims to empty and yields false.
			parseLong(value, start, end, radix, trimValue);
			return true;
		} catch (FNumberFormatException e) {
			return false;
		}
	}

	/**
	 * Provided a primitive value {@code l}, automatically wraps it to the
	 * Long object and returns.
	 * <p>
	 * This is a simple helper method for creating object wrappers of
	 * primitive types. 
	 * 
	 * @param l the primitive long value which needs to be wrapped. 
	 * @return A Long object, that represents the long
	 * 		{@code l} argument.
	 */
	public static Long asLong(long l) {
		// Long.valueOf may return a shared cached instance for small values, so compare results
		// with equals, not ==.
		return Long.valueOf(l);
	}
}
