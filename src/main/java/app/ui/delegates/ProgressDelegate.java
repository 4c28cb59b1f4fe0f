/*
 * Puts a newly built app.main.CarApplication into the caller's SparseArray under key 9011.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class ProgressDelegate {

    public void register(SparseArray array) {
        array.put(9011, createItem());
    }

    public Object createItem() {
        return new app.main.CarApplication();
    }
}
