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

}
