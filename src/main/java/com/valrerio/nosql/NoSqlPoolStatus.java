/*
 * The lifecycle states of a pool; NoSqlUtil.checkStatus accepts only ALIVE.
 */
package com.valrerio.nosql;

public enum NoSqlPoolStatus {
    NOINIT, ALIVE, ERROR, SHUTDOWN
}
