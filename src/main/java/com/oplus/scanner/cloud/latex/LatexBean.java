/*
 * Binds a JSON object with code, data and req_id keys, plus a top-level text property, to a
 * mutable bean through fastjson. LatexData holds the nested msg, text and iv strings. The key
 * names and nesting match FormulaBean's, so both classes read the same shape of document.
 */
package com.oplus.scanner.cloud.latex;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public final class LatexBean {
    /**
     * 识别结果
     */
    private String text;

    /**
     * 错误码
     */
    @JSONField(name = "code")
    private int code;

    @JSONField(name = "data")
    private LatexData latexData;

    /**
     * req_id binds to id; a missing key leaves it null.
     */
    @JSONField(name = "req_id")
    private String id;

    @Keep
    public static final class LatexData {

        @JSONField(name = "msg")
        private String message;

        @JSONField(name = "text")
        private String text;

        @JSONField(name = "iv")
        private String iv;

        public final String getText() {
            return text;
        }

        public final String getMessage() {
            return message;
        }

        public final String getIv() {
            return iv;
        }

        /**
         * Writes only the nested text, never the outer bean's text of the same name.
         */
        public final void setText(String s) {
            text = s;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setIv(String iv) {
            this.iv = iv;
        }
    }

    public final int getCode() {
        return code;
    }

    public final String getId() {
        return id;
    }

    public final LatexData getLatexData() {
        return latexData;
    }

    public final String getText() {
        return text;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLatexData(LatexData latexData) {
        this.latexData = latexData;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
