/*
 * Builds one instance per class on first request and reuses it afterwards, keeping the instances
 * in a static concurrent map keyed by class.
 */
package com.valrerio.components;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per class, made through the class's private no-argument constructor.
 */
public class SingletonInstancePool {

    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T getInstance(Class<T> clazz) {
        // computeIfAbsent runs newInstance at most once per class, so concurrent callers get the
        // same object; the cast checks it against the requested type.
        return clazz.cast(INSTANCES.computeIfAbsent(clazz, SingletonInstancePool::newInstance));
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            // Lets private constructors be invoked.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // computeIfAbsent stores nothing when this throws, so a later call tries to build the
            // instance again.
            throw new IllegalStateException(String.format("can not create %s.", clazz.getName()), e);
        }
    }
}
