// Stand-in for the crypto kit's AuthException: a configuration that can't be trusted or used.
package com.lorvirel.crypto.exception;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
