package app.ui.delegates;

import android.util.SparseArray;

public final class HintDelegate {

    public void register(SparseArray array) {
        array.put(9014, createItem());
    }

    /**
     * core.CoreApplication, not the core2 class that NoteDelegate constructs.
     */
    public Object createItem() {
        return new core.CoreApplication();
    }
}
