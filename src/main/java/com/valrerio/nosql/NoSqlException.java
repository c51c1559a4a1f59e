package com.valrerio.nosql;

/**
 * A failure of a NoSQL data source, with the statement that failed (may be null) and the source type.
 */
public class NoSqlException extends Exception {

    private final String     sql;
    private final NoSqlType  type;

    public NoSqlException(String message, String sql, NoSqlType type) {
        this(message, sql, type, null);
    }

    public NoSqlException(String message, String sql, NoSqlType type, Throwable cause) {
        super(message, cause);
        this.sql = sql;
        this.type = type;
    }
}
