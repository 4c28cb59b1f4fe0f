package app.scanner2;

import com.oplus.scanner.common.base.types.SubjectType;

import java.util.List;

/**
 * Each callback carries only the new value, never the previous one.
 */
public interface ScanUiListener {

    void onFilterChanged(String filterCode, boolean isSelected, int index);

    void onTitleChanged(String title);

    void onSelectionChanged(List<String> selectedIds);

    void onPathChanged(String path, String corner);

    void onNameChanged(String text);

    void onRefresh();

    void onTypeChanged(SubjectType type);

    void onPairChanged(String key, String value);

    /**
     * modeType and sourceIndex are both ints, so swapping them still compiles.
     */
    void onModeChanged(boolean isEnabled, int modeType, int sourceIndex);

    void onTagChanged(String tagName);

    void onIndexChanged(int targetIndex);

    void onToggle(boolean isOpen);

    void onMessageShown(String message);

    void onReset();

    /** Usage statistics of the result panel: how it was entered (0 photo, 1 picked image, 2 preview sign); no tracker records it yet. */
    default void setEnterSource(int source) {
    }

    /** Usage statistics of the result panel: whether product offers came back; no tracker records it yet. */
    default void setHasMallResult(boolean hasMallResult) {
    }

    /** Usage statistics of the result panel: a search answer (success, code, 0 search items / 1 answer / -1 error), the event onModeChanged records. */
    default void report(boolean success, int code, int source) {
        onModeChanged(success, code, source);
    }


    /** Usage statistics of the result panel: the chosen subject's type; no tracker records it yet. */
    default void setSubjectType(SubjectType type) {
    }

    /** Usage statistics of the result panel: its state (4 a subject thumbnail chosen); no tracker records it yet. */
    default void setPanelState(int state) {
    }

}
