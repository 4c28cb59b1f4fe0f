/*
 * Maps a JSON public-key response through fastjson's JSONField names. The top level holds code,
 * req_id and a data object. That object is read into KeyData, which has its own code and message,
 * a requestId, and a data value taken as a plain string. Because both levels have a code field, a
 * caller reading the result must say which one it checks.
 */
package com.oplus.scanner.cloud.document.impl;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public final class DocumentPublicKeyBean {
    @JSONField(name = "code")
    private int code;
    /**
     * The JSON key req_id is stored here and read through getId.
     */
    @JSONField(name = "req_id")
    private String id;
    @JSONField(name = "data")
    private KeyData keyData;

    @Keep
    public static final class KeyData {
        @JSONField(name = "code")
        private int code;
        /**
         * Unlike the top-level data key, this one is bound as a string rather than a nested
         * object.
         */
        @JSONField(name = "data")
        private String data;
        @JSONField(name = "message")
        private String message;
        @JSONField(name = "requestId")
        private String requestId;

        public final int getCode() {
            return this.code;
        }

        public final String getData() {
            return this.data;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getRequestId() {
            return this.requestId;
        }

        public final void setCode(int code) {
            this.code = code;
        }

        public final void setData(String data) {
            this.data = data;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setRequestId(String requestId) {
            this.requestId = requestId;
        }
    }

    public final int getCode() {
        return this.code;
    }

    public final String getId() {
        return this.id;
    }

    public final KeyData getKeyData() {
        return this.keyData;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setKeyData(KeyData keyData) {
        this.keyData = keyData;
    }
}
