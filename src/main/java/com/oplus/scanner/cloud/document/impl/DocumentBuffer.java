/*
 * Maps a JSON object with buffer and suffix string keys to matching getters and setters, for
 * binding by fastjson.
 */
package com.oplus.scanner.cloud.document.impl;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public final class DocumentBuffer {
    @JSONField(name = "buffer")
    private String buffer;
    @JSONField(name = "suffix")
    private String suffix;

    public final String getBuffer() {
        return this.buffer;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    public final void setBuffer(String buffer) {
        this.buffer = buffer;
    }

    public final void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
