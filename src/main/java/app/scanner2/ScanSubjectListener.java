package app.scanner2;

import com.oplus.scanner.common.base.datas.SubjectInfo;
import com.oplus.scanner.common.base.types.SubjectType;

import java.util.List;

/**
 * Positions and counts arrive as plain ints. Nothing here bounds them, so implementations check
 * them against their own lists.
 */
public interface ScanSubjectListener {

    void onSubjectsLoaded(int requestCount, List<SubjectInfo> results);

    void onProgressUpdate(int progress);

    void onFinish();

    void onLoadStart();

    void onEmptyState();

    void setMultiSelect(boolean enabled);

    void onPageSelected(int position);

    void onCountChanged(int total);

    void setSelectAllState(boolean selected);

    void onItemRemoved(int position);

    void onSubjectTypeChanged(SubjectType type);

    /** Usage statistics of the QR page: a preview frame seen; no tracker records it yet. */
    default void reportFrame() {
    }

    /** Usage statistics of the QR page: codes found in a frame; no tracker records it yet. */
    default void reportQrCount(int count) {
    }

}
