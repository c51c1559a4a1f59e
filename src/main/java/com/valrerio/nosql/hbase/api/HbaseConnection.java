/*
 * Adapts one HappyTable to the NoSqlConnection contract for HBase, always returning that same
 * table as its executor and doing nothing on close.
 */
package com.valrerio.nosql.hbase.api;

import com.valrerio.nosql.NoSqlConnection;
import com.valrerio.nosql.NoSqlType;

public class HbaseConnection implements NoSqlConnection<HappyTable> {

    private HappyTable happyTable;

    public HbaseConnection(HappyTable happyTable) {
        this.happyTable = happyTable;
    }

    @Override
    public NoSqlType getType() {
        return NoSqlType.HBASE;
    }

    @Override
    public void close() {
        // 无需关闭，在HappyTable对象执行方法之后关闭。
    }

    @Override
    public HappyTable operationExecutor() {
        // Returns the constructor's instance on every call; the HappyTable's own methods manage
        // their connections.
        return happyTable;
    }
}
