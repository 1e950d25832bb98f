/*
 * Checks BeanUtils' reflective property access on a small bean: capitalizing a property name,
 * testing for, setting and reading properties, and that an "is" getter counts as a property only
 * when it returns primitive boolean.
 */
package com.telteno.common.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeanUtilsTest {

    /**
     * name and count have getters and setters; active has only an is-getter and defaults to true;
     * isBoxed returns a Boolean object, which the second test expects not to be treated as a
     * property.
     */
    public static class Bean {
        private String name;
        private int count;
        private boolean active = true;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isActive() {
            return active;
        }

        public Boolean isBoxed() {
            return Boolean.TRUE;
        }
    }

    @Test
    public void readsAndWritesProperties() {
        Bean bean = new Bean();
        assertEquals("Name", BeanUtils.capitalizePropertyName("name"));
        assertTrue(BeanUtils.hasProperty(bean, "name"));
        BeanUtils.setProperty(bean, "name", "Ann");
        BeanUtils.setProperty(bean, "count", 7);
        assertEquals("Ann", BeanUtils.getProperty(bean, "name"));
        // The int property comes back boxed, so 7 is compared as an Integer.
        assertEquals(7, BeanUtils.getProperty(bean, "count"));
        assertFalse(BeanUtils.hasProperty(bean, "missing"));
    }

    @Test
    public void isGettersCountOnlyForPrimitiveBoolean() {
        Bean bean = new Bean();
        assertTrue(BeanUtils.hasProperty(bean, "active"));
        assertEquals(Boolean.TRUE, BeanUtils.getProperty(bean, "active"));
        // A Boolean-returning is-getter is not found, and reading it fails with a RuntimeException
        // whose cause is an IllegalArgumentException.
        assertFalse(BeanUtils.hasProperty(bean, "boxed"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> BeanUtils.getProperty(bean, "boxed"));
        assertTrue(e.getCause() instanceof IllegalArgumentException);
    }
}
