/*
 * Puts a new camera_unit PreviewApplication into the given SparseArray at key 1008 on every
 * register call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class BrimeTraDelegate {

    public void register(SparseArray array) {
        array.put(1008, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.preview.camera_unit.PreviewApplication();
    }
}
