/*
 * Binds a JSON reply with code, message, trace and a data object to fastjson beans. CpsData
 * carries an object_labels string list and an html_text string. As in MallBean, @Keep on the outer
 * and nested class keeps the reflected members from being removed or renamed.
 */
package com.oplus.scanner.cloud.mall.impl;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public final class MallCpsBean {

    @JSONField(name = "code")
    private int code;

    @JSONField(name = "data")
    private CpsData data;

    @JSONField(name = "message")
    private String message;

    /**
     * Binds the key trace, which differs from the serverTraceId key used by MallBean in the same
     * package.
     */
    @JSONField(name = "trace")
    private String trace;

    public final int getCode() {
        return code;
    }

    public final CpsData getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final String getTrace() {
        return trace;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setData(CpsData data) {
        this.data = data;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setTrace(String trace) {
        this.trace = trace;
    }

    @Keep
    public static final class CpsData {

        /**
         * Binds to a list of strings; an absent key leaves it null, not empty.
         */
        @JSONField(name = "object_labels")
        private List<String> objectLabels;
        /**
         * The html_text key binds to htmlResult, so the getter and setter are named after the
         * field rather than the JSON key.
         */
        @JSONField(name = "html_text")
        private String htmlResult;

        public final String getHtmlResult() {
            return htmlResult;
        }

        public final List<String> getObjectLabels() {
            return objectLabels;
        }

        public final void setHtmlResult(String htmlResult) {
            this.htmlResult = htmlResult;
        }

        public final void setObjectLabels(List<String> objectLabels) {
            this.objectLabels = objectLabels;
        }
    }
}
