/*
 * Base activity shared by the app's screens. It pins the font scale to 1.0 and can wrap the base
 * context. In onCreate it requests a fixed orientation and registers with ActivityCollector, and
 * it unregisters in onDestroy. It owns one non-cancelable progress dialog, whose animation is
 * started and stopped by a window-attach listener that is added on each show and removed on
 * dismiss. Back presses can be routed to onShortcutBack while the shortcut result flow is active,
 * and the shortcut result string is saved and restored across recreation.
 */
package com.coloros.ocrscanner.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.coloros.ocrscanner.ActivityCollector;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.shortcut.ShortcutHelper;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.BlackListStore;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.garberex.appcompat.darkmode.b_2;
import com.oplus.anim.EffectiveAnimationView;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    private static final int ORIENTATION_PORTRAIT = 1;
    private static final float DEFAULT_FONT_SCALE = 1.0f;
    private static final int ROTATION_DURATION = 300;
    private static final String RESTORE_SHORT_DIALOG_KEY = "restore_result_short_dialog";

    /**
     * When true, back presses may go to onShortcutBack and the shortcut result is saved in
     * onSaveInstanceState. It starts false, so neither happens unless a subclass sets it.
     */
    public boolean restoreShortDialog = false;

    /**
     * Created in onCreate, so onKeyDown and the state callbacks that use it rely on onCreate
     * having run.
     */
    public ShortcutHelper shortcutManager;

    /**
     * Stamp from elapsedRealtime taken in onResume. onPause adds the time since it to
     * activeDuration, so the total sums every resume-to-pause span.
     */
    private long resumeTime;
    private long activeDuration;

    /**
     * Last requested dialog orientation in degrees, of which only 0, 90 and 270 have an effect;
     * kept so a later show can reapply it.
     */
    private int orientation;
    private AlertDialog progressDialog;
    /**
     * Built together with the dialog and reused. It plays the progress animation when the dialog
     * window attaches and cancels it when the window detaches.
     */
    private ViewTreeObserver.OnWindowAttachListener windowAttachListener = null;

    /**
     * Pads only the requested edges, the top with the status bar height and the bottom with the
     * navigation bar height, and keeps the other padding. It also stores the navigation bar height
     * in the shared DisplayUtils field. The insets are returned unconsumed, so they keep
     * dispatching to child views.
     */
    private static WindowInsetsCompat applyWindowInsets(boolean top, boolean bottom, View v, WindowInsetsCompat insets) {
        Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        Insets navigationBar = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        DisplayUtils.navigationBarHeight = navigationBar.bottom;
        v.setPaddingRelative(v.getPaddingStart(), top ? statusBar.top : v.getPaddingTop(),
                v.getPaddingEnd(), bottom ? navigationBar.bottom : v.getPaddingBottom());
        return insets;
    }

    /**
     * Counterpart of addWindowAttachListener, run from the dismiss listener so each show and
     * dismiss cycle leaves no listener behind. Does nothing before the dialog exists.
     */
    private void removeWindowAttachListener() {
        if (progressDialog != null && windowAttachListener != null) {
            ViewGroup view = (ViewGroup) progressDialog.getWindow().getDecorView();
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.removeOnWindowAttachListener(windowAttachListener);
        }
    }

    /**
     * Records the orientation even when there is no dialog, so the next show applies it. The
     * mapping is 0 to rotation 0, 90 to -90 and 270 to +90, and any other value leaves the current
     * rotation. The animation lasts 300 ms or is instant. It then re-adds the attach listener.
     */
    private void rotateDialog(int newOrientation, boolean animate) {
        orientation = newOrientation;
        if (progressDialog == null) {
            return;
        }
        View root = ((ViewGroup) progressDialog.getWindow().getDecorView()).getChildAt(0);
        long duration = animate ? ROTATION_DURATION : 0;
        if (newOrientation == 0) {
            root.animate().rotation(0).setDuration(duration).start();
        } else if (newOrientation == 90) {
            root.animate().rotation(-90).setDuration(duration).start();
        } else if (newOrientation == 270) {
            root.animate().rotation(90).setDuration(duration).start();
        }
        addWindowAttachListener();
    }

    /**
     * Sets or clears one bit in the decor view's system UI visibility and keeps all other bits.
     */
    private void setSystemUiFlag(boolean set, int flag) {
        View decorView = getWindow().getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if (set) {
            vis = vis | flag;
        } else {
            vis = vis & ~flag;
        }
        decorView.setSystemUiVisibility(vis);
    }

    private void addWindowAttachListener() {
        if (progressDialog != null && windowAttachListener != null) {
            ViewGroup view = (ViewGroup) progressDialog.getWindow().getDecorView();
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnWindowAttachListener(windowAttachListener);
        }
    }

    /**
     * Any orientation other than landscape, including undefined, counts as portrait.
     */
    public boolean isPortrait() {
        return getResources().getConfiguration().orientation
                != android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLargeScreen() {
        return DeviceUtils.DisplayHelper.isLargeScreenDevice(this);
    }

    public boolean isFoldScreen() {
        return DeviceUtils.DisplayHelper.isFoldScreenDevice(this);
    }

    public void setLightNavigationBar(boolean isLight) {
        setSystemUiFlag(isLight, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    public void setLightStatusBar(boolean isLight) {
        setSystemUiFlag(isLight, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The color is applied only when b_2.b(this) returns true; otherwise the navigation bar keeps
     * its current color.
     */
    public void setNavigationBarColorRes(@ColorRes int navBarColor) {
        if (b_2.b(this)) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, navBarColor));
        }
    }

    public void showOngoingDialog() {
        showOngoingDialogWithTitle(R.string.ongoing);
    }

    /**
     * Ignored once the activity is finishing or destroyed. The dialog and its listener are built
     * on the first call and reused, so later calls only retitle and show it.
     */
    public void showOngoingDialogWithTitle(int resId) {
        if (!isFinishing() && !isDestroyed()) {
            if (progressDialog == null) {
                progressDialog = new com.garberex.appcompat.dialog.a_2(this,
                        R.style.COUIAlertDialog_Rotating).create();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

                final ViewGroup dialogDecor = (ViewGroup) progressDialog.getWindow()
                        .getDecorView();
                windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        EffectiveAnimationView progress = dialogDecor
                                .findViewById(R.id.progress);
                        if (progress != null) {
                            progress.playAnimation();
                        }
                    }

                    @Override
                    public void onWindowDetached() {
                        EffectiveAnimationView progress = dialogDecor
                                .findViewById(R.id.progress);
                        if (progress != null) {
                            progress.cancelAnimation();
                        }
                    }
                };
            }
            // Set on every show. Its removal of the attach listener balances the add done in
            // rotateDialog below.
            progressDialog.setOnDismissListener(dialog -> removeWindowAttachListener());
            progressDialog.setTitle(resId);
            progressDialog.show();
            // Reapplies the stored orientation without animation, which also registers the attach
            // listener that starts the progress animation.
            rotateDialog(orientation, false);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (shouldWrapBaseContext()) {
            super.attachBaseContext(DisplayUtils.wrapContext(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Forces fontScale back to 1.0 on the Configuration and pushes it into the Resources, so the
     * system font size setting does not scale text. The update runs only when the scale differs.
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration().fontScale != DEFAULT_FONT_SCALE) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = DEFAULT_FONT_SCALE;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme setup runs before super.onCreate so it is in place when the window is created.
        com.garberex.appcompat.theme.a_2.i().a(this);
        setTheme(R.style.DarkForceStyle);
        // Fold-screen devices are locked to portrait and every other device to landscape.
        if (isFoldScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Registered under the local class name, so two live instances of one class share a single
        // entry. onDestroy removes it by the same key.
        ActivityCollector.getInstance().addActivity(getLocalClassName(), this);
        super.onCreate(savedInstanceState);

        AppUtils.onActivityCreated(this);
        shortcutManager = new ShortcutHelper(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive the activity.
        dismissOngoingDialog();
        ActivityCollector.getInstance().removeActivity(getLocalClassName());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when all of these hold: restoreShortDialog is set,
        // shortcuts are enabled, the BlackListStore count is at most 1, the event is the first
        // key-down with no repeat, and no result dialog is showing. Otherwise normal handling
        // applies.
        int count = BlackListStore.getCount(this);
        if (restoreShortDialog && ShortcutHelper.isShortcutEnabled() && count <= 1) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                if (!shortcutManager.isResultDialogShowing()) {
                    onShortcutBack();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        long duration = SystemClock.elapsedRealtime() - resumeTime;
        activeDuration += duration;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Reads the string stored by onSaveInstanceState. An absent or empty value changes
            // nothing. A non-empty one is put back into the shortcut helper and its result dialog
            // is reopened. Failures are logged, not thrown.
            String result = savedInstanceState.getString(RESTORE_SHORT_DIALOG_KEY);
            if (!TextUtils.isEmpty(result)) {
                shortcutManager.setResult(result);
                shortcutManager.showResultDialog();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "onRestoreInstanceState error: " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when restoreShortDialog is set, so otherwise onRestoreInstanceState finds
        // nothing.
        if (restoreShortDialog) {
            outState.putString(RESTORE_SHORT_DIALOG_KEY, shortcutManager.getResult());
        }
    }

    /**
     * Only this resource-id overload calls onContentViewSet; the other setContentView overloads do
     * not.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
    }

    protected void applyBottomInset(View v) {
        applyWindowPadding(v, false, true);
    }

    protected void applyTopInset(View v) {
        applyWindowPadding(v, true, false);
    }

    /**
     * Below Android 11 the padding is set once from DisplayUtils, with a bottom of 0 when there is
     * no navigation bar. From Android 11 a listener replaces any earlier insets listener on the
     * view and recomputes the padding on each insets dispatch.
     */
    protected void applyWindowPadding(final View v, boolean top, boolean bottom) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            v.setPaddingRelative(
                    v.getPaddingLeft(),
                    top ? DisplayUtils.getStatusBarHeight(this) : v.getPaddingTop(),
                    v.getPaddingRight(),
                    bottom ? (DisplayUtils.hasNavigationBar()
                            ? DisplayUtils.getNavigationBarHeight() : 0) : v.getPaddingBottom());

        } else {
            ViewCompat.setOnApplyWindowInsetsListener(v,
                    (view, windowInsets) ->
                            applyWindowInsets(top, bottom, view, windowInsets));
        }
    }

    /**
     * Does nothing when there is no dialog or it is already hidden. The instance is kept for
     * reuse.
     */
    public void dismissOngoingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called right after setContentView(int) inflates the layout, so overrides can look up views
     * by id.
     */
    protected void onContentViewSet() {

    }

    /**
     * Returning false makes attachBaseContext pass the base context through unwrapped.
     */
    protected boolean shouldWrapBaseContext() {
        return true;
    }

    /**
     * Invoked from onKeyDown when a back press is intercepted. The default does nothing, so the
     * press is simply consumed.
     */
    protected void onShortcutBack() {
    }
}
