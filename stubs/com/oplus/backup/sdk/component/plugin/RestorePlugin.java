// Stand-in for the backup SDK's RestorePlugin (the system backup app's plugin SDK, not served by
// any registry): a plugin that reads the app's data back.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class RestorePlugin extends AbstractPlugin {
    public abstract void onRestore(Bundle bundle);
}
