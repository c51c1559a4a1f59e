/*
 * Fills ${name} placeholders in a text from a map of parameter values.
 */
package com.valrerio.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * Captures the text between ${ and the first closing brace, so a name can never contain a
     * brace.
     */
    private static final Pattern PARAM = Pattern.compile("\\$\\{([^}]+)}");

    /**
     * Replaces each ${name} with the value of that parameter; unknown names stay as they are.
     */
    public static String customParamReplace(String text, Map<String, String> params) {
        if (text == null) {
            return null;
        }
        Matcher matcher = PARAM.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String value = params.get(matcher.group(1));
            // quoteReplacement keeps any $ or backslash in a value literal; a name with no value,
            // such as ${x}, is written back as the whole match.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
