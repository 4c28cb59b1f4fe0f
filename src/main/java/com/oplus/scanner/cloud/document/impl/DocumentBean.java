/*
 * Maps a JSON document response through fastjson's JSONField names. The top-level code, message
 * and req_id sit beside a data object. That object holds its own message and requestId and a
 * nested data object, which carries the iv and text strings. @Keep keeps these classes and their
 * members from being stripped or renamed by code shrinking.
 */
package com.oplus.scanner.cloud.document.impl;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public final class DocumentBean {
    @JSONField(name = "code")
    private int code;
    @JSONField(name = "data")
    private DocumentData documentData;
    /**
     * Has no JSONField annotation, so fastjson binds it under its property name, fileString.
     */
    private String fileString;
    /**
     * The JSON key req_id is stored in this field and exposed through getId and setId.
     */
    @JSONField(name = "req_id")
    private String id;
    @JSONField(name = "message")
    private String message;

    @Keep
    public static final class Document {
        @JSONField(name = "iv")
        private String iv;
        @JSONField(name = "text")
        private String text;

        public final String getIv() {
            return this.iv;
        }

        public final String getText() {
            return this.text;
        }

        public final void setIv(String iv) {
            this.iv = iv;
        }

        public final void setText(String text) {
            this.text = text;
        }
    }

    @Keep
    public static final class DocumentData {
        @JSONField(name = "data")
        private Document document;
        @JSONField(name = "message")
        private String message;
        @JSONField(name = "requestId")
        private String requestId;

        public final Document getDocument() {
            return this.document;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getRequestId() {
            return this.requestId;
        }

        public final void setDocument(Document document) {
            this.document = document;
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

    public final DocumentData getDocumentData() {
        return this.documentData;
    }

    public final String getFileString() {
        return this.fileString;
    }

    public final String getId() {
        return this.id;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setDocumentData(DocumentData documentData) {
        this.documentData = documentData;
    }

    public final void setFileString(String fileString) {
        this.fileString = fileString;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
