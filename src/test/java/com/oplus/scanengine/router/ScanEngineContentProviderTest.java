package com.oplus.scanengine.router;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J17: the engine's accessibility provider answers the picture-permission question only to a
 * caller that holds its permission and asks under the app's own authority.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineContentProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void picturePermissionIsAnsweredOnlyToAPermittedCallerUnderTheAppsAuthority() {
        String authority = app.getPackageName() + ".AccessibilityProvider";
        ScanEngineContentProvider provider = Robolectric.setupContentProvider(
                ScanEngineContentProvider.class, "com.oplus.scanengine.sdk;" + authority);

        assertNull("a caller without the permission gets nothing",
                provider.call(authority, "getPicturePermission", null, null));

        shadowOf(app).grantPermissions(authority);
        assertNull("the engine's public authority is not the accessibility one",
                provider.call("com.oplus.scanengine.sdk", "getPicturePermission", null, null));
        assertNull("an unknown method gets nothing", provider.call(authority, "other", null, null));

        Bundle answer = provider.call(authority, "getPicturePermission", null, null);
        assertNotNull(answer);
        // no temp picture has been saved for the helper to recognise
        assertFalse(answer.getBoolean("picture_permission_success", true));
    }
}
