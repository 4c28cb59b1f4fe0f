/*
 * Base for network request objects: each subclass supplies its raw body bytes through getBody, and
 * the JSONField annotation keeps fastjson from writing that body into serialized JSON.
 */
package com.coloros.ocrscanner.repository.net.entity;

import com.alibaba.fastjson.annotation.JSONField;

public abstract class BaseRequest {
    private byte[] mBody;

    /**
     * getBody
     *
     * @return body
     */
    @JSONField(serialize = false)
    public abstract byte[] getBody();
}
