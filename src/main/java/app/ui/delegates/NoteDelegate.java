package app.ui.delegates;

import android.util.SparseArray;

public final class NoteDelegate {

    public void register(SparseArray array) {
        array.put(100, createItem());
    }

    /**
     * app.core2.CoreApplication, not the app.core.CoreApplication that HintDelegate creates.
     */
    public Object createItem() {
        return new app.core2.CoreApplication();
    }
}
