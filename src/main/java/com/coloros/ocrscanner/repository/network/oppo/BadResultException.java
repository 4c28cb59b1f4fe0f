/*
 * Checked exception for a data error in a server reply, built with no details, with a message, or
 * with a message and its cause.
 */
package com.coloros.ocrscanner.repository.network.oppo;

/**
 * 服务端返回的数据错误异常
 */
public class BadResultException extends Exception {

    public BadResultException() {
        super();
    }

    public BadResultException(String message) {
        super(message);
    }

    public BadResultException(String message, Throwable cause) {
        super(message, cause);
    }
}
