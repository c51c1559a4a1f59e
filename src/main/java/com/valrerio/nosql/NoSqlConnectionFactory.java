package com.valrerio.nosql;

/**
 * @param <P> the pool it creates
 * @param <I> the connection info the pool is created from
 */
public interface NoSqlConnectionFactory<P, I> {

    P create(I info) throws NoSqlException;

    NoSqlType getType();
}
