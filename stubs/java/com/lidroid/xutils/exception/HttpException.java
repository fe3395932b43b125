/*
 * Stand-in for xUtils' HttpException (the xUtils library is served by no registry): the failure
 * of an upload, with the HTTP status code when the server answered.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
