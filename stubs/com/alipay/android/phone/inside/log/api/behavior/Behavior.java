// Stand-in for the Alipay "inside" SDK (not served by any registry): one behaviour record; its parameter is logged.
package com.alipay.android.phone.inside.log.api.behavior;

import android.util.Log;

public final class Behavior {
    private final String text;

    public Behavior(String text) {
        this.text = text;
    }

    public Behavior setParam(String param) {
        Log.i("inside-behavior", text + " " + param);
        return this;
    }
}
