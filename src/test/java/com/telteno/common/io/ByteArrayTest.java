/*
 * Tests ByteArray as a growable byte buffer: appending past its initial capacity, editing,
 * removing, searching and copying by offset and length, streaming a range, filling from a stream,
 * equality, hashing, a serialization round trip, closed-stream behaviour and index checks.
 */
package com.telteno.common.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class ByteArrayTest {

    /**
     * Uses the platform default charset; every test string is plain ASCII.
     */
    private static byte[] ascii(String s) {
        return s.getBytes();
    }

    @Test
    public void growsEditsSearchesAndStreams() throws Exception {
        // Starts with capacity 2 but takes 5 + 1 + 5 bytes, so the buffer has to grow.
        ByteArray bytes = new ByteArray(2);
        bytes.addAsciiStringBytes("hello");
        bytes.addByte('!');
        // Offset 1, length 5 skips the leading space of " world", giving "hello!world".
        bytes.addBytes(ascii(" world"), 1, 5);
        assertEquals("hello!world", bytes.toAsciiString());
        bytes.setByte(0, 'H');
        // Trace: setByte(0,'H') gives "Hello!world", removing index 5 drops '!' to give
        // "Helloworld", and setBytes(5,"W") overwrites 'w' to give "HelloWorld".
        bytes.removeByte(5);
        bytes.setBytes(5, ascii("W"));
        assertEquals("HelloWorld", bytes.toAsciiString());
        assertEquals(5, bytes.indexOf(ascii("Wor")));
        assertEquals(-1, bytes.indexOf(ascii("ld!")));
        assertTrue(bytes.startsWith(ascii("Hell")));
        // The arguments are offset and count: four bytes from index 1 ("ello") go, leaving
        // "HWorld".
        bytes.removeBytes(1, 4);
        assertArrayEquals(ascii("HWorld"), bytes.getBytesCopy());

        // Offset 1, length 3 exposes "Wor"; asking for 5 bytes returns only 3, then the stream
        // reports end.
        InputStream in = bytes.getInputStream(1, 3);
        byte[] buffer = new byte[5];
        assertEquals(3, in.read(buffer, 0, 5));
        assertEquals(-1, in.read());
        assertEquals("Wor", new String(buffer, 0, 3));

        ByteArray filled = new ByteArray();
        filled.fillFrom(new ByteArrayInputStream(ascii("HWorld")));
        // The copy filled from a stream equals the original and hashes the same, so both follow
        // content.
        assertEquals(bytes, filled);
        assertEquals(bytes.hashCode(), filled.hashCode());
        assertEquals(bytes, IOUtils.passThroughSerialization(bytes, ByteArray.class));
        filled.addByte('!');
        assertNotEquals(bytes, filled);
    }

    @Test
    public void closedStreamThrowsStreamClosedException() throws Exception {
        InputStream in = new ByteArray("abc").getInputStream();
        assertEquals('a', in.read());
        in.close();
        // After close both read and skip throw StreamClosedException, not -1 or 0.
        assertThrows(StreamClosedException.class, in::read);
        assertThrows(StreamClosedException.class, () -> in.skip(1));
    }

    @Test
    public void boundsAreChecked() {
        ByteArray bytes = new ByteArray("abc");
        assertThrows(IndexOutOfBoundsException.class, () -> bytes.setByte(3, 0));
        assertThrows(IndexOutOfBoundsException.class, () -> bytes.removeByte(-1));
        // Offset 2 plus count 2 runs past length 3.
        assertThrows(IndexOutOfBoundsException.class, () -> bytes.removeBytes(2, 2));
        assertThrows(IndexOutOfBoundsException.class, () -> bytes.getBytesCopy(1, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> bytes.addBytes(new byte[2], 1, 2));
        assertThrows(IllegalArgumentException.class, () -> new ByteArray(-1));
        // A pattern running past the end at index 2 gives false rather than an exception.
        assertFalse(bytes.contains(ascii("cd"), 2));
    }
}
