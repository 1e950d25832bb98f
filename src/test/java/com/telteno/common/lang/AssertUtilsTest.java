/*
 * Checks that each AssertUtils check passes silently on good input and, on failure, throws its own
 * type carrying the given message: AssertionFailedException, IllegalStateException,
 * IllegalArgumentException or NullPointerException.
 */
package com.telteno.common.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AssertUtilsTest {

    @Test
    public void eachCheckThrowsItsOwnType() {
        AssertUtils.assertTrue(true);
        AssertUtils.checkState(true);
        AssertUtils.checkParam(true);
        AssertUtils.checkParamsAreNotNull("a", 1);
        // A null collection passes, as does an empty one further down; only a null element fails.
        AssertUtils.checkContainsNoNulls((java.util.Collection<?>) null);
        assertEquals("a", assertThrows(AssertUtils.AssertionFailedException.class,
                () -> AssertUtils.assertTrue(false, "a")).getMessage());
        assertEquals("s", assertThrows(IllegalStateException.class,
                () -> AssertUtils.checkState(false, "s")).getMessage());
        assertEquals("p", assertThrows(IllegalArgumentException.class,
                () -> AssertUtils.checkParam(false, "p")).getMessage());
        assertEquals("n", assertThrows(NullPointerException.class,
                () -> AssertUtils.checkParamIsNotNull(null, "n")).getMessage());
        assertEquals("c", assertThrows(NullPointerException.class,
                () -> AssertUtils.checkContainsNoNulls(Arrays.asList("x", null), "c")).getMessage());
        // With varargs, a single null among the parameters is enough to throw.
        assertThrows(NullPointerException.class, () -> AssertUtils.checkParamsAreNotNull("x", null));
        AssertUtils.checkContainsNoNulls(Collections.emptyList());
    }
}
