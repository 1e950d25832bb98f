/*
 * Tests UnicodeUtils conversions between text and UTF-8, where encodeToUtf8 packs each UTF-8 byte
 * into one char, plus the UTF length, Latin-1 and ASCII checks and the rejection of truncated or
 * unaccepted byte sequences.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.UTFDataFormatException;

import org.junit.Test;

public class UnicodeUtilsTest {

    /**
     * One char each of one, two and three UTF-8 bytes: 1 + 2 + 3 gives the length of 6 checked
     * below.
     */
    private static final String TEXT = "a\u00e9\u20ac";

    @Test
    public void convertsBetweenUtf8AndLatin1() throws Exception {
        String utf8 = UnicodeUtils.encodeToUtf8(TEXT);
        // Each byte of the UTF-8 form becomes one char of the same value, which is what decoding
        // those bytes as ISO-8859-1 gives.
        assertEquals(new String(TEXT.getBytes("UTF-8"), "ISO-8859-1"), utf8);
        assertEquals(TEXT, UnicodeUtils.decodeFromUtf8(utf8));
        // Plain ASCII passes through unchanged.
        assertEquals("plain", UnicodeUtils.decodeFromUtf8("plain"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        UnicodeUtils.writeUtf(TEXT, out);
        assertArrayEquals(TEXT.getBytes("UTF-8"), out.toByteArray());
        assertEquals(6, UnicodeUtils.getUtfLength(TEXT));
        assertTrue(UnicodeUtils.isLatin1("\u00e9"));
        assertTrue(UnicodeUtils.isLatin1("e"));
        assertFalse(UnicodeUtils.isLatin1(TEXT));
        assertFalse(UnicodeUtils.isAscii(TEXT));
    }

    @Test
    public void malformedInputThrows() {
        // Input ending inside a two-byte sequence is rejected, and so is a lead byte followed by a
        // non-continuation byte.
        assertThrows(UTFDataFormatException.class, () -> UnicodeUtils.decodeFromUtf8(new byte[] {'a', (byte) 0xc3}));
        assertThrows(UTFDataFormatException.class, () -> UnicodeUtils.decodeFromUtf8(new byte[] {(byte) 0xc3, 'a'}));
        assertThrows(UTFDataFormatException.class,
                () -> UnicodeUtils.decodeFromUtf8(new byte[] {(byte) 0xe2, (byte) 0x82, 'a'}));
        // A four-byte sequence is refused too, so the decoder accepts forms of at most three
        // bytes.
        assertThrows(UTFDataFormatException.class,
                () -> UnicodeUtils.decodeFromUtf8(new byte[] {(byte) 0xf0, (byte) 0x9f, (byte) 0x98, (byte) 0x80}));
    }
}
