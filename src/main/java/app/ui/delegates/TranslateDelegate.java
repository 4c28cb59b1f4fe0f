/*
 * Puts a newly built translate TranslateApp into the given SparseArray at key 9004 on every
 * register call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class TranslateDelegate {

    public void register(SparseArray array) {
        array.put(9004, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.translate.TranslateApp();
    }
}
