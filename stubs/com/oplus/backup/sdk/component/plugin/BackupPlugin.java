// Stand-in for the backup SDK's BackupPlugin (the system backup app's plugin SDK, not served by
// any registry): a plugin that writes the app's data out.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends AbstractPlugin {
    public abstract void onBackup(Bundle bundle);
}
