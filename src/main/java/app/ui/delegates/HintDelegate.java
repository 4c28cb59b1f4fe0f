package app.ui.delegates;

import android.util.SparseArray;

public final class HintDelegate {

    public void register(SparseArray array) {
        array.put(9014, createItem());
    }

    /**
     * app.core.CoreApplication, not the app.core2 class that NoteDelegate constructs.
     */
    public Object createItem() {
        return new app.core.CoreApplication();
    }
}
