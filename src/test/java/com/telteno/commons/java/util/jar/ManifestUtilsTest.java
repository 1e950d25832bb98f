/*
 * Checks that ManifestUtils reads the manifest of the jar holding a class: JUnit's gives its
 * Implementation-Title, ManifestUtils' own gives null.
 */
package com.telteno.commons.java.util.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ManifestUtilsTest {

    @Test
    public void readsTheManifestOfTheClassJarOnly() {
        assertEquals("JUnit", ManifestUtils.getManifest(Test.class).getMainAttributes().getValue("Implementation-Title"));
        assertNull(ManifestUtils.getManifest(ManifestUtils.class));
    }
}
