package com.oplus.scanner.ui.document.provider;

import androidx.core.content.FileProvider;

public final class DocFileProvider extends FileProvider {
    /**
     * The system creates providers through a public no-argument constructor, so keep one.
     * The shared document paths come from the provider's FILE_PROVIDER_PATHS meta-data
     * (res/xml/docedit_file_paths.xml).
     */
    public DocFileProvider() {
        super();
    }
}
