package app.ui.delegates;

import android.util.SparseArray;

public final class NoteDelegate {

    public void register(SparseArray array) {
        array.put(100, createItem());
    }

    /**
     * core2.CoreApplication, not the core.CoreApplication that HintDelegate creates.
     */
    public Object createItem() {
        return new core2.CoreApplication();
    }
}
