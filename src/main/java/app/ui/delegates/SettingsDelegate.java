/*
 * Puts a new settings SettingsApp into the caller's SparseArray under key 9008 on each call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class SettingsDelegate {

    public void register(SparseArray array) {
        array.put(9008, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.settings.SettingsApp();
    }
}
