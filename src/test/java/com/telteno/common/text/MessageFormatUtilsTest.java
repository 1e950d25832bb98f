/*
 * Checks that formatPreservingQuotes keeps single quotes literal, where MessageFormat would treat
 * them as escapes, and formats numbers in the given locale.
 */
package com.telteno.common.text;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class MessageFormatUtilsTest {

    @Test
    public void keepsQuotesAndFormatsInTheGivenLocale() {
        assertEquals("It's 'x'", MessageFormatUtils.formatPreservingQuotes("It's '{0}'", "x"));
        assertEquals("1.234,5 '", MessageFormatUtils.formatPreservingQuotes("{0} '", Locale.GERMANY, 1234.5));
    }
}
