package com.telteno.common.util;

import com.telteno.common.lang.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes data from BASE64 format to raw bytes.
 * <p>
 * NOTE:This is <strong>not</strong> a PEM implementation of a BASE-64
 * decoder!  PEM format includes emboxement that is not supported by
 * this class.  In order to decode PEM data, you would need to strip
 * the emboxement yourself and then pass the resulting data into
 * <code>decodeFromBase64</code>.
 * <p>
 * <strong><font color='red'>Security note:</font></strong><br>
 * <font color='red'>
 * This implementation does not guarantee against side-channel attacks when
 * decoding and prevention of such requires dedicated implementation instead of
 * this one.
 * </font>
 */
public abstract class Base64Decoder
{
	/**
	 * The number of BASE64 bytes per atomic unit (4)
	 */
	private static final int BYTES_PER_ATOM = 4;

	/**
	 * The number of BASE64 bytes per line (72)
	 */
	private static final int BYTES_PER_LINE = 72;

	/**
	 * The set of byte values representing one of the BASE64 characters
	 */
	private static final byte[] pem_array = new byte[ 64 ];

	/**
	 * Used for converting BASE64 characters into values (for decoding)
	 */
	private static final byte[] pem_convert_array = new byte[ 256 ];

	/**
	 * Signals the exhaustion of input while decoding.
	 */
	private static final class StreamExhaustedException
	extends IOException
	{
		/**
		 * For Serializable.
		 */
		private static final long serialVersionUID = 8856857093923125736L;
	}

	static {
		int i = 0;

		// 1) Initialize the pem array
		for (char c = 'A'; c <= 'Z'; c++) {
			// Fills the 64 alphabet characters in standard order: A-Z map to 0-25, a-z to 26-51,
			// 0-9 to 52-61, then '+' and '/'.
			pem_array[ i ] = (byte)c;
			i++;
		}

		for (char c = 'a'; c <= 'z'; c++) {
			pem_array[ i ] = (byte)c;
			i++;
		}

		for (char c = '0'; c <= '9'; c++) {
			pem_array[ i ] = (byte)c;
			i++;
		}

		pem_array[ i ] = (byte)'+';
		i++;
		pem_array[ i ] = (byte)'/';

		// 2) Initialize the pem conversion array
		for (i = 0; i < 256; i++) {
			// Every byte that is not an alphabet character maps to -1. This includes '='.
			pem_convert_array[ i ] = (byte)-1;
		}

		for (i = 0; i < 64; i++) {
			// All alphabet characters are ASCII, so using them as indices never goes negative.
			pem_convert_array[ pem_array[ i ] ] = (byte)i;
		}
	}

	/**
	 * Returns true if the character is a BASE64 character,
	 * false if it's not.
	 * @param c The character to be tested
	 * @return true if the character is a BASE64 character,
	 * false if it's not.
	 */
	public static boolean isBase64Char(int c)
	{
		// The range check keeps the array lookup in bounds. '=' counts as Base64 here even though
		// it has no 6-bit value.
		return (c>=0 && c<=255 && pem_convert_array[c] != -1) || (c == '=');
	}

	/**
	 * Decode a BASE-64 format string into its original bytes.
	 * @param inputString the String to decode from BASE-64 format
	 * @return The bytes represented by the BASE-64 format
	 * string.
	 * @throws Base64FormatException if the input is not valid base-64 input.
	 */
	public static byte[] decodeFromBase64(String inputString)
	throws Base64FormatException
	{
		try {
			ByteArrayInputStream inStream =
				new ByteArrayInputStream(StringUtils.getAsciiBytes(inputString));
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			decode(inStream, outStream);
			// An empty string yields an empty array, because the first read ends the stream before
			// any atom is decoded.
			return outStream.toByteArray();
		}
		catch (IOException ex) {
			// In-memory streams do not fail
			throw new RuntimeException("unexpected IOException", ex);
		}
	}

	/**
	 * Decodes the BASE-64 input until the input stream is exhausted.
	 * @param inStream The stream from which to get
	 * the BASE-64-encoded characters.
	 * @param outStream The stream into which to
	 * write the decoded bytes.
	 * @throws IOException if reading or writing fails.
	 */
	private static void decode(
		InputStream inStream,
		OutputStream outStream)
	throws Base64FormatException, IOException
	{
		try {
			// This loop ends only through StreamExhaustedException. Each pass decodes 17 atoms in
			// the inner loop and one more below: 18 × 4 = 72 characters.
			while (true) {
				int length = BYTES_PER_LINE;

				int i = 0;
				while (i + BYTES_PER_ATOM < length) {
					decodeAtom(inStream, outStream, BYTES_PER_ATOM);
					i += BYTES_PER_ATOM;
				}

				if (i + BYTES_PER_ATOM == length) {
					decodeAtom(inStream, outStream, BYTES_PER_ATOM);
				}
				else {
					// With the current constants this branch is never taken, because 72 is a
					// multiple of 4.
					decodeAtom(inStream, outStream, (length - i));
				}
			}
		}
		catch (StreamExhaustedException ex) {
			return;
		}
	}

