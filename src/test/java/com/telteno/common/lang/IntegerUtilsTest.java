/*
 * Tests IntegerUtils parsing from strings, substrings and ASCII byte ranges in several radixes,
 * with optional trimming, defaults for invalid text, the overflow limits, and the message of each
 * FNumberFormatException.
 */
package com.telteno.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntegerUtilsTest {

    @Test
    public void parsesIntsFromStringsSubstringsAndBytes() throws Exception {
        assertEquals(-123, IntegerUtils.parseInt("-123"));
        assertEquals(255, IntegerUtils.parseInt("ff", 16));
        assertEquals(42, IntegerUtils.parseInt(" 42\t", true));
        // Ranges are start inclusive, end exclusive: indices 3..5 of "x1234y" are "34".
        assertEquals(34, IntegerUtils.parseInt("x1234y", 3, 5));
        // Indices 1..5 give " 12 ", which the trim flag reduces to 12.
        assertEquals(12, IntegerUtils.parseInt("a 12 b", 1, 5, true));
        assertEquals(-7, IntegerUtils.parseInt(StringUtils.getAsciiBytes("[-7]"), 1, 3, 10));
        // " A " is trimmed and read in radix 16, giving 10.
        assertEquals(10, IntegerUtils.parseInt(StringUtils.getAsciiBytes(" A "), 0, 3, 16, true));
        // "5x" is invalid, so the default 5 comes back; "10" in radix 8 is valid and gives 8, so
        // the default 0 is unused.
        assertEquals(5, IntegerUtils.parseIntIfValid("5x", 5));
        assertEquals(8, IntegerUtils.parseIntIfValid("10", 8, 0));
        assertTrue(IntegerUtils.isValidInt("0"));
        assertFalse(IntegerUtils.isValidInt("1.0"));
    }

    @Test
    public void overflowPassesOnlyForMinValue() throws Exception {
        // Integer.MIN_VALUE parses even though its magnitude is one more than Integer.MAX_VALUE;
        // one above MAX_VALUE fails, and the message is the rejected text.
        assertEquals(Integer.MIN_VALUE, IntegerUtils.parseInt("-2147483648", 0, 11));
        assertEquals(Integer.MAX_VALUE, IntegerUtils.parseInt("2147483647", 0, 10));
        assertEquals("2147483648", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt("2147483648", 0, 10)).getMessage());
        assertEquals(Integer.MIN_VALUE, IntegerUtils.parseInt(StringUtils.getAsciiBytes("-2147483648"), 0, 11, 10));
        assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt(StringUtils.getAsciiBytes("2147483648"), 0, 10, 10));
    }

    @Test
    public void rejectsNonDigitsLoneMinusBadRangeAndRadix() {
        // The one-argument form wraps the NumberFormatException as the cause.
        FNumberFormatException e = assertThrows(FNumberFormatException.class, () -> IntegerUtils.parseInt("12a"));
        assertTrue(e.getCause() instanceof NumberFormatException);
        // The range form rejects a leading '+' and a lone '-', with the text itself as the
        // message, for both strings and bytes.
        assertEquals("+5", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt("+5", 0, 2)).getMessage());
        assertEquals("-", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt("-", 0, 1)).getMessage());
        assertEquals("-", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt(StringUtils.getAsciiBytes("-"), 0, 1, 10)).getMessage());
        // End 3 is past the length 2 of "12", so the range is refused before any digit is read.
        assertEquals("Index is out of range: 3", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt("12", 1, 3)).getMessage());
        assertEquals("Start is greater than end: 2..1", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt("123", 2, 1, true)).getMessage());
        // Radixes outside Character.MIN_RADIX..Character.MAX_RADIX (2..36) are refused with these
        // texts.
        assertEquals("radix 1 less than Character.MIN_RADIX", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt("1", 0, 1, 1)).getMessage());
        assertEquals("radix 37 greater than Character.MAX_RADIX", assertThrows(FNumberFormatException.class,
                () -> IntegerUtils.parseInt(new byte[] {'1'}, 0, 1, 37)).getMessage());
    }
}
