// Stand-in for the crypto kit's SeException: a failure of the secure element.
package com.lorvirel.crypto.exception;

public class SeException extends Exception {
    public SeException(String message) {
        super(message);
    }
}
