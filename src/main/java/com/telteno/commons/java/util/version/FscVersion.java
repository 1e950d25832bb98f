package com.telteno.commons.java.util.version;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ClassUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * This class represents a software version. There are some predefined 
 * <i>factory methods</i> to create an instance of <code>FscVersion</code> class. Some of 
 * the methods accepts 'versionString' parameter: this version-string must match 
 * pre-defined pattern that is currently defined as <code>(\d+)\.(\d)(\d)?(?:\.(\d+))?</code>,
 * so in general the version-string looks like: '1.00.1'
 *
 * Groups in version string have following semantics:
 *
 * <pre>
 * (\d+)\.(\d)(\d)?(?:\.(\d+))?
 *
 *  $0     = complete version
 *  $1     = major version number (MajVer)
 *  $2     = minor version number (MinVer)
 *  $3     = service release number (SR)
 *  $4     = build number
 * </pre>
 *
 * Version string looks usually like: MajVer.MinVer SR (e.g. 1.00). An optional build number
 * may follow after another dot (e.g. 1.00.1).
 */
public final class FscVersion implements Comparable<FscVersion>, Serializable {

    /**
     * Used with lookingAt, so trailing text is ignored: "1.00.1-beta" parses as 1.00.1. Minor and
     * service release are one digit each, so "1.5" gives minor 5, service release 0, printed
     * "1.50".
     */
    public static final Pattern DEFAULT_VERSION_PATTERN =
            Pattern.compile("(\\d+)\\.(\\d)(\\d)?(?:\\.(\\d+))?");

    /**
     * Built during class initialization through parseFscVersion and createFscVersion, which run
     * while CURRENT is still null; that is why both check it for null.
     */
    private static final FscVersion CURRENT = versionOf(ClassUtils.thisClass());

    /**
     * Find out the version stored in ImplementationVersion attribute of the manifest
     * file and that belongs to the same jar file as the passed, any class.
     * @param klass a any java class
     * @return the parsed version
     */
    public static FscVersion versionOf(Class klass) {
        return parseFscVersion(getImplementationVersion(klass));
    }

    /**
     * Fallback order: the class's package, this class's package, the /default-version resource,
     * then the literal "1.00.1"; the result is never null.
     */
    private static String getImplementationVersion(Class klass) {

        String version = klass.getPackage().getImplementationVersion();

        if (version == null) {
            // fall back to the version of this class's own package
            version = ClassUtils.thisClass().getPackage().getImplementationVersion();
        }

        if (version == null) {
            version = ResourceUtils.getResourceAsAsciiString("/default-version");
        }

        if (version == null) {
            version = "1.00.1";
        }
        return version;
    }


    /**
     * Non-matching strings and strings whose digits overflow an int give false.
     */
    public static boolean isValidFscVersion(String versionStr) {
        try {
            parseFscVersion(versionStr);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        } catch (NullPointerException ex) {
            return false;
        }
    }

    public static FscVersion parseFscVersion(String versionStr) throws IllegalArgumentException {
        return parseFscVersion(versionStr, DEFAULT_VERSION_PATTERN);
    }

    public static FscVersion parseFscVersion(String versionStr, Pattern versionPattern)
            throws IllegalArgumentException {

        // An exact match of the canonical form returns the shared CURRENT instance without
        // parsing; other spellings of the same version, such as "1.0" for "1.00", still reach it
        // through createFscVersion.
        if (CURRENT != null) {
            if (CURRENT.toString().equals(versionStr)) {
                return CURRENT;
            }
        }

        AssertUtils.checkParamIsNotNull(versionStr);
        // check if string has correct pattern
        Matcher matcher = versionPattern.matcher(versionStr);
        if (!matcher.lookingAt()) {
            throw new IllegalArgumentException(
                    "Version '" + versionStr + "' does not match version pattern '"
                            + versionPattern.pattern() + "'");
        }

        // Matched digits can still exceed the int range, as in "99999999999.00", so
        // NumberFormatException is rethrown as IllegalArgumentException.
        try {
            // Extract the version components
            int majorVersion = Integer.parseInt(matcher.group(1));
            // Group 2 is always present once matched; groups 3 and 4 are null when absent and
            // default to 0.
            int minorVersion = parseIntIfNotEmpty(matcher.group(2), 0);
            int serviceReleaseVersion =
                    parseIntIfNotEmpty(matcher.group(3), 0);
            int buildNumber = parseIntIfNotEmpty(matcher.group(4), 0);

            return createFscVersion(majorVersion, minorVersion, serviceReleaseVersion, buildNumber);

        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Version has invalid format: " + versionStr, ex);
        }
    }

