// Stand-in for the crypto kit's RemoteAttestationType: when the server attests the device.
package com.lorvirel.crypto.enums;

public enum RemoteAttestationType {
    NEVER, FIRST_TIME, EVERY_TIME
}
