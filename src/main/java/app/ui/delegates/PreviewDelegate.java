/*
 * Puts a new preview PreviewApplication into the given SparseArray at key 1001 on every register
 * call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class PreviewDelegate {

    public void register(SparseArray array) {
        array.put(1001, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.preview.PreviewApplication();
    }
}
