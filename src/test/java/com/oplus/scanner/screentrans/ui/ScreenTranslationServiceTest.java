package com.oplus.scanner.screentrans.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.IOplusExInputCallBack;
import android.os.IOplusExService;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.coloros.ocrscanner.translator.screen.ScreenTranslationService;
import com.oplus.scanner.unit.translate.engine.language.Language;
import com.oplus.scanner.unit.translate.engine.language.LanguageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.translate.GermanRefusingTranslateService;

/**
 * Whole-screen translation: after the privacy statement is agreed to, the service's overlay takes
 * the screen, recognises its text offline and lays the translated picture over the screen; a
 * language pair that the engine refuses ends in the failure toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTranslationServiceTest {

    private static Button findButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Bitmap screen;
    private ScreenPrivacyActivity privacy;
    private ScreenTranslationService service;

    /** Shows a page of French text on the screen, agrees to the statement and starts the service. */
    private ScreenTranslationRootView translateScreenInto(Language to) {
        Application app = RuntimeEnvironment.getApplication();
        GermanRefusingTranslateService.install(app);
        // offline: the screen is recognised and translated on the device
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // a device whose screen capture service is there
        ShadowSystemProperties.override("ro.build.version.oplus.api", "34");
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        screen = page(width, height, 200);
        ScreenContentShadow.screen = screen;
        LanguageManager.getInstance().setFromLanguage(Language.FRENCH);
        LanguageManager.getInstance().setToLanguage(to);
        LanguageManager.getInstance().saveAndNotifyChanged();

        privacy = Robolectric.buildActivity(ScreenPrivacyActivity.class,
                new Intent(app, ScreenPrivacyActivity.class)).create().start().resume().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        findButton(dialog.getWindow().getDecorView()).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        service = Robolectric.buildService(ScreenTranslationService.class, started)
                .create().startCommand(0, 1).get();
        ScreenTranslationRootView root = service.getRootView();
        assertNotNull(root);
        return root;
    }

    /** A white page with "BONJOUR" written at [baseline]. */
    private static Bitmap page(int width, int height, int baseline) {
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(44);
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText("BONJOUR", 20, baseline, paint);
        return page;
    }

    /** Whether [shown] differs from [page] in the rows of the text written at [baseline]. */
    private static boolean drawnOver(Bitmap shown, Bitmap page, int baseline) {
        for (int x = 20; x < 200; x++) {
            for (int y = baseline - 40; y < baseline + 10; y++) {
                if (shown.getPixel(x, y) != page.getPixel(x, y)) return true;
            }
        }
        return false;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < deadline && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void theOverlayLaysTheTranslatedScreenOverTheScreen() throws Exception {
        ScreenTranslationRootView root = translateScreenInto(Language.CHINESE);
        waitFor(() -> root.getFullPanel() != null);

        ScreenTranslationFullPanel panel = root.getFullPanel();
        assertNotNull("no translation was laid over the screen", panel);
        assertEquals(View.VISIBLE, panel.getImageView().getVisibility());
        Bitmap shown = ((BitmapDrawable) panel.getImageView().getDrawable()).getBitmap();
        int width = screen.getWidth();
        int height = screen.getHeight();
        assertEquals(width, shown.getWidth());
        assertEquals(height, shown.getHeight());
        // the translation is drawn where the text was, and the rest of the screen is left as it is
        assertTrue(drawnOver(shown, screen, 200));
        assertEquals(screen.getPixel(width - 5, height - 5), shown.getPixel(width - 5, height - 5));
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void aLanguagePairTheEngineRefusesEndsInTheFailureToastWithNothingLaidOver() throws Exception {
        ScreenTranslationRootView root = translateScreenInto(Language.GERMAN);
        Application app = RuntimeEnvironment.getApplication();
        String failed = app.getString(resources.ToastStrings.translateFailed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(root.getFullPanel());
    }

    /** The system's input monitor as the test plays it: it keeps the callback registered. */
    static class InputMonitor extends IOplusExService.Stub {
        IOplusExInputCallBack callback;

        @Override
        public boolean registerInputEvent(IOplusExInputCallBack callBack) {
            callback = callBack;
            return true;
        }

        @Override
        public void unregisterInputEvent(IOplusExInputCallBack callBack) {
            callback = null;
        }
    }

    @Test
    public void aTouchTakesTheTranslationAwayAndLiftingTheFingerTranslatesTheNewScreen() throws Exception {
        InputMonitor monitor = new InputMonitor();
        ShadowServiceManager.addBinderService("OPLUSExService", IOplusExService.class, monitor);
        ScreenTranslationRootView root = translateScreenInto(Language.CHINESE);
        waitFor(() -> root.getFullPanel() != null);
        assertNotNull(monitor.callback);
        ScreenTranslationFullPanel panel = root.getFullPanel();
        assertEquals(View.VISIBLE, panel.getImageView().getVisibility());

        // the user scrolls the page: the finger goes down, the text moves, the finger lifts
        monitor.callback.onInputEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        assertEquals(View.GONE, panel.getImageView().getVisibility());
        Bitmap scrolled = page(screen.getWidth(), screen.getHeight(), 320);
        ScreenContentShadow.screen = scrolled;
        monitor.callback.onInputEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 200, 0));
        waitFor(() -> panel.getImageView().getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, panel.getImageView().getVisibility());
        Bitmap shown = ((BitmapDrawable) panel.getImageView().getDrawable()).getBitmap();
        // the new screen's text is translated where it now stands, and the old place is clear
        assertTrue(drawnOver(shown, scrolled, 320));
        assertFalse(drawnOver(shown, scrolled, 200));
    }

    @Test
    public void theCapsuleSwitchTakesTheTranslationAwayAndItsCloseButtonEndsScreenTranslation() throws Exception {
        ScreenTranslationRootView root = translateScreenInto(Language.CHINESE);
        waitFor(() -> root.getFullPanel() != null);
        ViewGroup capsule = (ViewGroup) root.getToolCapsule().getRealView();
        assertNotNull(capsule);
        View fullSwitch = capsule.getChildAt(0);
        assertTrue(fullSwitch.isSelected());

        fullSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fullSwitch.isSelected());
        assertEquals(View.GONE, root.getFullPanel().getImageView().getVisibility());

        capsule.getChildAt(capsule.getChildCount() - 1).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
    /** Drags a finger over the zone layer from (left, top) to (right, bottom). */
    private static void drag(View zone, float left, float top, float right, float bottom) {
        zone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left, top, 0));
        zone.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, right, bottom, 0));
        zone.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, right, bottom, 0));
    }

    @Test
    public void theZoneSwitchTranslatesTheDraggedZoneInAPanelBesideIt() throws Exception {
        ScreenTranslationRootView root = translateScreenInto(Language.CHINESE);
        waitFor(() -> root.getFullPanel() != null);
        ViewGroup capsule = (ViewGroup) root.getToolCapsule().getRealView();
        View fullSwitch = capsule.getChildAt(0);
        View zoneSwitch = capsule.getChildAt(1);

        zoneSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(zoneSwitch.isSelected());
        assertFalse(fullSwitch.isSelected());
        assertEquals(View.GONE, root.getFullPanel().getImageView().getVisibility());
        ScreenTranslationZoneView zone = root.getZoneView();
        assertNotNull(zone);

        // the user drags over the line of text; the capture of that zone is the text alone
        ScreenContentShadow.screen = page(400, 120, 80);
        drag(zone, 10, 150, 410, 270);
        assertEquals(new android.graphics.Rect(10, 150, 410, 270), zone.getSelectedRect());
        ScreenTranslationResultPanel panel = (ScreenTranslationResultPanel) root.getResultPanel();
        assertNotNull("the result panel opens beside the zone", panel);
        waitFor(() -> panel.getToResultTextView().getText().length() > 0);

        assertTrue(String.valueOf(panel.getFromResultTextView().getText()),
                panel.getFromResultTextView().getText().toString().contains("BONJOUR"));
        assertTrue(panel.getToResultTextView().getText().length() > 0);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(Language.FRENCH.getNameResId()), panel.getFromLanguageTextView().getText().toString());
        assertEquals(app.getString(Language.CHINESE.getNameResId()), panel.getToLanguageTextView().getText().toString());

        // turning the switch off takes the zone and its panel away
        zoneSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(root.getZoneView());
        assertNull(root.getResultPanel());
    }

    @Test
    public void aZoneTranslatedAgainInItsPanelShowsTheNewTranslation() throws Exception {
        ScreenTranslationRootView root = translateScreenInto(Language.CHINESE);
        waitFor(() -> root.getFullPanel() != null);
        ViewGroup capsule = (ViewGroup) root.getToolCapsule().getRealView();
        capsule.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ScreenContentShadow.screen = page(400, 120, 80);
        drag(root.getZoneView(), 10, 150, 410, 270);
        ScreenTranslationResultPanel panel = (ScreenTranslationResultPanel) root.getResultPanel();
        waitFor(() -> panel.getToResultTextView().getText().length() > 0);

        // as when the language picker closes: the zone's one line is translated again in the
        // same panel
        panel.getToResultTextView().setText("");
        root.onResultPanelShown(panel);
        waitFor(() -> panel.getToResultTextView().getText().length() > 0);

        assertSame(panel, root.getResultPanel());
        assertTrue(panel.getToResultTextView().getText().length() > 0);
    }

    @Test
    public void aZoneInALanguagePairTheEngineRefusesEndsInTheOfflineErrorWithTheZoneTakenAway() throws Exception {
        ScreenTranslationRootView root = translateScreenInto(Language.GERMAN);
        Application app = RuntimeEnvironment.getApplication();
        String failed = app.getString(resources.ToastStrings.translateFailed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup capsule = (ViewGroup) root.getToolCapsule().getRealView();
        capsule.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ScreenContentShadow.screen = page(400, 120, 80);
        drag(root.getZoneView(), 10, 150, 410, 270);
        assertNotNull(root.getResultPanel());
        String offline = app.getString(strings.StringRes.networkError);
        waitFor(() -> offline.equals(ShadowToast.getTextOfLatestToast()));

        // offline, the failure takes the zone and its panel away and says that the network is off
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertNull(root.getZoneView());
        assertNull(root.getResultPanel());
    }
}
