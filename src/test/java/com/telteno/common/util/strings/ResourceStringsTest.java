/*
 * Checks how ResourceUtils looks up strings for the calling class, fills in parameters, switches
 * language and turns throwables into cause text. Before each test the default locale resolver is
 * fixed to English and a handler is added to the root logger. The handler collects every LogRecord
 * into a list. After each test the resource locale is cleared, a JvmDefaultLocaleResolver is put
 * back and the handler is removed, so one test's locale settings cannot reach the next.
 */
package com.telteno.common.util.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telteno.common.lang.FException;
import com.telteno.common.util.JvmDefaultLocaleResolver;
import com.telteno.common.util.ResourceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Reads the strings of this test package's string.properties and string_de.properties.
 */
public class ResourceStringsTest {

    /**
     * JUnit makes a new test instance for each test, so this list starts empty in every test and
     * holds only that test's records.
     */
    private final List<LogRecord> logged = new ArrayList<LogRecord>();

    /**
     * Only stores each record, so flush and close have nothing to do.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logged.add(record);
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void useEnglishAndCaptureLog() {
        // Fixing English keeps expected texts and grouping such as "1,234" independent of the
        // JVM's default locale.
        ResourceUtils.setDefaultLocaleResolver(() -> Locale.ENGLISH);
        // The root logger receives records that propagate from every logger, including
        // ResourceUtils' own.
        Logger.getLogger("").addHandler(handler);
    }

    @After
    public void restoreDefaults() {
        // With no resource locale set, getResourceLocale falls back to the resolver, as the locale
        // test checks.
        ResourceUtils.setResourceLocale(null);
        ResourceUtils.setDefaultLocaleResolver(new JvmDefaultLocaleResolver());
        Logger.getLogger("").removeHandler(handler);
    }

    @Test
    public void readsTheCallingClassStrings() {
        assertEquals("Plain text", ResourceUtils.getResourceString("plain"));
        assertEquals("Gr\u00fc\u00dfe", ResourceUtils.getResourceString("unicode"));
        // In English, 1234 is formatted with a comma group separator.
        assertEquals("Hello Ann, you have 1,234 messages", ResourceUtils.getResourceString("greeting", "Ann", 1234));
        assertEquals("Plain text",
                ResourceUtils.getClassStringsAsResourceBundle().getString("ResourceStringsTest.plain"));
        // A string looked up from an anonymous inner class still resolves to ResourceStringsTest's
        // strings.
        assertEquals("Plain text", new Object() {
            String get() {
                return ResourceUtils.getResourceString("plain");
            }
        }.get());
    }

    @Test
    public void resourceLocaleAndDefaultLocaleResolverSwitchTextAndFormatting() {
        // A resource locale picks German text, but number grouping still follows the English
        // resolver, giving "1,234".
        ResourceUtils.setResourceLocale(Locale.GERMAN);
        assertEquals("Hallo Ann, Sie haben 1,234 Nachrichten", ResourceUtils.getResourceString("greeting", "Ann", 1234));
        assertEquals("The disk is full.", ResourceUtils.getResourceString("sentence"));
        // getDefaultResourceString ignores the locale and returns the base English text.
        assertEquals("Hello Ann, you have 1,234 messages",
                ResourceUtils.getDefaultResourceString("greeting", "Ann", 1234));
        ResourceUtils.setResourceLocale(null);
        // Once the resolver itself gives German, both the text and the grouping ("1.234") change.
        ResourceUtils.setDefaultLocaleResolver(() -> Locale.GERMAN);
        assertEquals(Locale.GERMAN, ResourceUtils.getResourceLocale());
        assertEquals("Hallo Ann, Sie haben 1.234 Nachrichten", ResourceUtils.getResourceString("greeting", "Ann", 1234));
        assertEquals("Plain text", ResourceUtils.getDefaultResourceString("plain"));
    }

    @Test
    public void throwableParametersBecomeCauseStrings() {
        // A throwable parameter becomes its message with a lowercase first letter and no trailing
        // period: "Disk is full." becomes "disk is full".
        assertEquals("Saving report failed: disk is full",
                ResourceUtils.getResourceString("failed", "report", new IOException("Disk is full.")));
        // When it is the first text in the result, a throwable's message is kept unchanged,
        // capital and period included.
        assertEquals("Report. could not be saved: disk is full",
                ResourceUtils.getResourceString("leading", new IOException("Report."), new IOException("Disk is full.")));
        // An FException carries a plain and a localized message, and the localized and default
        // lookups each pick one of them.
        FException both = new FException("Plain.", "Local.");
        assertEquals("Saving x failed: local", ResourceUtils.getResourceString("failed", "x", both));
        assertEquals("Saving x failed: plain", ResourceUtils.getDefaultResourceString("failed", "x", both));
        assertEquals("the disk is full", ResourceUtils.getCauseString("sentence"));
        // An all-capital first word keeps its case, and only the trailing period is removed.
        assertEquals("IIS failed", ResourceUtils.toCauseString("IIS failed."));
    }

    @Test
    public void missingKeyGivesEmptyTextAndOnlyARequiredOneIsLogged() {
        // An optional lookup of a missing key returns an empty string silently, while a required
        // one logs one SEVERE record carrying a MissingResourceException.
        assertEquals("", ResourceUtils.getOptionalResourceString("missing"));
        assertTrue(logged.isEmpty());
        assertEquals("", ResourceUtils.getResourceString("missing"));
        assertEquals(1, logged.size());
        assertEquals(Level.SEVERE, logged.get(0).getLevel());
        assertTrue(logged.get(0).getThrown() instanceof MissingResourceException);
    }
}
