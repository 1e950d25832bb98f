/*
 * Resolves a method by name from the runtime classes of an argument list, searching a class and
 * then its superclasses. It also builds dynamic proxies that pass each interface call on to
 * registered receivers. findMethod asks findDeclaredMethod about each class in turn; that method
 * filters declared methods by name and argument compatibility and rejects two matches in one
 * class. Receivers live in the Multicaster handler behind the proxy. addReceiver and
 * removeReceiver reach it through Proxy.getInvocationHandler, so they accept only proxies made by
 * createMulticaster.
 */
package com.telteno.common.lang.reflect;

import com.telteno.common.lang.AssertUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MethodUtils {

    public static Method findMethod(Class<?> aClass, String methodName, Object... args) throws IllegalArgumentException
    {
        // (1) check current class
        Method foundMethod = findDeclaredMethod(aClass, methodName, args);
        // (2) check superclasses
        while (foundMethod == null && aClass.getSuperclass() != null) {
            // The first class in the chain with a match wins, so a subclass method hides a
            // compatible one declared higher up; interfaces are not searched. On failure the
            // message names the last class reached, not the one passed in.
            aClass = aClass.getSuperclass();
            foundMethod = findDeclaredMethod(aClass, methodName, args);
        }
        if (foundMethod == null) {
            throw new IllegalArgumentException(
                    "cannot find method '" +  methodName + "' " + getArgClasses(args) + " of class " + aClass);
        }
        return foundMethod;
    }

    private static Method findDeclaredMethod(Class<?> aClass, String methodName, Object[] args) {
        Method[] allMethods = aClass.getDeclaredMethods();
        Method foundMethod = null;
        for (Method method : allMethods) {
            // Synthetic methods, such as bridge methods, are skipped, so a bridge and its target
            // do not count as two matches.
            if (method.isSynthetic() || !method.getName().equals(methodName)) {
                continue;
            }
            if (isArgsListCompatible(method, args)) {
                // Overloads are not ranked: with foo(Object) and foo(String) in one class, a
                // String argument matches both and throws.
                if (foundMethod != null) {
                    throw new IllegalArgumentException(
                        "ambiguous method reference: two methods '"
                        + methodName + "' of class " + aClass + " found: " + foundMethod + " and " + method);
                }
                foundMethod = method;
            }
        }
        return foundMethod;
    }

    private static boolean isArgsListCompatible(Method method, Object[] args) {
        List<Class<?>> argClasses = getArgClasses(args);
        Class<?>[] parameterTypes = method.getParameterTypes();
        // check that number of arguments and parameters match
        if (parameterTypes.length != args.length) {
            return false;
        }
        for (int i = 0; i < parameterTypes.length; i++) {
            Class<?> paramType = parameterTypes[i];
            Class<?> argClass = argClasses.get(i);
            // check that single parameter is compatible with
            // single argument (value)
            if (!isParamTypeCompatibleWithArg(paramType, argClass)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isParamTypeCompatibleWithArg(Class<?> paramType, Class<?> argType) {
        if (argType == null) {
            // null is compatible with any non-primitive parameter
            return !paramType.isPrimitive();
        }
        if (paramType.isAssignableFrom(argType)) {
            // non-primitive types match by class
            return true;
        }
        // Only exact unboxing is accepted: an Integer argument fits an int parameter but not a
        // long one, since long.class is not assignable from int.class.
        Class<?> primitiveArgType = getWrappedPrimitiveType(argType);
        if (primitiveArgType != null) {
            // primitive parameter can accept its wrapper argument
            return paramType.isAssignableFrom(primitiveArgType);
        }
        return false;
    }

    private static Class<?> getWrappedPrimitiveType(Class<?> type) {
        if (type == java.lang.Boolean.class) {
            return boolean.class;
        }
        if (type == java.lang.Character.class) {
            return char.class;
        }
        if (type == java.lang.Byte.class) {
            return byte.class;
        }
        if (type == java.lang.Short.class) {
            return short.class;
        }
        if (type == java.lang.Integer.class) {
            return  int.class;
        }
        if (type == java.lang.Long.class) {
            return  long.class;
        }
        if (type == java.lang.Float.class) {
            return  float.class;
        }
        if (type == java.lang.Double.class) {
            return  double.class;
        }
        // Void and every non-wrapper class give null.
        return null;
    }

    private static List<Class<?>> getArgClasses(Object[] args) {
        List<Class<?>> argClasses = new ArrayList<Class<?>>();
        for (Object arg : args) {
            if (arg == null) {
                // A null argument keeps a null entry, so positions stay aligned with parameters.
                argClasses.add(null);
            } else {
                argClasses.add(arg.getClass());
            }
        }
        return argClasses;
    }

    public static <T> T createMulticaster(Class<T> iface) {
        // The cast checks that the proxy implements iface, which it does because it was built from
        // exactly that interface.
        return iface.cast(createMulticaster(new Class<?>[]{iface}));
    }

    public static Object createMulticaster(Class<?>[] interfaces) {
        AssertUtils.checkParam(interfaces.length > 0);
        // The class loader of the first interface must see every interface in the array, or
        // Proxy.newProxyInstance rejects the call.
        return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, new Multicaster(interfaces));
    }

    public static <T> void addReceiver(T multicaster, T receiver) {
        // The multicaster and the receiver must differ; a proxy registered into itself would
        // re-enter the same handler on every call without end.
        AssertUtils.checkParam(multicaster != receiver);
        ((Multicaster) Proxy.getInvocationHandler(multicaster)).addReceiver(receiver);
    }

    public static <T> void removeReceiver(T multicaster, T receiver) {
        ((Multicaster) Proxy.getInvocationHandler(multicaster)).removeReceiver(receiver);
    }

    private static final class Multicaster implements InvocationHandler {
        /**
         * Cloned so that later changes to the caller's array cannot change which receivers
         * addReceiver accepts.
         */
        private final Class<?>[] interfaces;
        /**
         * Copy-on-write iteration works on a snapshot, so a receiver added or removed during a
         * broadcast, even by a receiver, takes effect from the next call without a
         * ConcurrentModificationException.
         */
        private final List<Object> receivers = new CopyOnWriteArrayList<Object>();
        private Multicaster(Class<?>[] interfaces) {
            this.interfaces = interfaces.clone();
        }
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            for (Object receiver : receivers) {
                // Receivers run in registration order, and their results are discarded.
                // Method.invoke wraps a receiver's exception in InvocationTargetException, which
                // leaves the loop and skips the remaining receivers.
                method.invoke(receiver, args);
            }
            return null;
        }
        void addReceiver(Object obj) {
            for (Class<?> anInterface : interfaces) {
                // Each interface of the proxy is checked against the receiver. The same receiver
                // can be added twice, and it then gets each call twice.
                AssertUtils.checkParam(anInterface.isInstance(obj));
            }
            receivers.add(obj);
        }
        void removeReceiver(Object obj) {
            // List.remove(Object) drops only the first equal entry, so a receiver added twice must
            // be removed twice.
            receivers.remove(obj);
        }
    }

}
