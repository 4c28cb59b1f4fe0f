// Stand-in for the backup SDK's BRPluginHandler (the system backup app's plugin SDK, not served by
// any registry): the host's side of a plugin. A plugin sends it requests as intents (the host
// answers through AbstractPlugin.onReveiveMsg) and reports its progress and errors.
package com.oplus.backup.sdk.component;

import android.content.Intent;
import android.os.Bundle;

public interface BRPluginHandler {
    void sendMsg(Intent intent, boolean isSync);

    void updateProgress(Bundle progress);

    void error(Bundle error);
}
