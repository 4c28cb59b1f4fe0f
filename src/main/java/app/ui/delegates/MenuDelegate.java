/*
 * Each register call builds a new app.application.MainApplication through createItem and stores it
 * in the caller's SparseArray at key 9005.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class MenuDelegate {

    public void register(SparseArray array) {
        array.put(9005, createItem());
    }

    /**
     * app.application.MainApplication, a different class from FilterDelegate's app.MainApplication.
     */
    public Object createItem() {
        return new app.application.MainApplication();
    }
}
