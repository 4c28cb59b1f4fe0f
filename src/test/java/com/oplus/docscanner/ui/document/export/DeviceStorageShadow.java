package com.oplus.docscanner.ui.document.export;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Stand-in for this host's storage, registered for every run in robolectric.properties: on a device
 * the public folders (Documents, Pictures, ...) lie inside the external storage directory, where the
 * document file provider's external-path finds the exported PDFs; Robolectric keeps them in a
 * directory of its own. Everything else is Robolectric's.
 */
@Implements(Environment.class)
public class DeviceStorageShadow extends ShadowEnvironment {

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        setExternalStoragePublicDirectory(getExternalStorageDirectory().toPath());
        return ShadowEnvironment.getExternalStoragePublicDirectory(type);
    }

    @Resetter
    public static void reset() {
        ShadowEnvironment.reset();
    }
}
