// Stand-in for the vendor service-kit SDK's API description: a client of a device service, its
// options, and the builder that makes the client (the device services are not rebuilt).
package com.oplus.ocs.base.common.api;

import android.content.Context;
import android.os.Looper;
import com.oplus.ocs.base.internal.ClientSettings;

public class Api {
    public interface Client {}

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {}
    }

    public abstract static class AbstractClientBuilder<T extends Client, O> {
        public abstract T buildClient(Context context, Looper looper, ClientSettings settings, O options);
    }
}
