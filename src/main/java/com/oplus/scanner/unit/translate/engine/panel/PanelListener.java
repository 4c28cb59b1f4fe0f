package com.oplus.scanner.unit.translate.engine.panel;

/**
 * 悬浮窗创建完成的监听器
 *
 */
public interface PanelListener {

    /**
     * 通知悬浮面板已可使用
     *
     */
    void onPanelReady();

    /**
     * 通知悬浮面板已关闭
     *
     */
    default void onPanelDismiss() {
    }
}
