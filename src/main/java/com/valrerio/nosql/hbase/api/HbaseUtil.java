package com.valrerio.nosql.hbase.api;

import java.nio.charset.Charset;

public class HbaseUtil {

    /**
     * Splits a "family:qualifier" column name.
     */
    public static String[] parseColumn(String column) {
        // "cf:q" gives ["cf","q"]. Because split drops trailing empty strings, "cf:" gives ["cf"],
        // and "a:b:c" gives three elements.
        return column.split(":");
    }

    /**
     * Encodes a string with the named charset.
     */
    public static byte[] s_to_bs(String s, String charset) {
        // An unknown charset name throws from Charset.forName.
        return s.getBytes(Charset.forName(charset));
    }

}