	/**
	 * Reads the specified number of bytes from the stream into the
	 * specified array, one byte at a time.
	 * @param in the stream from which the data should be read
	 * @param buffer the buffer into which the data should be read
	 * @param offset the offset at which the data should be written
	 * @param len the number of bytes to read
	 * @return -1 if the stream ended before any byte was read, otherwise
	 * the number of bytes read
	 * @throws IOException if an I/O error occurs
	 */
	private static int readFully(
		InputStream in,
		byte[] buffer,
		int offset,
		int len)
	throws IOException
	{
		for (int i = 0; i < len; i++) {
			int q = in.read();

			if (q == -1) {
				return ((i == 0) ? -1 : i);
			}
			else {
				buffer[ i + offset ] = (byte)q;
			}
		}

		return len;
	}

	/**
	 * Decodes one "atom" from the input stream.
	 * @param inStream the stream from which to read bytes.
	 * @param outStream the stream into which to write bytes.
	 * @param rem The number of BASE-64 bytes being decoded
	 * @throws IOException If there is an error
	 */
	private static void decodeAtom(InputStream inStream,
		OutputStream outStream,
		int rem)
	throws Base64FormatException, IOException
	{
		byte[] decodeBuffer = new byte[BYTES_PER_ATOM];
		byte a = -1,
			 b = -1,
			 c = -1,
			 d = -1;

		if (rem < 2) {
			throw new Base64FormatException(
				ResourceUtils.getDefaultResourceString("notEnoughBytes"),
				ResourceUtils.getResourceString("notEnoughBytes"));
		}

		// Skip line breaks
		int i;

		// CR and LF are skipped only before an atom's first character. A line break inside an atom
		// is read as data and rejected as an invalid character.
		do {
			i = inStream.read();

			if (i == -1) {
				throw new StreamExhaustedException();
			}
		} while (i == '\n' || i == '\r');

		decodeBuffer[ 0 ] = (byte)i;
		i = readFully(inStream, decodeBuffer, 1, rem - 1);

		// A tail without padding decodes only the characters read; a single one is not enough.
		if (i == -1) {
			throw new Base64FormatException(
				ResourceUtils.getDefaultResourceString("notEnoughBytes"),
				ResourceUtils.getResourceString("notEnoughBytes"));
		}

		if (i < rem - 1) {
			rem = i + 1;
		}

		// Padding shortens the atom. '=' at index 3 gives two output bytes, and '=' at index 2
		// gives one.
		if (rem > 3 && decodeBuffer[ 3 ] == '=') {
			rem = 3;
		}

		if (rem > 2 && decodeBuffer[ 2 ] == '=') {
			rem = 2;
		}

		switch (rem) {
		case 4:
			d = pem_convert_array[ decodeBuffer[ 3 ] & 0xff ];
			c = pem_convert_array[ decodeBuffer[ 2 ] & 0xff ];
			b = pem_convert_array[ decodeBuffer[ 1 ] & 0xff ];
			a = pem_convert_array[ decodeBuffer[ 0 ] & 0xff ];
			break;
		case 3:
			c = pem_convert_array[ decodeBuffer[ 2 ] & 0xff ];
			b = pem_convert_array[ decodeBuffer[ 1 ] & 0xff ];
			a = pem_convert_array[ decodeBuffer[ 0 ] & 0xff ];
			break;
		case 2:
			b = pem_convert_array[ decodeBuffer[ 1 ] & 0xff ];
			a = pem_convert_array[ decodeBuffer[ 0 ] & 0xff ];
			break;
		default:
			break;
		}

		if (a == -1 || b == -1 || (rem > 2 && c == -1) || (rem > 3 && d == -1)) {
			throw new Base64FormatException(
				ResourceUtils.getDefaultResourceString("invalidChar"),
				ResourceUtils.getResourceString("invalidChar"));
		}

		switch (rem) {
		case 4:
			// Example: "QQ==" gives a = b = 16. That is (16 << 2) | (16 >>> 4 & 3) = 64 | 1 = 65,
			// a single byte.
			outStream.write((((a << 2) & 0xfc) | ((b >>> 4) & 3)));
			outStream.write((((b << 4) & 0xf0) | ((c >>> 2) & 0xf)));
			outStream.write((((c << 6) & 0xc0) | (d & 0x3f)));
			break;
		case 3:
			outStream.write((((a << 2) & 0xfc) | ((b >>> 4) & 3)));
			outStream.write((((b << 4) & 0xf0) | ((c >>> 2) & 0xf)));
			break;
		case 2:
			outStream.write((((a << 2) & 0xfc) | ((b >>> 4) & 3)));
			break;
		default:
			break;
		}
	}
}
