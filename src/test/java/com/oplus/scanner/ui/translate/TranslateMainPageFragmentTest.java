package com.oplus.scanner.ui.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.oplus.scanner.ui.main.CameraActivity;
import com.oplus.scanner.ui.main.CameraHomeTabsTest;
import com.oplus.scanner.ui.translate.common.COEView;
import com.oplus.scanner.ui.translate.widget.LanguageSwitcher;
import com.oplus.scanner.unit.translate.engine.language.Language;

import capture.HeldCamera;
import capture.stack.CaptureDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import analytics.gate.PrivacyPolicyAlert;

/**
 * The camera home opened for translation shows the Translate tab; the user chooses the language pair in
 * the tab's language bar, and a shot taken there is saved and handed, with that pair, to the system
 * translate app's photo result page.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslateMainPageFragmentTest {

    @Test
    public void shotOnTheTranslateTabGoesToThePhotoTranslationResult() throws Exception {
        Application app = withTheSystemTranslator();

        Intent intent = new Intent("coloros.intent.action.CAMERA_SCANNER").setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TranslateMainPageFragment page = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TranslateMainPageFragment && fragment.isResumed()) {
                page = (TranslateMainPageFragment) fragment;
            }
        }
        assertNotNull("the Translate tab is the page shown", page);
        assertNotNull(page.requireView().findViewById(R.id.document_track_rect_view));

        // the user chooses Chinese to Japanese in the tab's language bar
        LanguageSwitcher languages = null;
        for (int i = 0; i < 300 && (languages == null || languages.getVisibility() != View.VISIBLE); i++) {
            waitMs(20);
            languages = find(home.getWindow().getDecorView(), LanguageSwitcher.class);
        }
        assertEquals("the language bar shows on the Translate tab", View.VISIBLE, languages.getVisibility());
        waitMs(600);
        languages.findViewById(com.coloros.ocrscanner.R.id.fromLanguage).performClick();
        waitMs(600);
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        chooseLanguage(sheet, app.getString(Language.CHINESE.getNameResId()));
        waitMs(600);
        sheet.findViewById(com.coloros.ocrscanner.R.id.to_language).performClick();
        waitMs(600);
        chooseLanguage(sheet, app.getString(Language.JAPANESE.getNameResId()));
        Toolbar toolbar = sheet.findViewById(com.coloros.ocrscanner.R.id.language_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(com.coloros.ocrscanner.R.id.language_menu_confirm, 0));
        waitMs(600);
        assertEquals(app.getString(Language.CHINESE.getNameResId()),
                ((TextView) languages.findViewById(com.coloros.ocrscanner.R.id.fromLanguage)).getText().toString());

        // the camera: a page of text on a desk
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(120, 60, 520, 420, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        canvas.drawText("BONJOUR", 200, 200, paint);
        canvas.drawText("LE MONDE", 200, 260, paint);
        HeldCamera camera = new HeldCamera(shot);
        CaptureDispatcher.INSTANCE.addCapture(camera);
        // the user presses the home's shutter
        home.findViewById(com.coloros.ocrscanner.R.id.shutter_capture).performClick();

        ShadowActivity shadow = shadowOf(home);
        Intent result = null;
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                Thread.sleep(20);
            } else if ("coloros.intent.action.TRANSLATION_PHOTO_RESULT_PAGE".equals(started.intent.getAction())) {
                // (the home first asks the translate app for its photo privacy consent)
                result = started.intent;
            }
        }
        CaptureDispatcher.INSTANCE.removeCapture(camera);
        assertNotNull("the shot is handed to the translation result page", result);
        Uri photo = result.getParcelableExtra("translate_original_photo");
        assertEquals(app.getPackageName() + ".photo_translate", photo.getAuthority());
        assertEquals(photo, result.getClipData().getItemAt(0).getUri());
        assertEquals(2, result.getClipData().getItemCount());
        // no document detector on this machine: the whole frame is sent, as shot
        assertArrayEquals(new int[] {0, 0, 640, 0, 640, 480, 0, 480}, result.getIntArrayExtra("translate_detect_rect"));
        assertTrue(result.getBooleanExtra("auto_rectify", false));
        // the chosen pair goes with it
        assertEquals("zh", result.getStringExtra("translate_from_language_code"));
        assertEquals("ja", result.getStringExtra("translate_to_language_code"));
        // the shared photo is the shot, saved in the cache that the provider serves
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getCacheDir(), photo.getLastPathSegment()).getPath());
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }

    @Test
    public void leavingTheTranslateTabAndComingBackKeepsOneEngineView() throws Exception {
        Application app = withTheSystemTranslator();

        CameraActivity home = CameraHomeTabsTest.home("coloros.intent.action.CAMERA_SCANNER");
        TranslateMainPageFragment page = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TranslateMainPageFragment && fragment.isResumed()) {
                page = (TranslateMainPageFragment) fragment;
            }
        }
        assertNotNull("the Translate tab is the page shown", page);
        COEView coe = find(page.requireView(), COEView.class);
        assertEquals(1, coe.getChildCount());

        // the user goes to the QR tab and comes back to the Translate tab
        CameraHomeTabsTest.pickTab(home, home.getString(res.ids.StringIds.qrTitle));
        assertTrue("the Translate page is off screen", !coe.isAttachedToWindow());
        CameraHomeTabsTest.pickTab(home, home.getString(res.ids.StringIds.translate));
        assertTrue(coe.isAttachedToWindow());
        assertEquals("one engine view draws the quad", 1, coe.getChildCount());
    }

    /** The application, with consent given and the system translate app, which translates photos. */
    private static Application withTheSystemTranslator() {
        Application app = RuntimeEnvironment.getApplication();
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
        // the system translate app, which declares that it translates photos
        PackageInfo translator = new PackageInfo();
        translator.packageName = "com.coloros.translate";
        translator.applicationInfo = new ApplicationInfo();
        translator.applicationInfo.packageName = "com.coloros.translate";
        translator.applicationInfo.metaData = new Bundle();
        translator.applicationInfo.metaData.putInt("support_image_translation", 1);
        shadowOf(app.getPackageManager()).installPackage(translator);
        return app;
    }

    private static void waitMs(long ms) throws InterruptedException {
        // the program's click guard reads the clock: it moves as real time does
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps the row of the picker's list that shows the language's name. */
    private static void chooseLanguage(View sheet, String name) {
        RecyclerView list = sheet.findViewById(com.coloros.ocrscanner.R.id.language_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.coloros.ocrscanner.R.id.language_title);
            if (title != null && name.contentEquals(title.getText())) {
                list.getChildAt(i).findViewById(com.coloros.ocrscanner.R.id.language_item_layout).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
