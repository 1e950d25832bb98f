/*
 * Tests Oid construction from a base and a dotted suffix, navigation by parent, level and prefix,
 * validation of dotted strings, and a comparator that orders OIDs number by number.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import org.junit.Test;

public class OidTest {

    @Test
    public void navigatesOids() {
        Oid oid = new Oid(Oid.TELTENO_OID, "7.9");
        assertEquals("1.3.6.1.4.1.2213.7.9", oid.toString());
        assertEquals(new Oid("1.3.6.1.4.1.2213.7"), oid.getParent());
        assertNull(new Oid("1").getParent());
        assertEquals(9, oid.getLevel());
        // atLevel(1) keeps two numbers, so level 9 of a nine-number OID would need ten and gives
        // null.
        assertEquals(new Oid("1.3"), oid.atLevel(1));
        assertNull(oid.atLevel(9));
        assertEquals(new Oid("2213.7.9"), oid.relativeTo(Oid.ENTERPRISES_OID));
        // Prefixes match by whole numbers: 30 does not begin with 3.
        assertNull(new Oid("1.30").relativeTo(new Oid("1.3")));
        assertEquals(new Oid("2213.7"), Oid.getShortProductOid(oid));
        // A two-number OID splits into its two numbers as a long array.
        assertArrayEquals(new long[] {2213, 7}, Oid.getCompanyAndProductIds(new Oid("2213.7")));
    }

    @Test
    public void validatesOids() {
        assertTrue(Oid.isValidOid("1.3.6"));
        assertFalse(Oid.isValidOid("1."));
        assertFalse(Oid.isValidOid("1..2"));
        assertFalse(Oid.isValidOid(null));
        // Negative numbers are refused, and the message quotes the dotted string that would have
        // resulted.
        assertEquals("Invalid numbered OID: \"1.-5\"",
                assertThrows(IllegalArgumentException.class, () -> new Oid(new Oid("1"), -5)).getMessage());
    }

    @Test
    public void comparesNumberByNumber() {
        Comparator<Oid> comparator = Oid.comparator();
        assertTrue(comparator.compare(new Oid("1.3.6"), new Oid("1.3.10")) < 0);
        // A prefix sorts before any longer OID, and the first differing number decides otherwise,
        // so 6 comes before 10 and 2 after 1.5.
        assertTrue(comparator.compare(new Oid("1.3"), new Oid("1.3.0")) < 0);
        assertTrue(comparator.compare(new Oid("2"), new Oid("1.5")) > 0);
        assertEquals(0, comparator.compare(new Oid("1.3"), new Oid("1.3")));
    }
}
