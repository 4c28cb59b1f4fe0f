/*
 * Puts a fresh app.documentscanner.DocumentApplication into the caller's SparseArray under key
 * 1007.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class ViewerDelegate {

    public void register(SparseArray array) {
        array.put(1007, createItem());
    }

    public Object createItem() {
        return new app.documentscanner.DocumentApplication();
    }
}
