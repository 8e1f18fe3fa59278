/*
 * Each call to method searches the wrapped object's class, then each superclass in turn, for a
 * declared method. It invokes the first match and wraps the result, so calls can chain on return
 * values.
 */
package com.lanvofen.commcenter.utils;

import java.lang.reflect.Method;

/**
 * Fluent reflection: reflect(obj).method(name, args) calls a method, hidden ones included, and
 * wraps its result. Failures throw RuntimeException.
 */
public class ReflectUtils {
    private final Object object;

    private ReflectUtils(Object object) {
        this.object = object;
    }

    public static ReflectUtils reflect(Object object) {
        return new ReflectUtils(object);
    }

    public ReflectUtils method(String name, Object... args) {
        try {
            for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
                for (Method m : type.getDeclaredMethods()) {
                    // Only the name and the parameter count are compared. Among overloads with the
                    // same count, the one getDeclaredMethods lists first is invoked, and arguments
                    // of the wrong types make invoke throw.
                    if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                        m.setAccessible(true);
                        return new ReflectUtils(m.invoke(object, args));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when no class in the chain declares a method with that name and count.
        throw new RuntimeException(new NoSuchMethodException(name));
    }
}
