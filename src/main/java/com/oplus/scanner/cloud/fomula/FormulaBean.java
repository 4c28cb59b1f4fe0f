/*
 * Maps a JSON object with an integer code, a nested data object and a req_id string onto a mutable
 * bean that fastjson fills. The nested FormulaData carries three strings: iv, msg and text. Both
 * classes carry @Keep so the shrinker does not remove or rename the members that fastjson reaches
 * by reflection.
 */
package com.oplus.scanner.cloud.fomula;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public final class FormulaBean {

    /**
     * Nothing sets a default, so a document without a code key leaves this at 0, the same value an
     * explicit 0 would give.
     */
    @JSONField(name = "code")
    private int code;

    @JSONField(name = "data")
    private FormulaData formulaData;

    /**
     * The JSON key req_id binds to the field id, so renaming the field does not change which key
     * is read.
     */
    @JSONField(name = "req_id")
    private String id;

    @Keep
    public static final class FormulaData {
        @JSONField(name = "iv")
        private String iv;

        @JSONField(name = "msg")
        private String message;

        @JSONField(name = "text")
        private String text;

        public final String getIv() {
            return iv;
        }

        public final String getMessage() {
            return message;
        }

        public final String getText() {
            return text;
        }

        public final void setIv(String iv) {
            this.iv = iv;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setText(String text) {
            this.text = text;
        }
    }


    public final int getCode() {
        return code;
    }

    public final FormulaData getFormulaData() {
        return formulaData;
    }

    public final String getId() {
        return id;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setFormulaData(FormulaData formulaData) {
        this.formulaData = formulaData;
    }

    public final void setId(String id) {
        this.id = id;
    }
}
