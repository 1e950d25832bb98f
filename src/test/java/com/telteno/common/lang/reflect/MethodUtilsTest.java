/*
 * Covers MethodUtils lookup of a method by name and argument values, and its multicaster, a proxy
 * for a listener interface that forwards each call to the receivers added to it. The nested
 * classes set up a lookup that must climb to a superclass and an overload pair that one int
 * argument matches twice.
 */
package com.telteno.common.lang.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MethodUtilsTest {

    /**
     * Declares the method only in the superclass, so a lookup starting from Sub has to search
     * upward.
     */
    static class Base {
        int twice(int x) {
            return 2 * x;
        }
    }

    static class Sub extends Base {
        void pick(int a) {
        }

        /**
         * Overloads for the primitive and the wrapper, so a boxed Integer argument matches both
         * and the lookup is ambiguous.
         */
        void pick(Integer a) {
        }
    }

    public interface Listener {
        void fired(String event);
    }

    @Test
    public void findsMethodInSuperclassMatchingWrapperToPrimitive() throws Exception {
        // The boxed 4 is matched to the int parameter, and the method found is Base.twice, giving
        // 8.
        Method method = MethodUtils.findMethod(Sub.class, "twice", 4);
        assertEquals(Base.class, method.getDeclaringClass());
        assertEquals(8, method.invoke(new Sub(), 4));
    }

    @Test
    public void reportsAmbiguousAndMissingMethods() {
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> MethodUtils.findMethod(Sub.class, "pick", 1)).getMessage()
                .startsWith("ambiguous method reference: two methods 'pick' of class " + Sub.class));
        // The message names Object, so the search had climbed past Sub and Base before failing on
        // the String argument.
        assertEquals("cannot find method 'twice' [class java.lang.String] of class class java.lang.Object",
                assertThrows(IllegalArgumentException.class,
                        () -> MethodUtils.findMethod(Sub.class, "twice", "4")).getMessage());
        // A null argument cannot be matched either; only the exception type is checked.
        assertThrows(IllegalArgumentException.class, () -> MethodUtils.findMethod(Sub.class, "twice", (Object) null));
    }

    @Test
    public void multicasterCallsEachReceiverUntilRemoved() {
        final List<String> calls = new ArrayList<String>();
        Listener multicaster = MethodUtils.createMulticaster(Listener.class);
        Listener first = event -> calls.add("1:" + event);
        // Receivers are called in the order they were added, as the expected list shows.
        MethodUtils.addReceiver(multicaster, first);
        MethodUtils.addReceiver(multicaster, event -> calls.add("2:" + event));
        multicaster.fired("a");
        // Removal takes the instance that was added, which is why the first lambda is kept in a
        // variable.
        MethodUtils.removeReceiver(multicaster, first);
        multicaster.fired("b");
        assertEquals(Arrays.asList("1:a", "2:a", "2:b"), calls);
    }

    @Test
    public void refusesWrongTypeAndSelfRegistration() {
        Object multicaster = MethodUtils.createMulticaster(Listener.class);
        // A receiver must implement the listener interface, and the multicaster may not be added
        // to itself.
        assertThrows(IllegalArgumentException.class, () -> MethodUtils.addReceiver(multicaster, "not a listener"));
        assertThrows(IllegalArgumentException.class, () -> MethodUtils.addReceiver(multicaster, multicaster));
    }
}
