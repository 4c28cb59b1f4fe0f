package com.oplus.ointent.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.oplus.ointent.api.base.IntentOptions;
import com.oplus.ointent.api.config.IntentType;
import com.oplus.ointent.api.config.OIntent;
import com.oplus.ointent.api.config.TextIntent;
import com.oplus.ointent.detect.scene.IntentScene;
import com.oplus.ointent.regex.unit.UnitIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OIntentApiTest {

    private static Map<IntentType, String> byType(List<OIntent> intents) {
        Map<IntentType, String> map = new HashMap<>();
        if (intents != null) {
            for (OIntent intent : intents) {
                map.put(intent.getIntentType(), ((TextIntent) intent).getText());
            }
        }
        return map;
    }

    @Test
    public void recognisedTextYieldsPhoneUrlAndMail() {
        Context context = RuntimeEnvironment.getApplication();
        String text = "Call 13800138000 or write to team@example.com\nDetails: https://www.example.com/docs";
        Map<IntentType, String> found = byType(OIntentApi.detectDefault(context, text));

        assertEquals("13800138000", found.get(IntentType.PHONE));
        assertEquals("team@example.com", found.get(IntentType.EMAIL));
        // the mail's domain is not offered again as a web link
        assertEquals("https://www.example.com/docs", found.get(IntentType.WEB_URL));
    }

    @Test
    public void disabledTypesAreNotDetected() {
        Context context = RuntimeEnvironment.getApplication();
        IntentOptions options = new IntentOptions();
        options.setDisabled(new IntentType[]{IntentType.PHONE});
        Map<IntentType, String> found = byType(OIntentApi.detect(context, IntentScene.DEFAULT,
                "Call 13800138000 or write to team@example.com", options));

        assertFalse(found.containsKey(IntentType.PHONE));
        assertEquals("team@example.com", found.get(IntentType.EMAIL));
    }

    @Test
    public void aDecimalLengthKeepsItsFraction() {
        Context context = RuntimeEnvironment.getApplication();
        List<OIntent> found = OIntentApi.detect(context, new IntentType[]{IntentType.UNIT_LENGTH}, "UNIT_LENGTH_ONLY",
                "The trail is 1.5 km long", null);

        assertEquals(1, found.size());
        assertEquals(1.5, ((UnitIntent) found.get(0)).getValue(), 0.0001);
    }
}
