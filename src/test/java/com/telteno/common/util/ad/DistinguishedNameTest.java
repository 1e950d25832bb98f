/*
 * Parses a distinguished name with an escaped comma and checks its printed forms, its container
 * name without the first component, and compare, which ignores case.
 */
package com.telteno.common.util.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DistinguishedNameTest {

    /**
     * The escaped comma belongs to the first value, and the space after the following comma is not
     * part of the name.
     */
    private static final String DN = "CN=Smith\\, John, OU=Users,DC=example,DC=com";

    @Test
    public void parsesAndPrintsKeepingEscapedCommas() {
        DistinguishedName dn = DistinguishedName.parseDN(DN);
        // Printing drops the space after a separator but keeps the backslash escape.
        assertEquals("CN=Smith\\, John,OU=Users,DC=example,DC=com", dn.toDnString());
        assertEquals("{CN=Smith\\, John}{OU=Users}{DC=example}{DC=com}", dn.toString());
        assertEquals("OU=Users,DC=example,DC=com", dn.getContainerDn().toDnString());
    }

    @Test
    public void comparesComponentsIgnoringCase() {
        DistinguishedName dn = DistinguishedName.parseDN(DN);
        assertEquals(0, DistinguishedName.compare(dn, DistinguishedName.parseDN(DN.toLowerCase())));
        // A name that is a prefix of a longer one compares as greater here.
        assertEquals(1, DistinguishedName.compare(DistinguishedName.parseDN("a=1"), DistinguishedName.parseDN("a=1,b=2")));
        assertEquals(-1, DistinguishedName.compare(DistinguishedName.parseDN("a=1,b=2"), DistinguishedName.parseDN("a=1")));
        // The result is -12 rather than -1, so only its sign can be relied on.
        assertEquals(-12, DistinguishedName.compare(dn, dn.getContainerDn()));
    }
}
