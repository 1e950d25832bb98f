/*
 * Round-trips bytes through Base64Encoder and Base64Decoder, covering padding of one- and two-byte
 * tails, line breaks between four-character groups, unpadded input, and the two error messages the
 * decoder raises.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Base64Test {

    @Test
    public void encodesAndDecodesBytes() throws Exception {
        // The expected output contains '+' and '/', and the input includes a zero and high-bit
        // bytes.
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, 0, 'x', (byte) 0x80, 1};
        assertEquals("+/8AeIAB", Base64Encoder.encodeToBase64(bytes));
        assertArrayEquals(bytes, Base64Decoder.decodeFromBase64("+/8AeIAB"));
        assertTrue(Base64Decoder.isBase64Char('/'));
        // '=' counts as a Base64 character because padding is valid input.
        assertTrue(Base64Decoder.isBase64Char('='));
        assertFalse(Base64Decoder.isBase64Char('-'));
        // The low byte of 0x141 is 0x41, 'A', so a check that truncated to a byte would accept it.
        assertFalse(Base64Decoder.isBase64Char(0x141));
    }

    @Test
    public void padsShortTailsAndSkipsLineBreaksBetweenAtoms() throws Exception {
        // One byte gives two characters plus two '=' pads; two bytes give three plus one.
        assertEquals("QQ==", Base64Encoder.encodeToBase64(new byte[] {'A'}));
        assertEquals("QUI=", Base64Encoder.encodeToBase64(new byte[] {'A', 'B'}));
        assertArrayEquals(new byte[] {'A'}, Base64Decoder.decodeFromBase64("QQ=="));
        assertArrayEquals(new byte[] {'A', 'B'}, Base64Decoder.decodeFromBase64("QUI="));
        assertArrayEquals(new byte[] {'A', 'B', 'C', 'A', 'B'}, Base64Decoder.decodeFromBase64("QUJD\r\nQUI=\n"));
        assertArrayEquals(new byte[0], Base64Decoder.decodeFromBase64(""));
        // A final group of two characters without padding still yields one byte.
        assertArrayEquals(new byte[] {'A', 'B', 'C', 'A'}, Base64Decoder.decodeFromBase64("QUJDQQ"));
    }

    @Test
    public void invalidInputThrowsBase64FormatException() {
        assertEquals("Invalid character in the BASE64 data.",
                assertThrows(Base64FormatException.class, () -> Base64Decoder.decodeFromBase64("QU*D")).getMessage());
        assertEquals("Not enough bytes in the BASE64 data.",
                assertThrows(Base64FormatException.class, () -> Base64Decoder.decodeFromBase64("QUJDQ")).getMessage());
    }
}
