// Stand-in for the vendor service-kit SDK's base client of a device service, bound on a looper
// under the name it reports (the device services are not rebuilt).
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;

public abstract class BaseClient<T> implements Api.Client {
    public BaseClient(Context context, Looper looper) {}

    public abstract String getClientName();
}
