/*
 * An unchecked exception that carries a string code besides its message; the two-argument form
 * leaves the cause null.
 */
package com.valrerio.exception;

public class BaseException extends RuntimeException {

    private final String code;

    public BaseException(String code, String message) {
        this(code, message, null);
    }

    public BaseException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
