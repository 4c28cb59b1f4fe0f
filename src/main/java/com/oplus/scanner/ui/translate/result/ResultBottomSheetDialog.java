/*
 * Bottom sheet holding the translation result, which removes itself when the system recreates it.
 */
package com.oplus.scanner.ui.translate.result;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;

/**
 * 翻译结果页面的底部弹窗
 *
 */
public final class ResultBottomSheetDialog extends COUIBottomSheetDialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // A null bundle means a fresh creation, so only that path keeps the dialog shown.
        if (savedInstance != null) {
            // 从保存的状态恢复时直接关闭弹窗
            dismiss();
        }
    }
}
