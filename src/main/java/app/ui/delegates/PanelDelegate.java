/*
 * Puts a freshly created panel PanelApplication into the caller's SparseArray under key 9009.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class PanelDelegate {

    public void register(SparseArray array) {
        array.put(9009, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.ui.panel.PanelApplication();
    }
}
