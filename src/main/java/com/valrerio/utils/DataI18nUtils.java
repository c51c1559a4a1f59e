package com.valrerio.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the bundle i18n/data_messages in the classpath.
 */
public class DataI18nUtils {

    public static String getMessage(String key, Object... args) {
        return MessageFormat.format(ResourceBundle.getBundle("i18n/data_messages").getString(key), args);
    }
}
