package com.valrerio.utils;

public class DataTypeUtil {

    /**
     * @return null for null, else the value's text
     */
    public static String toString(Object value) {
        return value == null ? null : value.toString();
    }
}
