/*
 * Puts a new malltarget.DocumentTarget into the caller's SparseArray at key 9003 on each call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class DocumentDelegate {

    public void register(SparseArray array) {
        array.put(9003, createItem());
    }

    public Object createItem() {
        return new malltarget.DocumentTarget();
    }
}
