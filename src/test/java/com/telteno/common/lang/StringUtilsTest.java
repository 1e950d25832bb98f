/*
 * Exercises the StringUtils text helpers: substring comparison by start and end index,
 * byte-to-string conversion, null and blank normalization, separated-value parsing, line joining
 * and repetition. The second test covers the ASCII byte-range comparisons, which take an offset
 * and a length on each side, including two ranges inside one array.
 */
package com.telteno.common.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Pattern;

import org.junit.Test;

public class StringUtilsTest {

    /**
     * Shorthand for the byte-range tests; the last assertion shows it maps each char to one byte.
     */
    private static byte[] ascii(String s) {
        return StringUtils.getAsciiBytes(s);
    }

    @Test
    public void stringHelpers() throws Exception {
        // Ranges are start and end indexes, so "xabc" from 1 to 4 and "abcd" from 0 to 3 both give
        // "abc".
        assertTrue(StringUtils.substringsEqual("xabc", 1, 4, "abcd", 0, 3));
        assertTrue(StringUtils.compareSubstrings("ab", 0, 2, "ac", 0, 2) < 0);
        assertEquals(0, StringUtils.compareSubstringsIgnoreCase("xABC", 1, 4, "abc", 0, 3));
        // Each byte becomes one char of the same value, so 0xe9 comes back as é.
        assertEquals("h\u00e9", StringUtils.getAsciiString(new byte[] {'h', (byte) 0xe9}));
        assertEquals("h\u00e9", StringUtils.getUtf8String("h\u00e9".getBytes("UTF-8")));
        assertNull(StringUtils.normalizeEmptyToNull("  "));
        assertEquals("", StringUtils.normalizeNullToEmpty(null));
        assertEquals(Arrays.asList("a", "b", "c"), StringUtils.parseCommaSeparatedValuesAsList(" a , b,c "));
        // Blank input yields an empty list, not a list holding one empty value.
        assertEquals(Collections.emptyList(), StringUtils.parseCommaSeparatedValuesAsList("  "));
        // Duplicates are dropped and first-seen order is kept, so "b a  b" gives b then a, and the
        // double space yields no empty value.
        assertEquals(Arrays.asList("b", "a"), Arrays.asList(StringUtils.parseSeparatedValuesAsOrderedSet(
                "b a  b", StringUtils.SPACE_SEPARATED_VALUES_PATTERN).toArray()));
        // Each line break, LF or CRLF alike, becomes one space, the trailing one included.
        assertEquals("a b c ", StringUtils.convertToSingleLine("a\nb\r\nc\n"));
        assertEquals("ababab", StringUtils.nTimes("ab", 3));
    }

    @Test
    public void comparesByteRangesWithOffsetsOnBothSides() {
        // Here the ints are an offset and a length, unlike the index pairs above: 1,5 in "xHello"
        // and 2,5 in "abHelloc" both cover "Hello".
        assertTrue(StringUtils.asciiStringsEqual(ascii("xHello"), 1, 5, ascii("abHelloc"), 2, 5));
        assertFalse(StringUtils.asciiStringsEqual(ascii("xJello"), 1, 5, ascii("abHelloc"), 2, 5));
        assertTrue(StringUtils.asciiStringsEqual(ascii("Hello"), 0, 5, ascii("Hello")));
        byte[] twice = ascii("abab");
        // Both ranges may lie in one array: "abab" at offsets 0 and 2 both read "ab", while offset
        // 1 reads "ba".
        assertTrue(StringUtils.asciiStringsEqual(twice, 0, 2, twice, 2, 2));
        assertFalse(StringUtils.asciiStringsEqual(twice, 0, 2, twice, 1, 2));
        assertFalse(StringUtils.asciiStringsEqualIgnoreCase(twice, 0, 2, twice, 1, 2));
        assertTrue(StringUtils.asciiStringsEqualIgnoreCase(ascii("xHELLO"), 1, 5, ascii("abhelloc"), 2, 5));
        assertFalse(StringUtils.asciiStringsEqualIgnoreCase(ascii("xHELLO"), 1, 5, ascii("abjelloc"), 2, 5));
        assertTrue(StringUtils.asciiStringsEqualIgnoreCase(ascii("Hello"), 0, 5, ascii("hELLO")));
        assertTrue(StringUtils.asciiStringStartsWithIgnoreCase(ascii("xxABCdef"), 2, 6, ascii("abc")));
        // A range shorter than the prefix cannot start with it; length 2 covers only "AB".
        assertFalse(StringUtils.asciiStringStartsWithIgnoreCase(ascii("xxABCdef"), 2, 2, ascii("abc")));
        assertTrue(StringUtils.asciiStringEndsWithIgnoreCase(ascii("xxABCdefyy"), 2, 6, ascii("DEF")));
        // Offset 2 and length 7 cover "ABCdefy", which ends in "efy" rather than "DEF".
        assertFalse(StringUtils.asciiStringEndsWithIgnoreCase(ascii("xxABCdefyy"), 2, 7, ascii("DEF")));
        // Chars up to 0xFF map to one byte each, so é becomes 0xe9 rather than a two-byte UTF-8
        // pair.
        assertArrayEquals(new byte[] {'a', (byte) 0xe9}, ascii("a\u00e9"));
    }
}
