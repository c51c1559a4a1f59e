/*
 * Formats a date by a pattern, building a new SimpleDateFormat on each call.
 */
package com.valrerio.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
