package com.telteno.common.util;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses command line into tag-value arguments.
 * <p>
 * This class features two modes of parsing a command line: parsing it
 * from an array of strings or parsing it from an single string. Parsing
 * from an single string uses a pattern-matching method to split it into
 * plain and quoted arguments. Parsing from an array of strings uses
 * simple syntax analysis.
 */
public final class CommandLine
{



    private static final String NORMAL_CHAR_PATTERN = "[^\"\\\\]";
    private static final String ESCAPE_SEQ_PATTERN = "\\\\.";
    private static final String QUOTED_ARG_CONTENT_PATTERN =
            "<NORMAL_CHAR>*(?:<ESCAPE_SEQ><NORMAL_CHAR>*)*"
                    .replace("<NORMAL_CHAR>", NORMAL_CHAR_PATTERN)
                    .replace("<ESCAPE_SEQ>", ESCAPE_SEQ_PATTERN);
    private static final String NON_QUOTED_ARG_PATTERN = "[^\"\\s]+";
    /**
     * Leading and trailing whitespace is optional. Group 1 is an unquoted run without quotes or
     * whitespace, and group 2 is the content between quotes. DOTALL lets an escaped character be a
     * line break.
     */
    private static final String ARG_PATTERN =
            "\\s*(?:(<NON_QUOTED_ARG>)|\"(<QUOTED_ARG_CONTENT>)\")\\s*"
                    .replace("<NON_QUOTED_ARG>", NON_QUOTED_ARG_PATTERN)
                    .replace("<QUOTED_ARG_CONTENT>", QUOTED_ARG_CONTENT_PATTERN);




// static
    /**
     * Splits a command line to arguments.
     * <p>
     * "Argument" is a token separated by white space on the command line. If
     * argument contains spaces, it needs to be enclosed by quotation marks.
     * The enclosing marks are omitted but enclosed spaces are retained.
     * <p>
     * A quoted argument may contain backslash escape sequences such as
     * \" and \\; they are kept unchanged in the resulting argument.
     * Parsing stops at the first part that matches neither form.
     *
     * @throws IllegalArgumentException if args are null.
     */
    private static String[] parseCommandLine(String args) {
        AssertUtils.checkParamIsNotNull(args);

        Pattern pattern =
                Pattern.compile(ARG_PATTERN, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(args);
        List<String> argsList = new ArrayList<String>();

        // lookingAt anchors at the region start, so text that matches neither form, such as an
        // unmatched quote, ends parsing and the rest is dropped. Example: -a "x y" b gives ["-a",
        // "x y", "b"].
        while (matcher.lookingAt()) {
            String arg = matcher.group(1);

            if (arg == null) {
                arg = matcher.group(2);
            }

            argsList.add(arg);
            // Every match consumes at least one character, so the region always shrinks and the
            // loop ends.
            matcher.region(matcher.end(), args.length());
        }

        return argsList.toArray(new String[argsList.size()]);
    }

    /**
     * Constructs instance using cli string.
     *
     * @throws IllegalArgumentException if args is null.
     */
    public CommandLine(String args) {
        this(parseCommandLine(args));
    }

    /**
     * Constructs instance using raw arguments.
     *
     * @throws IllegalArgumentException if args is null.
     */
    public CommandLine(String[] args) {
        AssertUtils.checkParamIsNotNull(args);

        final Map<String, String> arguments = new HashMap<String, String>(Math.max(args.length, 2));

        for (int i = 0, imax = args.length; i < imax; ++i) {
            // Null and empty arguments are skipped. This also drops an empty quoted argument ("")
            // produced by the string constructor.
            if (args[i] == null || args[i].length() == 0) {
                ;
            } else if (args[i].charAt(0) == '-' &&
                    (i + 1 < args.length) &&
                    args[i + 1] != null &&
                    (args[i + 1].length() == 0 || args[i + 1].charAt(0) != '-')) {
                // A tag takes the next argument as its value when that argument does not start
                // with '-'. An empty next argument is also consumed as the value. Example: ["-v",
                // "-o", "out", "in"] gives v=v, o=out, filename=in.
                arguments.put(args[i].substring(1), args[++i]);
            } else if (args[i].charAt(0) == '-') {
                // A tag with no value maps to its own name. A lone "-" maps the empty key to
                // itself.
                arguments.put(args[i].substring(1), args[i].substring(1));
            } else if (args[i] != null) {
                // Every plain argument is stored under "filename", so only the last one is kept.
                // Repeated tags also keep their last value.
                arguments.put("filename", args[i]);
            }
        }

        // Only the read-only view is kept, so the map cannot change after construction.
        this.arguments = Collections.unmodifiableMap(arguments);
    }

    /**
     * Returns map of arguments tags to parsed values.
     * <p>
     * The name of the argument is stripped from the dash prefix it has.
     *
     * @see #parseCommandLine(String)
     */
    public Map<String, String> getArguments() {
        return arguments;
    }

    // mappings from argument names to values
    private final Map<String, String> arguments;
}
