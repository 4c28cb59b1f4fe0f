package com.coloros.ocrscanner.repository.local.album;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;

/** The album picker's folder names; allDirName stands for every folder at once. */
public final class AlbumHelper {
    private static volatile AlbumHelper sInstance;

    public final String allDirName;

    private AlbumHelper(String allDirName) {
        this.allDirName = allDirName;
    }

    public static AlbumHelper getInstance() {
        if (sInstance == null) {
            synchronized (AlbumHelper.class) {
                if (sInstance == null) {
                    sInstance = new AlbumHelper(
                            ApplicationHolder.getApplication().getString(R.string.old_album_all));
                }
            }
        }
        return sInstance;
    }
}
