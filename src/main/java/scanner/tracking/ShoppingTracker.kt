/*
 * Receives ScanUiListener callbacks on toggles, titles, names, indexes, selections, tags, filters,
 * modes, types and paths, and discards each one. Every body is empty and nothing is stored.
 */
package scanner.tracking

import app.scanner2.ScanUiListener
import com.oplus.scanner.common.base.types.SubjectType

class ShoppingTracker : ScanUiListener {
    override fun onToggle(enabled: Boolean) {

    }

    override fun onTitleChanged(mallProductRequestId: String) {

    }

    override fun onNameChanged(dragDirection: String) {

    }

    override fun onIndexChanged(value: Int) {

    }

    /**
     * The list is neither read nor kept, so an empty list or a later change to it has no effect.
     */
    override fun onSelectionChanged(cloudSideTag: List<String>) {

    }

    override fun onReset() {

    }

    override fun onRefresh() {

    }

    override fun onTagChanged(mallType: String) {

    }

    override fun onFilterChanged(sourceFrom: String, enabled: Boolean, to: Int) {

    }

    override fun onPairChanged(objectLabel: String, objectType: String) {

    }

    override fun onMessageShown(message: String) {

    }

    override fun onModeChanged(enabled: Boolean, value: Int, to: Int) {
    }

    override fun onTypeChanged(subjectType: SubjectType) {

    }

    /**
     * Both nullable arguments are accepted and ignored, so callers may pass null freely.
     */
    override fun onPathChanged(path: String?, corner: String?) {

    }
}
