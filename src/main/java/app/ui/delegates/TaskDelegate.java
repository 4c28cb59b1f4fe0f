/*
 * Puts a new app.application2.TaskTarget into the caller's SparseArray under key 9002.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class TaskDelegate {

    public void register(SparseArray array) {
        array.put(9002, createItem());
    }

    public Object createItem() {
        return new app.application2.TaskTarget();
    }
}
