/*
 * Puts a newly built app.MainApplication into the given SparseArray under key 9001.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class FilterDelegate {

    public void register(SparseArray array) {
        array.put(9001, createItem());
    }

    public Object createItem() {
        return new app.MainApplication();
    }
}
