// Stand-in for the crypto kit's ConfigureEntity: the server's public key and the attestation setting.
package com.lorvirel.crypto.entity;

import com.lorvirel.crypto.enums.RemoteAttestationType;

public final class ConfigureEntity {
    private final String publicKey;
    private final RemoteAttestationType remoteAttestationType;

    private ConfigureEntity(Builder builder) {
        publicKey = builder.publicKey;
        remoteAttestationType = builder.remoteAttestationType;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public RemoteAttestationType getRemoteAttestationType() {
        return remoteAttestationType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String publicKey;
        private RemoteAttestationType remoteAttestationType;

        public Builder setPublicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder setRemoteAttestationType(RemoteAttestationType type) {
            this.remoteAttestationType = type;
            return this;
        }

        public ConfigureEntity build() {
            return new ConfigureEntity(this);
        }
    }
}
