/*
 * Stores byte arrays in a static concurrent map, each under a fresh random UUID string that is
 * returned as its key.
 */
package com.valrerio.cache;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final Map<String, byte[]> BINARY_FILES = new ConcurrentHashMap<>();

    /**
     * Keeps the bytes.
     *
     * @return their key
     */
    public static String addBinaryFileCache(byte[] bytes) {
        // Random UUIDs make a clash with an earlier key practically impossible.
        String key = UUID.randomUUID().toString();
        BINARY_FILES.put(key, bytes);
        return key;
    }
}
