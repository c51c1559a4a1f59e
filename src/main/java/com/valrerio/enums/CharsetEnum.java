package com.valrerio.enums;

import java.nio.charset.Charset;

public enum CharsetEnum {

    UTF_8("UTF-8"), GBK("GBK");

    private final String name;

    CharsetEnum(String name) {
        this.name = name;
    }

    public Charset getCharset() {
        return Charset.forName(name);
    }

    /**
     * @param name a Java charset name such as "UTF-8"
     * @return null when the name is unknown
     */
    public static CharsetEnum searchName(String name) {
        for (CharsetEnum charset : values()) {
            if (charset.name.equalsIgnoreCase(name)) {
                return charset;
            }
        }
        return null;
    }
}
