/*
 * Checks which product customization is current by default and the custom and customer number
 * rules of two constants.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProductCustomizationTest {

    @Test
    public void fscIsCurrentWithoutTheDtResource() {
        assertEquals(ProductCustomization.FSC, ProductCustomization.getCurrentProductCustomization());
        // A dash must be followed by more characters: "1-42" passes, "1-" fails.
        assertTrue(ProductCustomization.FSC.isValidCustomNumber("1-42"));
        assertFalse(ProductCustomization.FSC.isValidCustomNumber("1-"));
        assertTrue(ProductCustomization.DT.isValidCustomNumber("x"));
        assertTrue(ProductCustomization.DT.getCustomerNumberPattern().matcher("123").matches());
        assertFalse(ProductCustomization.DT.getCustomerNumberPattern().matcher("1-2").matches());
    }
}
