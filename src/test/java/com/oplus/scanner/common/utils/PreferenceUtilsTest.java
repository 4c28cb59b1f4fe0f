package com.oplus.scanner.common.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void storedValuesComeBackByTheirDefaultsType() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putPreference(context, "count", 3);
        PreferenceUtils.putPreference(context, "agreed", true);
        PreferenceUtils.putPreference(context, "name", "scan");

        assertEquals(3, (int) PreferenceUtils.getPreference(context, "count", 0));
        assertEquals(true, PreferenceUtils.getPreference(context, "agreed", false));
        assertEquals("scan", PreferenceUtils.getPreference(context, "name", ""));
        assertEquals(7L, (long) PreferenceUtils.getPreference(context, "missing", 7L));
        // the same file PreferenceManager uses for the default preferences
        assertEquals(3, context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE).getInt("count", 0));
    }
}
