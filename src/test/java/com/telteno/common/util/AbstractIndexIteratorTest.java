/*
 * Builds an AbstractIndexIterator from hasNext and nextValue alone, then checks that next boxes
 * each value, throws NoSuchElementException once hasNext turns false, and refuses remove.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.NoSuchElementException;

import org.junit.Test;

public class AbstractIndexIteratorTest {

    private static AbstractIndexIterator evenIndexes(final int count) {
        return new AbstractIndexIterator() {
            private int next = 0;

            @Override
            public boolean hasNext() {
                return next < count;
            }

            @Override
            protected int nextValue() {
                // Post-increment yields 0 then 2 for a count of 2.
                return 2 * next++;
            }
        };
    }

    @Test
    public void iteratesThenStopsAndRefusesRemove() {
        AbstractIndexIterator iterator = evenIndexes(2);
        assertEquals(Integer.valueOf(0), iterator.next());
        assertEquals(Integer.valueOf(2), iterator.next());
        // This nextValue would return 4 if called, so the exception must come from the base class
        // checking hasNext first.
        assertThrows(NoSuchElementException.class, iterator::next);
        assertThrows(UnsupportedOperationException.class, iterator::remove);
    }
}
