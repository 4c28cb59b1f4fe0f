// Stand-in for the Alipay "inside" SDK (not served by any registry): the mini-app that runs the SDK.
package com.alipay.android.phone.inside.api.container;

import android.os.Bundle;

public interface ITinyAppInfoProvider {
    Bundle getCurrentTinyAppInfo();
}
