package com.telteno.common.util;

/**
 * Wildcard patterns for names: {@code *} stands for any run of characters (also none),
 * {@code ?} for exactly one character, and every other character for itself.
 */
public abstract class SimplePattern {

    /**
     * Returns true when the whole name matches the pattern.
     */
    public static boolean stringMatchesSimplePattern(String name, String pattern) {
        int n = 0, p = 0;
        // Position after the last '*' seen in the pattern, and the name position it was tried at.
        int starP = -1, starN = 0;
        while (n < name.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == name.charAt(n))) {
                n++;
                p++;
            }
            else if (p < pattern.length() && pattern.charAt(p) == '*') {
                starP = ++p;
                starN = n;
            }
            else if (starP != -1) {
                // Let the last '*' take one more character and retry from there.
                p = starP;
                n = ++starN;
            }
            else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }
}
