package com.oplus.scanner.ui.translate.provider;

import com.oplus.scanner.ui.translate.TranslateStringId;

/**
 * 扫一扫文件提供器
 *
 */
public final class FileProvider extends androidx.core.content.FileProvider {
    /**
     * Android creates providers through a public no-argument constructor.
     */
    public FileProvider() {
        super(TranslateStringId.ID);
    }
}
