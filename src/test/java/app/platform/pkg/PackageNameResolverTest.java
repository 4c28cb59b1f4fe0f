package app.platform.pkg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class PackageNameResolverTest {
    @Test
    public void theVendorOsLayerNamesTheNewerPlatformPackage() {
        assertEquals("com.heytap.appplatform", PackageNameResolver.getPackageName());
        ShadowSystemProperties.override("ro.build.version.oplusrom.code", "22");
        assertEquals("com.oplus.appplatform", PackageNameResolver.getPackageName());
    }
}
