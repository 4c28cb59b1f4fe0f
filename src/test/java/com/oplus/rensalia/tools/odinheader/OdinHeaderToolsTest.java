package com.oplus.rensalia.tools.odinheader;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OdinHeaderToolsTest {

    @Test
    public void theBuiltHeadersComeBackToTheCaller() {
        Application app = RuntimeEnvironment.getApplication();

        Map<String, String> headers = OdinHeaderTools.INSTANCE.buildHeaders(
                app, "3001", "162", app.getPackageName(), true, null);

        assertEquals(app.getPackageName(), headers.get("callingPkg"));
        assertEquals("3001", headers.get("rensaliaVersion"));
        assertEquals("162", headers.get("rensaliaPlgVersion"));
        assertEquals("1", headers.get("specialModel"));
    }
}
