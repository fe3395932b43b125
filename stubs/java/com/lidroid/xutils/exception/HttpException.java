/*
 * Stand-in for xUtils' HttpException (the xUtils library is served by no registry): the failure
 * of an upload.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
