package com.telteno.common.util;

import com.telteno.common.lang.AssertUtils;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Immutable Object Identifier.
 */
public final class Oid
{
    /**
     * Accepts one number or numbers joined by single dots, such as "1" or "1.3.6". It rejects "",
     * "1.", ".1", "1..2" and signs. Leading zeros pass, so "01" and "1" are distinct OIDs.
     */
    public static final Pattern OID_PATTERN = Pattern.compile("\\d+(?:\\.(?:\\d+\\.)*\\d+)?");
    public static final Oid ENTERPRISES_OID = new Oid("1.3.6.1.4.1");

    /**
     * TelteNo OID is 1.3.6.1.4.1.2213
     */
    public static final Oid TELTENO_OID = new Oid(ENTERPRISES_OID, "2213");

    /**
     * Compares OIDs number by number.  The comparison never returns 0 unless the OIDs have the same level;
     * an OID is always &quot;less&quot; than the OIDs under it.
     */
    public static Comparator<Oid> comparator() {
        return OidComparator.INSTANCE;
    }

    public static boolean isValidOid(String oidStr)
    {
        return oidStr != null && OID_PATTERN.matcher(oidStr).matches();
    }

    /**
     * @param fullOid Full numbered OID starting with 1.3.6.1.4.1...
     * @return The first two numbers following {@link Oid#ENTERPRISES_OID}, or <tt>null</tt> if no such OID.
     */
    public static Oid getShortProductOid(Oid fullOid)
    {
        Oid relativeOid = fullOid.relativeTo(ENTERPRISES_OID);
        // Null also when only one number follows the enterprises prefix, e.g. "1.3.6.1.4.1.2213".
        return relativeOid != null ? relativeOid.atLevel(1) : null;
    }

    /**
     * Extracts company and product ids from short OID.  The short OID need to be in format where
     * company id is first slice (at level 0) and product id in second slice (at level 1).
     *
     * @param shortProductOid Short OID.
     * @return Array of length 2: index 0 is company ID and index 1 is product ID.
     */
    public static long[] getCompanyAndProductIds(Oid shortProductOid) {
        // Expects exactly two numbers. With one, relativeTo gives null. With more, the product
        // part contains dots and Long.parseLong throws.
        Oid companyId = shortProductOid.atLevel(0);
        Oid productId = shortProductOid.relativeTo(companyId);
        return new long[] { Long.parseLong(companyId.getNumberedString()), Long.parseLong(productId.getNumberedString()) };
    }

    private final String numberedString;

    public Oid(Oid baseOid, String relativeNumberedString)
        throws IllegalArgumentException
    {
        // The joined string is validated again, so the relative part must itself be a valid OID.
        this(baseOid.getNumberedString() + '.' + relativeNumberedString);
    }

    public Oid(Oid baseOid, int id)
        throws IllegalArgumentException
    {
        // A negative id yields "x.-5", which fails validation.
        this(baseOid.getNumberedString() + '.' + id);
    }

    public Oid(String numberedString)
        throws IllegalArgumentException
    {
        AssertUtils.checkParamIsNotNull(numberedString);
        if (!isValidOid(numberedString)) throw new IllegalArgumentException("Invalid numbered OID: \"" + numberedString + '"');
        this.numberedString = numberedString;
    }

    public String getNumberedString()
    {
        return numberedString;
    }

    /**
     * 1.3.6.1.4.1.10000.30013.20001 -&gt; 1.3.6.1.4.1.10000.30013
     *
     * @return Parent OID, i.e. the OID without the latest number.
     *   <tt>null</tt> if this is already the top level OID.
     */
    public Oid getParent()
    {
        int dotIndex = numberedString.lastIndexOf('.');
        return dotIndex == -1 ? null : new Oid(numberedString.substring(0, dotIndex));
    }

    public int getId()
    {
        int dotIndex = numberedString.lastIndexOf('.');
        String idStr = dotIndex == -1 ? numberedString : numberedString.substring(dotIndex + 1);
        // The pattern allows any digit count, so a last number beyond int range throws
        // NumberFormatException.
        return Integer.parseInt(idStr);
    }

    public boolean isUnder(Oid baseOid)
    {
        AssertUtils.checkParamIsNotNull(baseOid);

        int baseOidLength = baseOid.numberedString.length();

        // The dot check keeps "1.30" from counting as under "1.3". An OID is never under itself.
        return numberedString.length() > baseOidLength && numberedString.startsWith(baseOid.numberedString)
                    && numberedString.charAt(baseOidLength) == '.';
    }

    public Oid relativeTo(Oid baseOid)
    {
        // Drops the base and its dot: "1.3.6.1.4.1.2213" relative to ENTERPRISES_OID gives "2213".
        return isUnder(baseOid) ? new Oid(numberedString.substring(baseOid.numberedString.length() + 1)) : null;
    }

    public int getLevel()
    {
        // Level is the count of numbers, i.e. dots plus one: "1.3.6" is level 3.
        int level = 1;
        for (int dotIndex = numberedString.indexOf('.'); dotIndex != -1; level++)
        {
            dotIndex = numberedString.indexOf('.', dotIndex + 1);
        }

        return level;
    }

    /**
     * Zero-based: on "1.3.6", atLevel(0) is "1" and atLevel(2) is this. A negative level or one
     * past the last gives null.
     */
    public Oid atLevel(int level)
    {
        int dotIndex = numberedString.indexOf('.');
        while (--level >= 0 && dotIndex != -1)
        {
            dotIndex = numberedString.indexOf('.', dotIndex + 1);
        }

        if (level == -1) return dotIndex == -1 ? this : new Oid(numberedString.substring(0, dotIndex));

        return null;
    }

    /**
     * @return If other object is Oid, returns the equality of the underlying numbered string.  Otherwise <tt>false</tt>
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;

        if (obj instanceof Oid)
        {
            Oid that = (Oid) obj;
            return this.numberedString.equals(that.numberedString);
        }

        return false;
    }

    /**
     * @return 31 plus the {@link String#hashCode()} of the underlying numberedString.
     */
    @Override
    public int hashCode()
    {
        return 31 + numberedString.hashCode();
    }

    /**
     * Returns the underlying numbered string.
     */
    @Override
    public String toString()
    {
        return numberedString;
    }

    private static final class OidComparator
        implements Comparator<Oid>
    {
        static final Comparator<Oid> INSTANCE = new OidComparator();

        @Override
        public int compare(Oid o1, Oid o2)
        {
            int level1 = o1.getLevel();
            int level2 = o2.getLevel();
            // i indexes the deepest level both OIDs have.
            int i = Math.min(level1, level2) - 1;
            if (o1.atLevel(i).equals(o2.atLevel(i))) {
                if (level1 > level2) {
                    return 1;
                }
                if (level1 < level2) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
            // Walks up to the deepest shared prefix, or to -1 if even the first numbers differ.
            // Then it compares the next number: "1.3.6" vs "1.3.10" stops at "1.3" and gives 6 -
            // 10 < 0.
            while (--i >= 0 && ! o1.atLevel(i).equals(o2.atLevel(i))) { }
            return o1.atLevel(i+1).getId() - o2.atLevel(i+1).getId();
        }
    }
}