    private static int parseIntIfNotEmpty(String s, int valueForEmptyString) {
        if (StringUtils.isBlank(s)) {
            return valueForEmptyString;
        } else {
            return Integer.parseInt(s);
        }

    }

    /**
     * Returns CURRENT when the components match it, so equal versions of the running build share
     * one instance. Compare with equals, not ==.
     */
    public static FscVersion createFscVersion(int majorVersion, int minorVersion,
                                              int serviceReleaseVersion, int buildNumber) {
        if (CURRENT != null) {
            if (CURRENT.componentsEqual(majorVersion, minorVersion, serviceReleaseVersion,
                    buildNumber)) {
                return CURRENT;
            }
        }

        return new FscVersion(majorVersion, minorVersion, serviceReleaseVersion, buildNumber);
    }

    private static final long serialVersionUID = -329863973195106769L;

    private final int majorVersion;
    private final int minorVersion;
    private final int serviceReleaseVersion;
    private final int buildNumber;

    /**
     * Filled lazily by toString. It is transient, so it is rebuilt after deserialization;
     * concurrent callers may each build it, but the strings are equal.
     */
    private transient String versionString = null;


    /**
     * Creates a FscVersion instance from the given version components.
     */
    private FscVersion(int majorVersion, int minorVersion, int serviceReleaseVersion, int buildNumber) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.serviceReleaseVersion = serviceReleaseVersion;
        this.buildNumber = buildNumber;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public String getMajorVersionString() {
        return Integer.toString(majorVersion);
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public String getMinorVersionString() {
        return Integer.toString(minorVersion);
    }

    public int getServiceReleaseVersion() {
        return serviceReleaseVersion;
    }

    public String getServiceReleaseVersionString() {
        return Integer.toString(serviceReleaseVersion);
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getBuildNumberString() {
        return Integer.toString(buildNumber);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + majorVersion;
        result = prime * result + minorVersion;
        result = prime * result + serviceReleaseVersion;
        result = prime * result + buildNumber;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof FscVersion) {
            FscVersion that = (FscVersion) obj;
            return componentsEqual(that.majorVersion, that.minorVersion, that.serviceReleaseVersion,
                    that.buildNumber);
        } else {
            return false;
        }
    }

    private boolean componentsEqual(int majorVersion, int minorVersion, int serviceReleaseVersion,
                                    int buildNumber) {
        return majorVersion == this.majorVersion && minorVersion == this.minorVersion
                && serviceReleaseVersion == this.serviceReleaseVersion
                && buildNumber == this.buildNumber;
    }

    /**
     * Orders by major, minor, service release, then build, and returns 0 exactly when equals is
     * true. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(FscVersion that) {
        if (this.majorVersion > that.majorVersion) {
            return 1;
        } else if (this.majorVersion < that.majorVersion) {
            return -1;
        }

        if (this.minorVersion > that.minorVersion) {
            return 1;
        } else if (this.minorVersion < that.minorVersion) {
            return -1;
        }

        if (this.serviceReleaseVersion > that.serviceReleaseVersion) {
            return 1;
        } else if (this.serviceReleaseVersion < that.serviceReleaseVersion) {
            return -1;
        }

        if (this.buildNumber > that.buildNumber) {
            return 1;
        } else if (this.buildNumber < that.buildNumber) {
            return -1;
        }

        return 0;
    }

    /**
     * @return major + '.' + minor + service release, followed by '.' + build number when
     * the build number is not zero, for example "1.00.1"
     * */
    @Override
    public String toString() {
        // Minor and service release are joined with no separator, so the output parses back to the
        // same version only when both are 0–9. Minor 12 with service release 3 prints "1.123",
        // which parses as minor 1, service release 2. A zero build is omitted, so (1,0,0,0) prints
        // "1.00".
        if (versionString == null) {
            versionString = Integer.toString(majorVersion)
                    + '.' + minorVersion
                    + serviceReleaseVersion
                    + (buildNumber != 0 ? "." + buildNumber : "");
        }

        return versionString;
    }


}
