/*
 * Puts a new supertext SuperTextApp into the caller's SparseArray under key 1006 on every register
 * call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class SuperTextDelegate {

    public void register(SparseArray array) {
        array.put(1006, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.text.supertext.SuperTextApp();
    }
}
