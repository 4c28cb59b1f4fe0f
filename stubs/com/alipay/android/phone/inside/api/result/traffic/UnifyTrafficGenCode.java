// Stand-in for the Alipay "inside" SDK (not served by any registry): the result codes of one action.
package com.alipay.android.phone.inside.api.result.traffic;

public enum UnifyTrafficGenCode {
    SUCCESS, FAILED, PARAMS_ILLEGAL
}
