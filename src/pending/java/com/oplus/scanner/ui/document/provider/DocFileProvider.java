package com.oplus.scanner.ui.document.provider;

import androidx.core.content.FileProvider;

import res.FileProviderPaths;

public final class DocFileProvider extends FileProvider {
    /**
     * The system creates providers through a public no-argument constructor, so keep one.
     */
    public DocFileProvider() {
        // XML resource describing the shared document paths
        super(FileProviderPaths.docPaths);
    }
}
