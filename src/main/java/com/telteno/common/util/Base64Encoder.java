package com.telteno.common.util;

/**
 * Encodes data from raw bytes to BASE64 format.
 * <p>
 * NOTE:This is <strong>not</strong> a PEM implementation of a BASE-64
 * encoder!  PEM format includes emboxement that is not supported by
 * this class.  In order to encode PEM data, you would need to make the
 * appropriate emboxement calls yourself (adding BEGIN and END guards and
 * the pem type specification at the beginning).
 */
public abstract class Base64Encoder
{
	/**
	 * The set of characters of the BASE64 alphabet
	 */
	private static final char[] map = new char[ 64 ];

	static {
		int i = 0;

		// 1) Initialize the character array
		for (char c = 'A'; c <= 'Z'; c++) {
			map[ i ] = c;
			i++;
		}

		for (char c = 'a'; c <= 'z'; c++) {
			map[ i ] = c;
			i++;
		}

		for (char c = '0'; c <= '9'; c++) {
			map[ i ] = c;
			i++;
		}

		map[ i ] = '+';
		i++;
		map[ i ] = '/';
	}

	/**
	 * Encode a byte-array as BASE-64 format.
	 * @param buffer the <code>byte[]</code> to encode into BASE-64 format
	 * @return the BASE-64 format of the input bytes
	 */
	public static String encodeToBase64(byte[] buffer)
	{
		final int b_length = buffer.length;
		// This is only an initial capacity of n chars; the builder grows as needed. The output is
		// 4 chars per started 3-byte group, so 5 bytes produce 8 chars.
		final StringBuilder strBuffer = new StringBuilder ((b_length + b_length) >> 1);

		for (int i = 0; i < b_length; i += 3) {
			// Only the final group can be shorter than 3 bytes. encodeAtom pads it with '='.
			int len = ((i + 3) <= b_length) ? 3 : (b_length - i);

			encodeAtom(strBuffer, buffer, i, len);
		}

		return strBuffer.toString();
	}

	/**
	 * Encodes one "atom" of the input.
	 * @param strBuffer The StringBuilder where the output is stored.
	 * @param data The data to encode
	 * @param offset The index in the data array where the encoding should be done
	 * @param len The number of bytes to encode from that offset into the data.
	 */
	private static void encodeAtom(
		StringBuilder strBuffer,
		byte[] data,
		int offset,
		int len)
    {
        final int a, b, c;
        switch (len) {
        case 1:
            // The byte is sign-extended, but the masks keep only the wanted 6 bits, so negative
            // bytes encode correctly.
            a = data[offset];
            strBuffer.append (map[(a >>> 2) & 0x3F]);
            strBuffer.append (map[(a << 4) & 0x30]);
            strBuffer.append ('=');
            strBuffer.append ('=');
            break;
        case 2:
            a = data[offset];
            b = data[offset + 1];
            strBuffer.append (map[(a >>> 2) & 0x3F]);
            strBuffer.append (map[((a << 4) & 0x30) + ((b >>> 4) & 0xf)]);
            strBuffer.append (map[(b << 2) & 0x3c]);
            strBuffer.append ('=');
            break;
        case 3:
            a = data[offset];
            b = data[offset + 1];
            c = data[offset + 2];
            strBuffer.append (map[(a >>> 2) & 0x3F]);
            strBuffer.append (map[((a << 4) & 0x30) + ((b >>> 4) & 0xf)]);
            strBuffer.append (map[((b << 2) & 0x3c) + ((c >>> 6) & 0x3)]);
            strBuffer.append (map[c & 0x3F]);
            break;
        default:
            // Only lengths 1 to 3 can be reached from encodeToBase64.
            throw new RuntimeException ("invalid atom length: " + len);
        }
	}
}
