package com.telteno.common.text;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Set of utilities for {@link java.text.MessageFormat}.
 */
public abstract class MessageFormatUtils
{
    /**
     * Formats the given pattern with {@link MessageFormat} in the default
     * locale after doubling the single quotes of the pattern, so that
     * quotes are kept in the produced text.
     * <p>
     * Note, that any quote characters in arguments will have no effect
     * on the value produced by this method.
     *
     * @throws NullPointerException  if msg is null.
     */
    public static String formatPreservingQuotes(
            String msg,
            Object ... arguments)
    {
        // The formatting uses the JVM default locale as it stands at the time of each call.
        return formatPreservingQuotes(msg, Locale.getDefault(), arguments);
    }


    /**
     * Similar to {@link #formatPreservingQuotes(String,Object[])} except
     * allows additional {@link Locale} to be specified for the pattern
     * formatting.
     *
     * @throws NullPointerException  if msg is null.
     */
    public static String formatPreservingQuotes(
            String msg,
            Locale locale,
            Object ... arguments)
    {
        // Because every quote is doubled, a pattern cannot quote braces. Every '{' in msg is
        // parsed as a format element.
        return new MessageFormat(preserveQuotes(msg), locale).format(arguments);
    }

    /**
     * Doubles every single quote in msg so that {@link MessageFormat}
     * treats it as a literal quote.
     *
     * @throws NullPointerException  if msg is null
     */
    public static String preserveQuotes(String msg)
    {
        // Example: "It's {0}" becomes "It''s {0}", and formatting it with "x" gives "It's x".
        return msg.replaceAll("'", "''");
    }
}
