package com.valrerio.nosql;

/**
 * @param <T> the executor that runs the source's operations
 */
public interface NoSqlConnection<T> {

    NoSqlType getType();

    void close();

    T operationExecutor();
}
