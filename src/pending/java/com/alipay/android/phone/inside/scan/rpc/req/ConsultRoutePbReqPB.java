/*
 * Wire protobuf message for a route consult request: a pai type string at tag 1 plus three string
 * maps, decodeData, productContext and extData, at tags 2 to 4. The copy constructor and
 * fillTagValue both set fields, the latter one tag at a time. equals and hashCode cover all four
 * fields.
 */
package com.alipay.android.phone.inside.scan.rpc.req;

import static com.squareup.wire.Message.Datatype.STRING;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ConsultRoutePbReqPB extends Message {

    public static final String DEFAULT_PAITYPE = "";
    public static final int TAG_DECODEDATA = 2;
    public static final int TAG_EXTDATA = 4;
    public static final int TAG_PAITYPE = 1;
    public static final int TAG_PRODUCTCONTEXT = 3;

    @ProtoField(tag = TAG_DECODEDATA)
    public MapStringString decodeData;

    @ProtoField(tag = TAG_EXTDATA)
    public MapStringString extData;

    @ProtoField(tag = TAG_PRODUCTCONTEXT)
    public MapStringString productContext;

    @ProtoField(tag = TAG_PAITYPE, type = STRING)
    public String paiType;

    public ConsultRoutePbReqPB() {
    }

    /**
     * Shallow copy: the three map fields point to the same MapStringString objects as the source,
     * so a change made through one message shows in the other. A null source leaves every field
     * null.
     */
    public ConsultRoutePbReqPB(ConsultRoutePbReqPB consultRoutePbReqPB) {
        super(consultRoutePbReqPB);
        if (consultRoutePbReqPB == null) {
            return;
        }
        paiType = consultRoutePbReqPB.paiType;
        decodeData = consultRoutePbReqPB.decodeData;
        productContext = consultRoutePbReqPB.productContext;
        extData = consultRoutePbReqPB.extData;
    }

    /**
     * Sets the field for tag i and returns this, so calls can be chained; an unknown tag changes
     * nothing. The object must match the field's type or the cast throws ClassCastException.
     */
    public ConsultRoutePbReqPB fillTagValue(int i, Object object) {
        switch (i) {
            case TAG_PAITYPE:
                paiType = (String) object;
                break;
            case TAG_DECODEDATA:
                decodeData = (MapStringString) object;
                break;
            case TAG_PRODUCTCONTEXT:
                productContext = (MapStringString) object;
                break;
            case TAG_EXTDATA:
                extData = (MapStringString) object;
                break;
        }
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConsultRoutePbReqPB)) {
            return false;
        }
        ConsultRoutePbReqPB message = (ConsultRoutePbReqPB) obj;
        return equals(this.paiType, message.paiType) && equals(this.decodeData, message.decodeData) && equals(this.productContext, message.productContext) && equals(this.extData, message.extData);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where zero means not yet computed. A
        // message whose fields are all null hashes to 0 and is therefore recomputed on each call.
        int i = hashCode;
        if (i != 0) {
            return i;
        }
        int hashCode2 = (this.paiType != null ? this.paiType.hashCode() : 0) * 37;
        int hashCode3 = (hashCode2 + (this.decodeData != null ? this.decodeData.hashCode() : 0)) * 37;
        int hashCode4 = (hashCode3 + (this.productContext != null ? this.productContext.hashCode() : 0)) * 37;
        i = hashCode4 + (this.extData != null ? this.extData.hashCode() : 0);
        this.hashCode = i;
        return i;
    }
}
