/*
 * Checks FscVersion: finding a class's version from its package or from a default version
 * resource, parsing and validating strings, printing, and ordering.
 */
package com.telteno.commons.java.util.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telteno.common.io.IOUtils;

import org.junit.Test;

public class FscVersionTest {

    @Test
    public void versionComesFromThePackageElseFromTheDefaultVersionResource() {
        FscVersion version = FscVersion.versionOf(IOUtils.class);
        // The part after the second dot is the build number, so "1.00.1" reports build 1.
        assertEquals("1.00.1", version.toString());
        assertEquals(1, version.getBuildNumber());
        assertEquals("4.13.2", FscVersion.versionOf(Test.class).toString());
    }

    @Test
    public void parsesValidatesAndPrints() {
        // The digits after the first dot are the minor and service release numbers, so "1.50"
        // equals createFscVersion(1, 5, 0, 0), and a lone "1.5" is printed padded as "1.50".
        assertEquals("1.50", FscVersion.parseFscVersion("1.5").toString());
        // A suffix after a hyphen is dropped when parsing.
        assertEquals("2.34.5", FscVersion.parseFscVersion("2.34.5-beta").toString());
        assertEquals(FscVersion.createFscVersion(1, 5, 0, 0), FscVersion.parseFscVersion("1.50"));
        assertThrows(IllegalArgumentException.class, () -> FscVersion.parseFscVersion("v1.0"));
        // A major number beyond int range is rejected instead of overflowing.
        assertThrows(IllegalArgumentException.class, () -> FscVersion.parseFscVersion("99999999999.00"));
        // A null string is reported as invalid rather than causing an exception.
        assertFalse(FscVersion.isValidFscVersion(null));
        assertTrue(FscVersion.isValidFscVersion("3.00"));
    }

    @Test
    public void ordersByMajorMinorServiceReleaseAndBuild() {
        String[] ordered = {"1.00", "1.01", "1.10", "1.10.2", "2.00"};
        for (int i = 1; i < ordered.length; i++) {
            FscVersion lower = FscVersion.parseFscVersion(ordered[i - 1]);
            FscVersion higher = FscVersion.parseFscVersion(ordered[i]);
            assertTrue(lower.compareTo(higher) < 0);
            assertTrue(higher.compareTo(lower) > 0);
        }
        // "1.0" and "1.00" compare equal because both read as minor 0 and service release 0.
        assertEquals(0, FscVersion.parseFscVersion("1.0").compareTo(FscVersion.parseFscVersion("1.00")));
    }
}
