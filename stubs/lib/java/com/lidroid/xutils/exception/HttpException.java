/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed HTTP request (status >= 300 or I/O error). */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
