/*
 * Converts between Java strings and the UTF-8 variant that DataOutputStream.writeUTF uses, but
 * without a length prefix. In this variant U+0000 takes two bytes and each UTF-16 char, surrogates
 * included, is encoded on its own in at most three bytes. writeUtf, addUtfBytes and getUtfLength
 * share one per-char rule. Decoding copies the range directly when no byte is above 0x7F and
 * otherwise decodes sequence by sequence, replacing overlong forms with U+FFFD. The String-typed
 * encodeToUtf8 and decodeFromUtf8 overloads move the bytes through ByteArray.toAsciiString and
 * StringUtils.getAsciiBytes.
 */
package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

public abstract class UnicodeUtils {
    public static final String INCORRECTLY_UTF8_ENCODED_STRING = "\u00ef";

    /**
     * True when every char is at most 0xFF, tested by masking off the low byte. An empty string
     * gives true, and null throws NullPointerException from toCharArray.
     */
    public static boolean isLatin1(String str) {
        char[] chars = str.toCharArray();
        for (int i = chars.length; --i >= 0;) {
            if ((chars[i] & 0xff00) != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same backward scan as isLatin1 but with mask 0xFF80, so only 0x00 to 0x7F pass; for example
     * 'é' (0xE9) & 0xFF80 = 0x80, which fails.
     */
    public static boolean isAscii(String str) {
        char[] chars = str.toCharArray();
        for (int i = chars.length; --i >= 0;) {
            if ((chars[i] & 0xff80) != 0) {
                return false;
            }
        }

        return true;
    }

    public static String encodeToUtf8(CharSequence str) {
        AssertUtils.checkParamIsNotNull(str);

        // The size argument is four times the char count, while addUtfBytes emits at most three
        // bytes for any one char.
        ByteArray bytes = new ByteArray(str.length() << 2);
        addUtfBytes(str, bytes);

        return bytes.toAsciiString();
    }

    public static void writeLatin1(String str, DataOutputStream outStream) throws IOException {
        byte[] bytes = StringUtils.getAsciiBytes(str);
        outStream.write(bytes, 0, bytes.length);
    }

    public static String decodeFromUtf8(String utfBytes) throws UTFDataFormatException {
        return decodeFromUtf8(StringUtils.getAsciiBytes(utfBytes));
    }

    public static String decodeFromUtf8(byte[] utfBytes) throws UTFDataFormatException {
        return decodeFromUtf8(utfBytes, 0, utfBytes.length);
    }

    /**
     * Decodes length bytes starting at offset, in the form addUtfBytes writes. It throws
     * UTFDataFormatException on a stray continuation byte, a lead of 0xF0 or above, a bad
     * continuation byte, or a sequence cut off by the end of the range.
     */
    public static String decodeFromUtf8(byte[] utfBytes, int offset, int length) throws UTFDataFormatException {
        int utfEndIndex = offset + length;

        // This scan only chooses the path: with no byte above 0x7F the range is plain ASCII, and
        // otherwise decoding restarts from offset, not from the byte found.
        int indexOfFirstByteThatNeedsConversion = offset;
        while (indexOfFirstByteThatNeedsConversion < utfEndIndex
                && (utfBytes[indexOfFirstByteThatNeedsConversion] & 0xff) <= 127) {
            indexOfFirstByteThatNeedsConversion++;
        }

        if (indexOfFirstByteThatNeedsConversion == utfEndIndex) {
            return StringUtils.getAsciiString(utfBytes, offset, length);
        } else {
            // A capacity of length is enough because each sequence yields no more chars than it
            // has bytes, even when it is replaced by U+FFFD.
            StringBuilder builder = new StringBuilder(length);

            int byteIndex = offset;
            while (byteIndex < utfEndIndex) {
                int lead = utfBytes[byteIndex] & 0xff;

                // The lead byte's high nibble picks the length: 0 to 7 is one byte, 12 and 13
                // (0xC0 to 0xDF) are two, and 14 (0xE0 to 0xEF) is three. Continuation nibbles 8
                // to 11 and 15 fall to default.
                switch (lead >> 4) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        byteIndex++;
                        char c = (char) lead;
                        builder.append(c);
                        break;
                    case 12:
                    case 13:
                        // The index moves past the sequence before the bounds check, so a lead
                        // byte in the last position gives byteIndex = end + 1 and throws.
                        byteIndex += 2;
                        if (byteIndex > utfEndIndex) {
                            throw new UTFDataFormatException();
                        }

                        // The byte is sign-extended into an int here, which the 0xC0 and 0x3F
                        // masks below make harmless.
                        int second = utfBytes[byteIndex - 1];
                        if ((second & 0xc0) != 0x80) {
                            throw new UTFDataFormatException();
                        }

                        // For 0xC3 0xA9: (0x03 << 6) | 0x29 = 0xE9, which is 'é'.
                        c = (char) (((lead & 0x1f) << 6) | (second & 0x3f));

                        // A value that fits in fewer bytes is an overlong form and becomes one
                        // U+FFFD per byte: 0xC1 0x81 decodes to 0x41, which needs one byte. 0xC0
                        // 0x80 decodes to U+0000, which getUtfLength counts as two bytes, so it is
                        // kept.
                        if (UnicodeUtils.getUtfLength(c) == 2) {
                            builder.append(c);
                        } else {
                            builder.append('\ufffd');
                            builder.append('\ufffd');
                        }
                        break;
                    case 14:
                        byteIndex += 3;
                        if (byteIndex > utfEndIndex) {
                            throw new UTFDataFormatException();
                        }

                        second = utfBytes[byteIndex - 2];
                        int third = utfBytes[byteIndex - 1];
                        if (((second & 0xc0) != 0x80) || ((third & 0xc0) != 0x80)) {
                            throw new UTFDataFormatException();
                        }

                        c = (char) (((lead & 0x0f) << 12) | ((second & 0x3f) << 6) | ((third & 0x3f) << 0));
                        // Same overlong rule for three bytes: 0xE0 0x80 0x80 decodes to 0, which
                        // is two bytes long, so three U+FFFD are appended.
                        if (UnicodeUtils.getUtfLength(c) == 3) {
                            builder.append(c);
                        } else {
                            builder.append('\ufffd');
                            builder.append('\ufffd');
                            builder.append('\ufffd');
                        }
                        break;
                    default:
                        throw new UTFDataFormatException();
                }
            }

            return builder.toString();
        }
    }

    /**
     * Each char goes out under the getUtfLength rule: 0x01 to 0x7F as itself, above 0x07FF as
     * three bytes, and 0x00 together with 0x80 to 0x07FF as two. Surrogate chars are encoded one
     * at a time, not as a code point.
     */
    public static void writeUtf(CharSequence str, OutputStream out) throws IOException {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            final int c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                out.write(c);
            } else if (c > 0x07FF) {
                out.write(0xE0 | ((c >> 12) & 0x0F));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | ((c >> 0) & 0x3F));
            } else {
                out.write(0xC0 | ((c >> 6) & 0x1F));
                out.write(0x80 | ((c >> 0) & 0x3F));
            }
        }
    }

    /**
     * Same byte layout as writeUtf, appended to a ByteArray instead; for example U+20AC gives 0xE2
     * 0x82 0xAC.
     */
    public static void addUtfBytes(CharSequence str, ByteArray out) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            final int c = str.charAt(i);
            if ((c >= 0x0001) && (c <= 0x007F)) {
                out.addByte(c);
            } else if (c > 0x07FF) {
                out.addByte(0xE0 | ((c >> 12) & 0x0F));
                out.addByte(0x80 | ((c >> 6) & 0x3F));
                out.addByte(0x80 | ((c >> 0) & 0x3F));
            } else {
                out.addByte(0xC0 | ((c >> 6) & 0x1F));
                out.addByte(0x80 | ((c >> 0) & 0x3F));
            }
        }
    }

    /**
     * Byte count that writeUtf or addUtfBytes would produce for str, summed char by char.
     */
    public static int getUtfLength(CharSequence str) {
        int utfLen = 0;

        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            utfLen += getUtfLength(str.charAt(i));
        }

        return utfLen;
    }

    /**
     * U+0000 falls through to 2 because the first test starts at 0x0001, matching the two-byte
     * 0xC0 0x80 form.
     */
    public static int getUtfLength(char c) {
        if (c >= 0x0001 && c <= 0x007F) {
            return 1;
        }
        if (c > 0x07FF) {
            return 3;
        } else {
            return 2;
        }
    }
}
