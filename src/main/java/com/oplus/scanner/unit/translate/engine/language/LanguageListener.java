package com.oplus.scanner.unit.translate.engine.language;

/**
 * 语言变化监听器
 */
public interface LanguageListener {

    /**
     * 监听语言变更
     *
     */
    void onLanguageChanged();

    /**
     * 监听语言重置
     *
     */
    void onLanguageReset();
}
