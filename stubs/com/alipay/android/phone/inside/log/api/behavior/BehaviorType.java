// Stand-in for the Alipay "inside" SDK (not served by any registry): the kind of a behaviour record.
package com.alipay.android.phone.inside.log.api.behavior;

public enum BehaviorType {
    EVENT
}
