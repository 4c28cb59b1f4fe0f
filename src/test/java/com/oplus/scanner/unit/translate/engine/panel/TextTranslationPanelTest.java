package com.oplus.scanner.unit.translate.engine.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.main.MainIds;

import app.translate.GermanRefusingTranslateService;
import com.oplus.scanner.common.utils.Constants;
import com.oplus.scanner.unit.translate.engine.language.Language;
import com.oplus.scanner.unit.translate.engine.language.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import res.ids.StringIds;
import translation.StyleIds;

/**
 * Text selected in another app opens the translate panel, which sends it to the system translate
 * service (its stand-in hands the text back untranslated) and shows both texts.
 */
@RunWith(RobolectricTestRunner.class)
public class TextTranslationPanelTest {

    private static TextTranslationPanel translate(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

        TextTranslationPanel panel = new TextTranslationPanel(activity);
        panel.show("Translate", StyleIds.panelStyle, null);
        panel.updateTranslateData(new TranslatePanelData(text, null, Language.ENGLISH, Language.GERMAN),
                Constants.TranslateResultCode.SUCCESS.getCode());
        panel.doTranslate();
        for (int i = 0; i < 500 && panel.getIsLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    @Test
    public void selectedTextIsShownWithItsTranslation() throws Exception {
        TextTranslationPanel panel = translate("good morning");

        assertTrue(panel.isDialogShowing());
        assertFalse(panel.getIsLoading());
        assertEquals("good morning", panel.getTranslateData().getToText());
        View content = ShadowDialog.getLatestDialog().findViewById(MainIds.resultContainer);
        assertEquals(View.VISIBLE, content.getVisibility());
        TextView target = ShadowDialog.getLatestDialog().findViewById(MainIds.targetText);
        assertEquals("good morning", target.getText().toString());
    }

    @Test
    public void emptyTextEndsInTheErrorState() throws Exception {
        TextTranslationPanel panel = translate("");

        assertTrue(panel.isDialogShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(MainIds.resultContainer).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(MainIds.errorContainer).getVisibility());
        TextView status = ShadowDialog.getLatestDialog().findViewById(MainIds.statusText);
        // the panel names a missing network as the cause when it finds none, else a failed translation
        Application app = RuntimeEnvironment.getApplication();
        String shown = status.getText().toString();
        assertTrue(shown, shown.equals(app.getString(StringIds.translateError)) || shown.equals(app.getString(StringIds.noNetwork)));
    }
}
