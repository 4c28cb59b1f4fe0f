// Stand-in for the backup SDK's BRPluginService (the system backup app's plugin SDK, not served by
// any registry). The real service is bound by the system backup app, which is not on this machine
// and is not rebuilt: this one offers no binder. A plugin runs without the host through
// com.oplus.backup.sdk.SelfBackupHelper.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BRPluginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
