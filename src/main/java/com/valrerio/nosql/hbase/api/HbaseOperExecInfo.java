/*
 * Per-operation info for a pool, holding only the name of the target table, fixed at construction.
 */
package com.valrerio.nosql.hbase.api;

public class HbaseOperExecInfo {

    private final String tableName;

    public HbaseOperExecInfo(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
