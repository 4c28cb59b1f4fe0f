package com.oplus.scanner.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.viewpager2.widget.ViewPager2;

import com.coloros.ocrscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import analytics.gate.PrivacyPolicyAlert;
import camera.CameraStateManager;

@RunWith(RobolectricTestRunner.class)
public class CameraHomeTabsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentGiven() {
        // no operation-manual app here: binding to its tips service fails, as on a device without it
        shadowOf(app).declareActionUnbindable(
                "com.coloros.operationManual.feedbackandtips.seedlingCard.service.SkillTipsService");
        PrivacyPolicyAlert.INSTANCE.enablePrivacyAlert(app);
    }

    /** The camera home, started by an intent of the given action. */
    public static CameraActivity home(String action) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    public static ViewPager2 pager(CameraActivity home) {
        return findPager(home.getWindow().getDecorView());
    }

    private static ViewPager2 findPager(View view) {
        if (view instanceof ViewPager2) return (ViewPager2) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager2 found = findPager(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The tab strip's tabs as accessibility reports them: text and bounds on screen; -1 when none is labelled so. */
    private static int tabIndex(View strip, String text, Rect bounds) throws Exception {
        AccessibilityNodeProvider provider = strip.getAccessibilityNodeProvider();
        AccessibilityNodeInfo host = provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID);
        Method childId = AccessibilityNodeInfo.class.getDeclaredMethod("getChildId", int.class);
        for (int i = 0; i < host.getChildCount(); i++) {
            long id = (Long) childId.invoke(host, i);
            AccessibilityNodeInfo child = provider.createAccessibilityNodeInfo((int) (id >> 32));
            CharSequence label = child.getText() != null ? child.getText() : child.getContentDescription();
            if (label != null && text.contentEquals(label)) {
                child.getBoundsInScreen(bounds);
                return i;
            }
        }
        return -1;
    }

    /** Whether the home's tab strip shows a tab of this label. */
    public static boolean hasTab(CameraActivity home, String text) throws Exception {
        return tabIndex(home.findViewById(R.id.main_tab_cxlayout), text, new Rect()) >= 0;
    }

    /** A tap on the strip's tab of this label: the strip scrolls to it and turns the pager there. */
    public static void pickTab(CameraActivity home, String text) throws Exception {
        View strip = home.findViewById(R.id.main_tab_cxlayout);
        Rect bounds = new Rect();
        int index = tabIndex(strip, text, bounds);
        if (index < 0) throw new AssertionError("no tab " + text);
        int[] origin = new int[2];
        strip.getLocationOnScreen(origin);
        float x = bounds.centerX() - origin[0];
        float y = strip.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        for (int i = 0; i < 20 && pager(home).getCurrentItem() != index; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            // a frame: the strip follows its scroller while it is drawn
            View decor = home.getWindow().getDecorView();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // the next frame lays the pager out on its new page
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void theHomeOpensOnTheIntentsTabAndATapOnTheStripSwitchesIt() throws Exception {
        CameraActivity qrHome = home("coloros.intent.action.CODE_SCANNER");
        ViewPager2 pager = pager(qrHome);
        assertTrue("object, text and QR tabs are shown", pager.getAdapter().getItemCount() >= 3);
        // page ids sort the tabs: Object (1) first, then Text (2), then QR (4)
        assertEquals(2, pager.getCurrentItem());

        CameraActivity objectHome = home("coloros.intent.action.OBJECT_SCANNER");
        assertEquals(0, pager(objectHome).getCurrentItem());

        // a tap on the strip's QR tab turns the object home to the QR page
        pickTab(objectHome, qrHome.getString(res.ids.StringIds.qrTitle));
        assertEquals(2, pager(objectHome).getCurrentItem());
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("the QR page sets the home's mode when shown", 2, CameraStateManager.INSTANCE.currentFeature());
    }

    @Test
    public void fromTheLauncherTheFirstShownTabIsCurrentAndATapSwitches() throws Exception {
        // the launcher asks for the Document page, which a device without the document feature doesn't show
        CameraActivity home = Robolectric.buildActivity(CameraActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager(home).getCurrentItem());
        pickTab(home, home.getString(res.ids.StringIds.qrTitle));
        assertEquals(2, pager(home).getCurrentItem());
    }

    @Test
    public void aScreenReadersClickOnATabSelectsIt() throws Exception {
        CameraActivity home = home("coloros.intent.action.OBJECT_SCANNER");
        MainTabLayout strip = home.findViewById(R.id.main_tab_cxlayout);
        AccessibilityNodeProvider provider = strip.getAccessibilityNodeProvider();
        int qr = tabIndex(strip, home.getString(res.ids.StringIds.qrTitle), new Rect());
        AccessibilityNodeInfo host = provider.createAccessibilityNodeInfo(AccessibilityNodeProvider.HOST_VIEW_ID);
        Method childId = AccessibilityNodeInfo.class.getDeclaredMethod("getChildId", int.class);
        int qrNode = (int) ((Long) childId.invoke(host, qr) >> 32);

        // the click that the tab's node offers, as a double tap under the screen reader sends it
        assertTrue(provider.performAction(qrNode, AccessibilityNodeInfo.ACTION_CLICK, null));
        ShadowLooper.idleMainLooper();
        assertEquals(qr, strip.getCurrentTabIndex());
    }
}
