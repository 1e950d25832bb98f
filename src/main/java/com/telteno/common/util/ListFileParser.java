package com.telteno.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads list files: UTF-8 text with one item a line. Each line is trimmed, and blank lines and
 * lines starting with '#' are skipped.
 */
public abstract class ListFileParser {

    public static List<String> parseAsList(InputStream in) throws IOException {
        return parse(in, new ArrayList<String>());
    }

    /**
     * The set keeps the items in file order.
     */
    public static Set<String> parseAsSet(InputStream in) throws IOException {
        return parse(in, new LinkedHashSet<String>());
    }

    private static <C extends Collection<String>> C parse(InputStream in, C items) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                items.add(line);
            }
        }
        return items;
    }
}
