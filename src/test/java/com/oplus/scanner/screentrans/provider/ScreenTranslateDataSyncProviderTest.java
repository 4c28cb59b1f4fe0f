package com.oplus.scanner.screentrans.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Process;

import com.oplus.scanner.common.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTranslateDataSyncProviderTest {

    private static final String AUTHORITY = "com.oplus.ocrscanner.translationservice";
    private static final String ARG = "/screen_translate/data_sync";

    private ScreenTranslateDataSyncProvider provider;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putPreference(context, "pref_screen_translate_from_language", "en");
        PreferenceUtils.putPreference(context, "pref_screen_translate_to_language", "zh");
        provider = Robolectric.setupContentProvider(ScreenTranslateDataSyncProvider.class, AUTHORITY);
    }

    /** Makes a package known to the device under this process's uid, as a caller of the provider. */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = Process.myUid();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private Bundle callAs(String callingPackage, String method, String arg) throws Exception {
        Method set = ContentProvider.class.getDeclaredMethod("setCallingAttributionSource", AttributionSource.class);
        set.setAccessible(true);
        set.invoke(provider, callingPackage == null ? null
                : new AttributionSource.Builder(Process.myUid()).setPackageName(callingPackage).build());
        return provider.call(AUTHORITY, method, arg, null);
    }

    @Test
    public void theAppItselfGetsTheScreenTranslationLanguages() throws Exception {
        Bundle bundle = callAs("com.coloros.ocrscanner", "get_language_code", ARG);
        assertEquals("en", bundle.getString("from_code"));
        assertEquals("zh", bundle.getString("to_code"));
    }

    @Test
    public void unknownOrUnsignedCallersAndOtherRequestsGetNothing() throws Exception {
        assertNull(callAs(null, "get_language_code", ARG));
        install("com.example.other");
        assertNull(callAs("com.example.other", "get_language_code", ARG));
        // the translate app is only let in with its signing certificate
        install("com.coloros.translate");
        assertNull(callAs("com.coloros.translate", "get_language_code", ARG));
        assertNull(callAs("com.coloros.ocrscanner", "delete_all", ARG));
        assertNull(callAs("com.coloros.ocrscanner", "get_language_code", "/other/path"));
    }
}
