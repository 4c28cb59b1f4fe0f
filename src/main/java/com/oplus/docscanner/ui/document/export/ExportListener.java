/*
 * Callbacks an export reports through: onStart, onProgress with an int, onSuccess with the
 * produced files, a path string and optional content URIs, or onFailure with an int code. The
 * two-argument onSuccess forwards null URIs.
 */
package com.oplus.docscanner.ui.document.export;

import android.net.Uri;

import java.io.File;
import java.util.List;

public interface ExportListener {
    void onFailure(int code);

    void onSuccess(List<? extends File> files, String path, List<Uri> uris);

    /** A result without content URIs (PDF, Word, PPT files). */
    default void onSuccess(List<? extends File> files, String path) {
        onSuccess(files, path, null);
    }

    void onProgress(int progress);

    void onStart();

    /**
     * Static helper for callers that pass a bitmask of omitted arguments: bit value 4 replaces
     * uris with null, and a non-null last argument throws UnsupportedOperationException.
     */
    final class DefaultImpls {
        public static void onSuccess$default(ExportListener exportListener, List files, String path, List uris, int mask, Object handler) {
            if (handler != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onSuccess");
            }
            if ((mask & 4) != 0) {
                uris = null;
            }
            exportListener.onSuccess(files, path, uris);
        }
    }
}
