// Stand-in for the Alipay "inside" SDK (not served by any registry): the result codes of one action.
package com.alipay.android.phone.inside.api.result.iotads;

public enum IotAdsQueryMemberCode {
    UNKNOWN, IS_MEMBER, NOT_MEMBER
}
