/*
 * Checks that ClassUtils.thisClass returns the class of the code that calls it.
 */
package com.telteno.common.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClassUtilsTest {

    @Test
    public void thisClassIsTheCallingClass() {
        assertEquals(ClassUtilsTest.class, ClassUtils.thisClass());
    }
}
