/*
 * Static helpers for comparing, converting, testing and splitting text. The comparisons come in
 * two kinds. The String-based ones work on chars. The byte-array ones treat each byte as one ASCII
 * character and fold case only for A–Z. Splitting goes through the shared separator patterns, and
 * input that trims to empty yields an empty collection rather than one empty token. The only
 * shared state is the three precompiled patterns.
 */
package com.telteno.common.lang;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class StringUtils {

    /**
     * Splits on runs of whitespace, so "a  b\tc" gives a, b and c.
     */
    public static final Pattern SPACE_SEPARATED_VALUES_PATTERN = Pattern.compile("\\s+");
    /**
     * Absorbs the spaces around each comma, so "a , b,c" splits into a, b and c without trimming
     * each token.
     */
    public static final Pattern COMMA_SEPARATED_VALUES_PATTERN = Pattern.compile("\\s*,\\s*");
    /**
     * With MULTILINE, $ matches just before a line terminator and ^ just after one, and DOTALL
     * lets the lazy .+? consume the terminator itself. Each terminator, with CR LF taken as one,
     * is matched up to the start of the next line or the end of input, so "one\r\ntwo\nthree"
     * becomes "one two three".
     */
    private static final Pattern LINE_BREAK_PATTERN = Pattern.compile("$.+?(^|\\z)", Pattern.MULTILINE | Pattern.DOTALL);

    public static boolean equalIgnoreCase(String s1, String s2) {
        // The identity test makes two nulls equal, and a null s1 with a non-null s2 gives false.
        return s1 == s2 || s1 != null && s1.equalsIgnoreCase(s2);
    }

    /**
     * Returns whether s1[begin1,end1) and s2[begin2,end2) hold the same chars; when the lengths
     * differ, no char is read.
     */
    public static boolean substringsEqual(String s1, int begin1, int end1, String s2, int begin2, int end2) {
        if (end1 - begin1 != end2 - begin2) {
            return false;
        }
        // Walks both ranges backwards from their last char; i is pre-decremented, so it starts at
        // end1-1 in step with j at end2-1.
        for (int i = end1, j = end2 - 1; --i >= begin1; j--) {
            if (s1.charAt(i) != s2.charAt(j)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Orders the two ranges like String.compareTo: the first differing char decides by its code
     * difference, otherwise the shorter range comes first, e.g. "ab" against "abd" gives 2 - 3 =
     * -1.
     */
    public static int compareSubstrings(String s1, final int begin1, final int end1, String s2, final int begin2, final int end2) {
        int len1 = end1 - begin1;
        int len2 = end2 - begin2;
        int n = Math.min(len1, len2);
        int i = begin1;
        int j = begin2;
        while (n-- != 0) {
            char c1 = s1.charAt(i++);
            char c2 = s2.charAt(j++);
            if (c1 != c2) {
                return c1 - c2;
            }
        }
        return len1 - len2;
    }

    public static int compareSubstringsIgnoreCase(String s1, int begin1, int end1, String s2, int begin2, int end2) {
        int len1 = end1 - begin1;
        int len2 = end2 - begin2;
        int n = Math.min(len1, len2);
        int i = begin1;
        int j = begin2;
        while (n-- != 0) {
            char c1 = s1.charAt(i++);
            char c2 = s2.charAt(j++);
            if (c1 != c2) {
                // Some alphabets do not fold fully by upper-casing alone, so chars that still
                // differ are compared again in lower case; the result is the difference of the
                // lower-cased chars.
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
                if (c1 != c2) {
                    c1 = Character.toLowerCase(c1);
                    c2 = Character.toLowerCase(c2);
                    if (c1 != c2) {
                        return c1 - c2;
                    }
                }
            }
        }
        return len1 - len2;
    }

    public static boolean asciiStringsEqualIgnoreCase(String s1, String s2) {
        if (s1 == s2) {
            return true;
        }
        if ((s1 == null) || (s2 == null)) {
            return false;
        }
        int len = s1.length();
        if (s2.length() != len) {
            return false;
        }
        for (int i = len; --i >= 0; ) {
            char c1 = s1.charAt(i);
            // Adding 32 maps 'A'..'Z' onto 'a'..'z', e.g. 'Q' (81) becomes 'q' (113); every other
            // char, including non-ASCII letters, must match exactly.
            if (c1 >= 'A' && c1 <= 'Z') {
                c1 += 32;
            }
            char c2 = s2.charAt(i);
            if (c2 >= 'A' && c2 <= 'Z') {
                c2 += 32;
            }
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    public static boolean asciiStringsEqualIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2) {
        // Compares s1's range with the whole of s2.
        return asciiStringsEqualIgnoreCase(s1, offset1, length1, s2, 0, s2.length);
    }

    public static boolean asciiStringsEqualIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2, int offset2, int length2) {
        // Two nulls, or the same array with the same range, are equal without scanning.
        if (s1 == s2 && (s1 == null || offset1 == offset2 && length1 == length2)) {
            return true;
        }
        if ((s1 == null) || (s2 == null)) {
            return false;
        }
        if (length2 != length1) {
            return false;
        }
        // i2 starts at the last byte of s2's range, offset2+length1-1, and steps back with i1;
        // bytes at or above 0x80 are negative, never fall in 'A'..'Z' and so compare exactly.
        for (int i1 = length1 + offset1, i2 = length1 + offset2 - 1; --i1 >= offset1; i2--) {
            byte c1 = s1[i1];
            if (c1 >= 'A' && c1 <= 'Z') {
                c1 += 32;
            }
            byte c2 = s2[i2];
            if (c2 >= 'A' && c2 <= 'Z') {
                c2 += 32;
            }
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    public static boolean asciiStringsEqual(byte[] s1, int offset1, int length1, byte[] s2) {
        return asciiStringsEqual(s1, offset1, length1, s2, 0, s2.length);
    }

    public static boolean asciiStringsEqual(byte[] s1, int offset1, int length1, byte[] s2, int offset2, int length2) {
        // Takes the same shortcuts as the case-insensitive version, but compares bytes exactly.
        if (s1 == s2 && (s1 == null || offset1 == offset2 && length1 == length2)) {
            return true;
        }
        if ((s1 == null) || (s2 == null)) {
            return false;
        }
        if (length2 != length1) {
            return false;
        }
        for (int i1 = length1 + offset1, i2 = length1 + offset2 - 1; --i1 >= offset1; i2--) {
            byte c1 = s1[i1];
            byte c2 = s2[i2];
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the whole of s2 is a case-insensitive prefix of s1's range; an empty s2 matches
     * any range, and an s2 longer than length1 never does.
     */
    public static boolean asciiStringStartsWithIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == s2 && offset1 == 0 && length1 == s2.length) {
            return true;
        }
        if ((s1 == null) || (s2 == null)) {
            return false;
        }
        int len = s2.length;
        if (len > length1) {
            return false;
        }
        for (int i = len; --i >= 0; ) {
            // s2[i] lines up with s1[offset1+i].
            byte c1 = s1[i + offset1];
            if (c1 >= 'A' && c1 <= 'Z') {
                c1 += 32;
            }
            byte c2 = s2[i];
            if (c2 >= 'A' && c2 <= 'Z') {
                c2 += 32;
            }
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    public static boolean asciiStringEndsWithIgnoreCase(byte[] s1, int offset1, int length1, byte[] s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == s2 && offset1 == 0 && length1 == s2.length) {
            return true;
        }
        if ((s1 == null) || (s2 == null)) {
            return false;
        }
        int len = s2.length;
        if (len > length1) {
            return false;
        }
        // Start of the last len bytes of the range, e.g. offset1 2, length1 10 and len 3 give 9,
        // so s1[9..11] is compared with s2[0..2].
        int suffixIndex = offset1 + length1 - len;
        for (int i = len; --i >= 0; ) {
            byte c1 = s1[suffixIndex + i];
            if (c1 >= 'A' && c1 <= 'Z') {
                c1 += 32;
            }
            byte c2 = s2[i];
            if (c2 >= 'A' && c2 <= 'Z') {
                c2 += 32;
            }
            if (c1 != c2) {
                return false;
            }
        }
        return true;
    }

    /**
     * The getBytes(int,int,byte[],int) overload keeps only the low 8 bits of each char, giving one
     * byte per char with no charset lookup; chars above 0xFF lose their high byte.
     */
    public static byte[] getAsciiBytes(String s) {
        if (s == null) {
            throw new NullPointerException();
        }
        int length = s.length();
        byte[] bytes = new byte[length];
        s.getBytes(0, length, bytes, 0);
        return bytes;
    }

    public static String getAsciiString(byte[] bytes) {
        return getAsciiString(bytes, 0, bytes.length);
    }

    public static String getAsciiString(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException();
        }
        // The second argument is the high byte of every char, so each byte b becomes the char (b &
        // 0xFF), one char per byte.
        return new String(bytes, 0, offset, length);
    }

    public static String getUtf8String(byte[] bytes) {
        return getUtf8String(bytes, 0, bytes.length);
    }

    public static String getUtf8String(byte[] bytes, int offset, int length) {
        try {
            return new String(bytes, offset, length, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isNullOrEmpty(String s) {
        // Whitespace-only text counts as empty here, e.g. "  " gives true.
        return s == null || isEmpty(s);
    }

    /**
     * s must be non-null; trim strips every char up to U+0020, so text of only spaces, tabs or
     * line breaks is empty.
     */
    public static boolean isEmpty(String s) {
        return s.trim().isEmpty();
    }

    public static String normalizeEmptyToNull(String s) {
        // Blank text such as " \t" becomes null too, not only "".
        if (!isNullOrEmpty(s)) {
            return s;
        }
        return null;
    }

    public static String normalizeNullToEmpty(String s) {
        if (s != null) {
            return s;
        }
        return "";
    }

    public static String intern(String s) {
        if (s == null) {
            return null;
        }
        return s.intern();
    }

    public static String toLowerCase(String s) {
        // A fixed locale keeps the result independent of the default locale, whose rules could, as
        // in Turkish, map 'I' to a dotless i.
        return s != null ? s.toLowerCase(Locale.ENGLISH) : null;
    }

    public static String toUpperCase(String s) {
        return s != null ? s.toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * Returns true when text has one or more characters of the Unicode <i>line separator</i> category
     */
    public static boolean isMultilineString(String s) {
        for (int i = s.length(); --i >= 0; ) {
            if (Character.getType(s.charAt(i)) == Character.LINE_SEPARATOR) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAsciiString(String s) {
        for (int i = s.length(); --i >= 0; ) {
            char c = s.charAt(i);
            // A char is ASCII only below 0x80, that is when every bit of 0xFF80 is clear; an empty
            // string yields true.
            if ((c & 0xFF80) != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLatin1String(String s) {
        for (int i = s.length(); --i >= 0; ) {
            char c = s.charAt(i);
            // Latin-1 covers chars below 0x100, so any bit set in 0xFF00 rules the string out.
            if ((c & 0xFF00) != 0) {
                return false;
            }
        }
        return true;
    }

    public static String composeCommaSeparatedString(Collection<?> items) {
        return composeCommaSeparatedString(items, null);
    }

    public static String composeCommaSeparatedString(Collection<?> items, String quote) {
        StringBuilder builder = new StringBuilder();
        for (Object item : items) {
            // Items go through append(Object), so a null prints as "null". The separator depends
            // on text already in the builder, so without a quote an item that prints as empty adds
            // no ", " before the next one. With quote "'", items a and b give 'a', 'b'.
            if (builder.length() > 0) {
                builder.append(", ");
            }
            if (quote != null) {
                builder.append(quote);
            }
            builder.append(item);
            if (quote != null) {
                builder.append(quote);
            }
        }
        return builder.toString();
    }

    public static String convertToSingleLine(String s) {
        // s must be non-null.
        return LINE_BREAK_PATTERN.matcher(s).replaceAll(" ");
    }

    public static List<String> parseCommaSeparatedValuesAsList(String s) {
        return parseSeparatedValuesAsList(s, StringUtils.COMMA_SEPARATED_VALUES_PATTERN);
    }

    public static List<String> parseSeparatedValuesAsList(String s, Pattern separatorPattern) {
        // Trimming first keeps surrounding whitespace from producing empty end tokens.
        // Pattern.split already drops trailing empty tokens, so "a,b," gives a and b, while ",a"
        // still gives "" and a.
        s = s.trim();
        if (s.length() == 0) {
            // The empty result is the shared immutable list, and the Arrays.asList result is
            // fixed-size, so callers can add to neither.
            return Collections.emptyList();
        }
        return Arrays.asList(separatorPattern.split(s));
    }

    public static Set<String> parseCommaSeparatedValuesAsSet(String s) {
        return parseSeparatedValuesAsSet(s, StringUtils.COMMA_SEPARATED_VALUES_PATTERN);
    }

    public static Set<String> parseSeparatedValuesAsSet(String s, Pattern separatorPattern) {
        // A HashSet drops duplicates and order; the ordered variant keeps first-seen order.
        return parseSeparatedValuesAsSet(s, separatorPattern, new HashSet<String>());
    }

    public static Set<String> parseSeparatedValuesAsOrderedSet(String s, Pattern separatorPattern) {
        return parseSeparatedValuesAsSet(s, separatorPattern, new LinkedHashSet<String>());
    }

    private static Set<String> parseSeparatedValuesAsSet(String s, Pattern separatorPattern, Set<String> set) {
        s = s.trim();
        if (s.length() == 0) {
            // Empty input returns the immutable empty set instead of the supplied one, so only
            // non-empty results can be modified.
            return Collections.emptySet();
        }
        // Duplicate tokens collapse, e.g. "a, b, a" yields a and b.
        set.addAll(Arrays.asList(separatorPattern.split(s)));
        return set;
    }

    public static String getFirstItemFromSpaceSeparatedList(String list) {
        AssertUtils.checkParamIsNotNull(list);
        // After trimming, the first token is not empty unless the list is blank: then trim gives
        // "", split returns [""], and the result is "".
        return SPACE_SEPARATED_VALUES_PATTERN.split(list.trim())[0];
    }

    public static String trim(String s) {
        // Unlike isEmpty, this passes null through.
        return s == null ? s : s.trim();
    }

    public static String removeSpaces(String str) {
        // Only U+0020 spaces are removed; tabs and other whitespace remain.
        return str.replace(" ", "");
    }

    public static String nTimes(String s, int n) {
        // The capacity is exact for non-negative n, and a negative capacity makes the
        // StringBuilder constructor throw NegativeArraySizeException. nTimes("ab", 3) gives
        // "ababab", and an n of 0 gives "".
        StringBuilder b = new StringBuilder(n * s.length());
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }

}
