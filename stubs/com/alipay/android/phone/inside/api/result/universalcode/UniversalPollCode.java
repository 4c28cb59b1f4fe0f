// Stand-in for the Alipay "inside" SDK (not served by any registry): the answer of a payment-code poll.
// parse() maps the poll service's numeric result code to its constant, or null for a code that
// isn't one of them.
package com.alipay.android.phone.inside.api.result.universalcode;

public enum UniversalPollCode {
    NEED_RE_GEN(1);

    private final int value;

    UniversalPollCode(int value) {
        this.value = value;
    }

    public static UniversalPollCode parse(int value) {
        for (UniversalPollCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
