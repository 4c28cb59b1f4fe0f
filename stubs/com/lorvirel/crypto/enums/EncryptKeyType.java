// Stand-in for the crypto kit's EncryptKeyType: where the wrapping key lives.
package com.lorvirel.crypto.enums;

public enum EncryptKeyType {
    KEYSTORE, SE
}
