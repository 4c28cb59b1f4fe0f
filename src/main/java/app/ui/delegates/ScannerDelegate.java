/*
 * Puts a freshly created app.qr.QrApplication into the given SparseArray at key 1002.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class ScannerDelegate {

    public void register(SparseArray array) {
        array.put(1002, createItem());
    }

    public Object createItem() {
        return new app.qr.QrApplication();
    }
}
