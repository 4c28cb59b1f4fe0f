/*
 * Puts a newly built app.lifecycle3.AppApplication into the given SparseArray at key 1009.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class StatusDelegate {

    public void register(SparseArray array) {
        array.put(1009, createItem());
    }

    public Object createItem() {
        return new app.lifecycle3.AppApplication();
    }
}
