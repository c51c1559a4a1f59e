/*
 * Reports a string or list as empty when it is null or holds no elements.
 */
package com.valrerio.utils;

import java.util.List;

public class EmptyVeify {

    public static boolean string(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean list(List<?> list) {
        return list == null || list.isEmpty();
    }
}
