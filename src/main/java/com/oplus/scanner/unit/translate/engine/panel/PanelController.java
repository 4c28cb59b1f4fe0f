/*
 * Contract for a global floating panel: content with state, loading and error views, source and
 * target translation text, a language pair and two player toggles. PanelDefaults provides call
 * helpers for default arguments, where bits of a mask mark which parameters were left out.
 */
package com.oplus.scanner.unit.translate.engine.panel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oplus.scanner.unit.translate.engine.language.Language;

/**
 * 全局悬浮面板的控制器
 *
 */
public interface PanelController {

    /**
     * 显示内容和状态
     *
     */
    void show(
            @NonNull String content,
            int state,
            @Nullable
                    Integer subState
    );

    /**
     * 隐藏悬浮面板
     *
     */
    void dismissPanel(boolean release);

    void setOnPanelCallback(@Nullable PanelListener callback);

    void showLoadingView();

    void hideLoadingView();

    void showErrorState();

    void updateTranslationText(
            @NonNull String source,
            @NonNull String target,
            boolean sourcePlayerEnable,
            boolean targetPlayerEnable
    );

    void updateLanguage(@NonNull Language fromLanguage, @NonNull Language toLanguage, boolean swapped);

    void toggleSourcePlayer(boolean isPlaying);

    void toggleTargetPlayer(boolean isPlaying);

    /**
     * 带默认参数的调用辅助
     *
     */
    final class PanelDefaults {

        /**
         * Bit 0b100 of $mask marks subState as omitted and sets it to null; for example, mask 4
         * turns show(c, 2, 5) into show(c, 2, null).
         */
        public static void show(
                PanelController instance,
                @NonNull String content,
                int state,
                @Nullable
                        Integer subState,
                int $mask,
                @Nullable Object $handler
        ) {
            // A non-null handler signals a super call, which both helpers reject with
            // UnsupportedOperationException.
            if ($handler != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: show");
            }
            if (($mask & 0b100) != 0) {
                subState = null;
            }
            instance.show(content, state, subState);
        }

        public static void dismissPanel(
                PanelController instance,
                boolean release,
                int $mask,
                @Nullable Object $handler
        ) {
            if ($handler != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported in this target, function: dismissPanel");
            }
            // Bit 0b1 marks release as omitted, making it true; mask 0 keeps the caller's value.
            if (($mask & 0b1) != 0) {
                release = true;
            }
            instance.dismissPanel(release);
        }
    }
}
