package com.valrerio.nosql.hbase.api;

/**
 * One extra HBase client setting, such as "hbase.rpc.timeout".
 */
public class HbaseParam {

    private String name;
    private String value;

    public HbaseParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
