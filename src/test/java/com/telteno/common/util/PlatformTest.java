/*
 * Checks Platform detection and per-platform traits; the Linux check runs only when the JVM
 * reports Linux and is skipped through an assumption elsewhere.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

public class PlatformTest {

    @Test
    public void detectsLinux() {
        assumeTrue("Linux".equals(System.getProperty("os.name")));
        Platform platform = Platform.currentPlatform();
        assertEquals(Platform.LINUX, platform);
        assertTrue(platform.isUnix());
        assertFalse(platform.isWindows());
        // Unix platforms add no suffix to executable names.
        assertEquals("", platform.getExecutableSuffix());
    }

    @Test
    public void windowsPlatformsUseExeSuffix() {
        assertTrue(Platform.WINDOWS_9X.isWindows());
        assertFalse(Platform.WINDOWS_NT.isUnix());
        assertEquals(".exe", Platform.WINDOWS_NT.getExecutableSuffix());
    }
}
