/*
 * Puts a new object.ScannerApplication into the given SparseArray at key 1003 on every register
 * call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class ObjectDelegate {

    public void register(SparseArray array) {
        array.put(1003, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.object.ScannerApplication();
    }
}
