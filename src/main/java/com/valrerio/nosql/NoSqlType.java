/*
 * The kinds of NoSQL data source; HBASE is the only one.
 */
package com.valrerio.nosql;

public enum NoSqlType {
    HBASE
}
