// Stand-in for the vendor camera-unit SDK's connection result (the device's camera-unit service is
// not rebuilt): the error code and message of a failed connection to that service.
package com.oplus.ocs.base.common;

public class ConnectionResult {
    /** The service that the client connects to is not on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
