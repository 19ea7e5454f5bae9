/* Replacement for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed database call of DbUtils. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
