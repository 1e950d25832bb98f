/*
 * Classifies the running operating system as one of five constants from the os.name and os.version
 * system properties, working it out on the first call to currentPlatform() and keeping it in a
 * static field. The instance methods then group the constants into Windows and Unix families and
 * pick the executable file suffix.
 */
package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;

public enum Platform
{
    UNKNOWN_PLATFORM,
    WINDOWS_NT, WINDOWS_9X,
    SOLARIS,
    LINUX;

    /**
     * A null value means detection has not run yet; after the first call every later call returns
     * this cached constant.
     */
    private static Platform currentPlatform = null;

    public static Platform currentPlatform()
    {
        if (currentPlatform == null)
        {
            String osName = System.getProperty("os.name");
            if (osName != null)
            {
                // Lower-casing lets the contains checks match whatever the case; for example,
                // "Windows 10" matches "windows".
                osName = StringUtils.toLowerCase(osName);
                if (osName.contains("windows"))
                {
                    String osVersion = System.getProperty("os.version");
                    if (osVersion != null)
                    {
                        osVersion = osVersion.trim();
                        // The major version is the text before the first dot, or the whole string
                        // if there is no dot. For example, "6.1" gives 6 and "10" gives 10, and
                        // both map to WINDOWS_NT. "4.0" with "nt" in the name is NT, while "4.10"
                        // gives WINDOWS_9X.
                        int dotIndex = osVersion.indexOf('.');
                        if (dotIndex == -1) dotIndex = osVersion.length();
                        try
                        {
                            int majorOsVersion = IntegerUtils.parseInt(osVersion, 0, dotIndex);
                            if (majorOsVersion >= 5) currentPlatform = WINDOWS_NT;
                            else if (osVersion.startsWith("4.0") && osName.contains("nt")) currentPlatform = WINDOWS_NT;
                            else currentPlatform = WINDOWS_9X;
                        }
                        catch (FNumberFormatException ignore)
                        {
                            // An unparsable major version falls back to WINDOWS_NT, as a missing
                            // os.version does below.
                            currentPlatform = WINDOWS_NT;
                        }
                    }
                    else currentPlatform = WINDOWS_NT;
                }
                else if (osName.contains("solaris") || osName.contains("sunos"))
                    currentPlatform = SOLARIS;
                else if (osName.contains("linux"))
                    currentPlatform = LINUX;
                else
                    currentPlatform = UNKNOWN_PLATFORM;
            }
            else currentPlatform = UNKNOWN_PLATFORM;
        }

        return currentPlatform;
    }

    public boolean isWindows()
    {
        return this == WINDOWS_9X || this == WINDOWS_NT;
    }

    public boolean isUnix()
    {
        return this == SOLARIS || this == LINUX;
    }

    /**
     * Gives ".exe" for either Windows constant and an empty string otherwise, including
     * UNKNOWN_PLATFORM.
     */
    public String getExecutableSuffix()
    {
        return isWindows() ? ".exe" : "";
    }
}
