package com.valrerio.nosql;

public class NoSqlUtil {

    /**
     * Throws unless the pool is ALIVE, with the pool's error message.
     */
    public static void checkStatus(NoSqlConnectionPool<?, ?, ?> pool) throws NoSqlException {
        if (!NoSqlPoolStatus.ALIVE.equals(pool.getStatus())) {
            String msg = pool.getErrorMsg() == null ? String.format("pool status is %s.", pool.getStatus()) : pool.getErrorMsg();
            throw new NoSqlException(msg, null, pool.getType());
        }
    }
}
