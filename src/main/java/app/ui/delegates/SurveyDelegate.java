/*
 * Puts a freshly created survey SurveyApplication into the given SparseArray at key 9007 on each
 * call.
 */
package app.ui.delegates;

import android.util.SparseArray;

public final class SurveyDelegate {

    public void register(SparseArray array) {
        array.put(9007, createItem());
    }

    public Object createItem() {
        return new com.oplus.scanner.cloud.survey.SurveyApplication();
    }
}
