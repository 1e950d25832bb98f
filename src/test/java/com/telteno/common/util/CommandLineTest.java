/*
 * Checks how CommandLine turns arguments into a map: a tag maps to the next argument unless that
 * is another tag, in which case it maps to its own name, and a bare argument is stored under
 * "filename", the last one winning.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CommandLineTest {

    /**
     * Arguments alternate key, value.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void parsesQuotedArgumentsAndTags() {
        assertEquals(map("v", "v", "o", "out dir", "filename", "in"),
                new CommandLine("-v -o \"out dir\" in").getArguments());
        // Escaped quotes inside a quoted argument keep their backslashes.
        assertEquals(map("m", "say \\\"hi\\\""), new CommandLine("-m \"say \\\"hi\\\"\"").getArguments());
    }

    @Test
    public void tagsTakeTheNextArgumentUnlessItIsATag() {
        // The null argument is skipped, f2 replaces f1, and a lone "-" becomes an empty tag mapped
        // to an empty value.
        assertEquals(map("a", "a", "b", "x", "filename", "f2", "", ""),
                new CommandLine(new String[] {"-a", "-b", "x", "f1", null, "f2", "-"}).getArguments());
    }
}
