/*
 * Base for requests whose raw bytes become an HTTP body; getBody is kept out of fastjson
 * serialization.
 */
package com.oplus.scanner.screentrans.net;

import com.alibaba.fastjson.annotation.JSONField;

public abstract class BaseRequest {

    private byte[] mBody;

    @JSONField(serialize = false)
    public abstract byte[] getBody();

}
