/*
 * Receives ScanSubjectListener callbacks on loading, paging, progress, removal, selection, count
 * and subject-type changes, and ignores each one, because every body is empty and no state is
 * kept.
 */
package scanner.tracking

import app.scanner2.ScanSubjectListener
import com.oplus.scanner.common.base.datas.SubjectInfo
import com.oplus.scanner.common.base.types.SubjectType

class ScannerSubjectListener: ScanSubjectListener {
    /**
     * The list is neither read nor stored, so the caller may change it afterwards, and size is not
     * checked against its length.
     */
    override fun onSubjectsLoaded(size: Int, subjectInfoList: MutableList<SubjectInfo>) {

    }

    override fun onPageSelected(pos: Int) {

    }

    override fun onProgressUpdate(pos: Int) {

    }

    override fun onFinish() {

    }

    override fun onLoadStart() {

    }

    override fun onEmptyState() {

    }

    override fun onItemRemoved(removedPos: Int) {
    }

    override fun setMultiSelect(multiSelect: Boolean) {

    }

    override fun setSelectAllState(isSelectedAll: Boolean) {

    }

    override fun onCountChanged(count: Int) {


    }

    override fun onSubjectTypeChanged(subjectType: SubjectType) {

    }
}
