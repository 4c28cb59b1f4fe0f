package com.oplus.scanner.ui.translate.provider;

/**
 * 扫一扫文件提供器
 *
 */
public final class FileProvider extends androidx.core.content.FileProvider {
    /**
     * Android creates providers through a public no-argument constructor. The shared paths come
     * from the manifest entry's FILE_PROVIDER_PATHS meta-data (xml/translate_photo_paths).
     */
    public FileProvider() {
        super();
    }
}
