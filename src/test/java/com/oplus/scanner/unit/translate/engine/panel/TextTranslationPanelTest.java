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

    private static TextTranslationPanel translate(String text, Language from, Language to) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        // the pair the user chose (the panel translates with the language manager's pair), after the
        // manager has loaded its tables and stored pair on its worker
        for (int i = 0; i < 500 && !LanguageManager.getInstance().isLoaded(); i++) {
            Thread.sleep(10);
        }
        LanguageManager.getInstance().setFromLanguage(from);
        LanguageManager.getInstance().setToLanguage(to);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);

        TextTranslationPanel panel = new TextTranslationPanel(activity);
        panel.show("Translate", StyleIds.panelStyle, null);
        panel.updateTranslateData(new TranslatePanelData(text, null, from, to),
                Constants.TranslateResultCode.SUCCESS.getCode());
        panel.doTranslate();
        // (the error state leaves the panel's loading flag set)
        View error = ShadowDialog.getLatestDialog().findViewById(MainIds.errorContainer);
        for (int i = 0; i < 500 && panel.getIsLoading() && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    @Test
    public void selectedTextIsShownWithItsTranslation() throws Exception {
        TextTranslationPanel panel = translate("good morning", Language.ENGLISH, Language.CHINESE);

        assertTrue(panel.isDialogShowing());
        assertFalse(panel.getIsLoading());
        assertEquals("good morning", panel.getTranslateData().getToText());
        View content = ShadowDialog.getLatestDialog().findViewById(MainIds.resultContainer);
        assertEquals(View.VISIBLE, content.getVisibility());
        TextView target = ShadowDialog.getLatestDialog().findViewById(MainIds.targetScrollText);
        assertEquals("good morning", target.getText().toString());
        // once the panel's height and fade animations have run, the translation is on the sheet:
        // neither it nor a view that holds it is hidden or faded out
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (View v = target; v != decor; v = (View) v.getParent()) {
            assertEquals(View.VISIBLE, v.getVisibility());
            assertTrue(v.getAlpha() > 0f);
        }
    }

    @Test
    public void emptyTextEndsInTheErrorState() throws Exception {
        TextTranslationPanel panel = translate("", Language.ENGLISH, Language.CHINESE);

        assertTrue(panel.isDialogShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(MainIds.resultContainer).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(MainIds.errorContainer).getVisibility());
        TextView status = ShadowDialog.getLatestDialog().findViewById(MainIds.statusText);
        // the panel names a missing network as the cause when it finds none, else a failed translation
        Application app = RuntimeEnvironment.getApplication();
        String shown = status.getText().toString();
        assertTrue(shown, shown.equals(app.getString(StringIds.translateError)) || shown.equals(app.getString(StringIds.noNetwork)));
    }

    @Test
    public void aPairTheEngineRefusesEndsInTheErrorState() throws Exception {
        TextTranslationPanel panel = translate("good morning", Language.ENGLISH, Language.GERMAN);

        assertTrue(panel.isDialogShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(MainIds.resultContainer).getVisibility());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(MainIds.errorContainer).getVisibility());
        // nothing translated is shown
        assertEquals(null, panel.getTranslateData().getToText());
        TextView status = ShadowDialog.getLatestDialog().findViewById(MainIds.statusText);
        Application app = RuntimeEnvironment.getApplication();
        String shown = status.getText().toString();
        assertTrue(shown, shown.equals(app.getString(StringIds.translateError)) || shown.equals(app.getString(StringIds.noNetwork)));
    }
}
