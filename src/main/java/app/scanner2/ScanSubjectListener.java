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

    /** Usage statistics of the object pages: where the scan came from (0 photo, 1 picked image, 2 preview sign); no tracker records it yet. */
    default void setScanSource(int source) {
    }

    /** Usage statistics of the capture page: a new capture starts counting; no tracker records it yet. */
    default void reset() {
    }

    /** Usage statistics of the capture page: codes found in the picture; no tracker records it yet. */
    default void addQrCount(int count) {
    }

    /** Usage statistics of the capture page: header shown or hidden; no tracker records it yet. */
    default void reportHeaderVisible(boolean visible) {
    }

    /** Usage statistics of the capture page: the page opened; no tracker records it yet. */
    default void reportOpenResultPage() {
    }

    /** Usage statistics of the capture page: a subject tapped; no tracker records it yet. */
    default void reportSubjectClick(SubjectType type) {
    }


    /** Usage statistics of the result panel: the capture state (4 a subject thumbnail chosen); no tracker records it yet. */
    default void setState(int state) {
    }


    /** The super-text icon tapped (1 on, 2 off): the name the super-text page calls onProgressUpdate by. */
    default void setExtractionState(int type) {
        onProgressUpdate(type);
    }

    /** Usage statistics of the text page: a preview frame went to the text tracker; no tracker records it yet. */
    default void onFrameReceived() {
    }

    /** Usage statistics of the text page: the extraction icon shown (text tracked) or hidden; no tracker records it yet. */
    default void setSuperTextOpened(boolean opened) {
    }
}
