/*
 * Checks LongUtils parsing of whole strings, substrings, ASCII byte ranges and other radixes,
 * including the edge cases around Long.MIN_VALUE and overflow. Range errors and a lone minus sign
 * are expected as FNumberFormatException carrying the offending text as its message, and a radix
 * over the limit is reported by name.
 */
package com.telteno.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LongUtilsTest {

    @Test
    public void parsesLongs() throws Exception {
        assertEquals(-5000000000L, LongUtils.parseLong("-5000000000"));
        assertEquals(0x7fL, LongUtils.parseLong("7f", 16));
        // The two ints are start and end indexes, so characters 1 to 3 of "a77b" give "77".
        assertEquals(77L, LongUtils.parseLong("a77b", 1, 3));
        // With the final flag set, the blanks around -8 are accepted; the last check of this test
        // shows that without it a leading blank makes the bytes unparsable.
        assertEquals(-8L, LongUtils.parseLong(StringUtils.getAsciiBytes(" -8 "), 0, 4, 10, true));
        assertEquals(3L, LongUtils.parseLongIfValid("x", 3L));
        assertTrue(LongUtils.isParsable("9223372036854775807"));
        assertFalse(LongUtils.isParsable(StringUtils.getAsciiBytes(" 1")));
    }

    @Test
    public void rejectsOverflowLoneMinusBadRangeAndRadix() throws Exception {
        // Long.MIN_VALUE has no positive counterpart, so accepting it while rejecting the next
        // line's value one above Long.MAX_VALUE shows overflow is judged on the signed result.
        assertEquals(Long.MIN_VALUE, LongUtils.parseLong("-9223372036854775808", 0, 20));
        assertEquals("9223372036854775808", assertThrows(FNumberFormatException.class,
                () -> LongUtils.parseLong("9223372036854775808", 0, 19)).getMessage());
        assertEquals(Long.MIN_VALUE, LongUtils.parseLong(StringUtils.getAsciiBytes("-9223372036854775808"), 0, 20, 10));
        assertFalse(LongUtils.isParsable(StringUtils.getAsciiBytes("9223372036854775808")));
        assertEquals("-", assertThrows(FNumberFormatException.class,
                () -> LongUtils.parseLong("-", 0, 1)).getMessage());
        assertFalse(LongUtils.isParsable(StringUtils.getAsciiBytes("-")));
        assertFalse(LongUtils.isParsable("12", 0, 3));
        assertEquals("radix 40 greater than Character.MAX_RADIX", assertThrows(FNumberFormatException.class,
                () -> LongUtils.parseLong("1", 0, 1, 40)).getMessage());
        // The whole-string overload reports bad digits by wrapping the platform's
        // NumberFormatException as the cause.
        assertTrue(assertThrows(FNumberFormatException.class,
                () -> LongUtils.parseLong("1x")).getCause() instanceof NumberFormatException);
    }
}
