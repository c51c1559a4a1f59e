package com.valrerio.nosql;

/**
 * @param <C> the connection it hands out
 * @param <I> the connection info
 * @param <E> the per-operation info
 */
public interface NoSqlConnectionPool<C, I, E> {

    C getConnection() throws NoSqlException;

    C getConnection(E info) throws NoSqlException;

    I getConnectionInfo();

    NoSqlPoolStatus getStatus();

    String getErrorMsg();

    NoSqlType getType();
}
