/*
 * Unchecked exception that carries an HTTP status code. The constructors that take a message or a
 * cause set the code to -1, and the code-only constructor builds the message "Http Status Code:
 * N".
 */
package com.alibaba.cosmo.remote.httpclient;

public class HttpAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public HttpAccessException(int statusCode) {
        this(statusCode, "Http Status Code: " + statusCode);
    }

    public HttpAccessException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpAccessException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = -1;
    }

    public HttpAccessException(String message) {
        this(message, null);
    }

    /**
     * A cause-only exception has a null message rather than taking the cause's text.
     */
    public HttpAccessException(Throwable cause) {
        this(null, cause);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
