package app.ui.delegates;

import android.util.SparseArray;

public final class TipDelegate {

    public void register(SparseArray array) {
        array.put(9010, createItem());
    }

    /**
     * app.main2.ScannerApplication, a different class from ObjectDelegate's com.oplus.scanner.ui.object one.
     */
    public Object createItem() {
        return new app.main2.ScannerApplication();
    }
}
