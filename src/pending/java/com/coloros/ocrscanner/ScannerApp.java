/*
 * Application class that sets up process-wide state at startup. It stores the application and
 * configuration contexts in statics, forces display density to the device's stable density, and
 * runs full initialization in the main process or a minimal one in any other process. Full
 * initialization does its core setup on the main thread and hands sound, screen translation and
 * update loading to a background thread. On a configuration change it rebuilds the configuration
 * context, reapplies the density override, and refreshes locale resources and display info.
 */
package com.coloros.ocrscanner;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.coloros.ocrscanner.core.CoreBootstrap;
import com.coloros.ocrscanner.core.CoreRegistry;
import com.coloros.ocrscanner.repository.local.LanguageRepository;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.SoundPoolUtil;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.ProcessUtils;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.ocrscanner.utils.FileUriUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.ScreenTranslator;
import com.coloros.ocrscanner.utils.ThreadUtils;
import com.oppo.statistics.NearMeStatistics;

import startup.AppInitializer;

public class ScannerApp extends Application {
    private static final String logTag = "ScannerApp";

    private static final String costTimeTag = "scanApp_cost_time";

    private static final int baseDensity = 160;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    @SuppressLint("StaticFieldLeak")
    private static Context configContext;

    /**
     * Wall-clock time in milliseconds at which onCreate began.
     */
    private static long startTime;

    public static Context getConfigContext() {
        return configContext;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static long getStartTime() {
        return startTime;
    }

    // Full initialization for the main process
    private static void initComponents(Context context) {
        appContext = context;
        CommonUtils.init(appContext);
        DisplayUtils.updateDisplayInfo(appContext, configContext);
        CoreBootstrap.init();
        CoreRegistry.init();
        FileUriUtils.init(appContext);
        NearMeStatistics.init(appContext);
        AppUtils.init(appContext);
        AppInitializer.init(appContext);
        LanguageRepository languageRepository =
                LanguageRepository.getInstance();
        // Locale resources are applied before this method returns, unlike the background steps
        // that follow.
        languageRepository.updateResources(appContext.getResources());
        // Remaining initialization runs in the background
        ThreadUtils.runInBackground(ScannerApp::runBackgroundInit);
    }

    // Minimal initialization for other processes: only sets appContext and display info
    private static void initMinimal(Context context) {
        LogUtils.debug(logTag, "initScreenTranslation");
        appContext = context;
        DisplayUtils.updateDisplayInfo(appContext, configContext);
    }

    private static void runBackgroundInit() {
        // Runs on a background thread started by initComponents, so onCreate does not wait for
        // these steps.
        SoundPoolUtil.INSTANCE.init();
        ScreenTranslator.getInstance().init(appContext);
        com.coloros.ocrscanner.romupdate.RomUpdateManager.getInstance().load();
    }

    private void setCustomDensity() {
        final int densityDeviceStable = DisplayMetrics.DENSITY_DEVICE_STABLE;
        DisplayMetrics applicationDisplayMetrics = getResources().getDisplayMetrics();
        LogUtils.debug(logTag, "before setCustomDensity densityDpi " + applicationDisplayMetrics.densityDpi + " density "
                + applicationDisplayMetrics.density + " scaledDensity " + applicationDisplayMetrics.scaledDensity
                + " densityDeviceStable " + densityDeviceStable);

        // With a stable density of 480 dpi, density and scaledDensity both become 480 / 160 = 3.0,
        // overriding whatever the current configuration set.
        applicationDisplayMetrics.densityDpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        applicationDisplayMetrics.scaledDensity = densityDeviceStable / (float) baseDensity;
        applicationDisplayMetrics.density = densityDeviceStable / (float) baseDensity;
    }

    public static void setStartTime(long startTime) {
        ScannerApp.startTime = startTime;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        com.oplus.compat.utils.util.c_2.a(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        LogUtils.debug("watch_config_change", "ScannerApp onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        configContext = createConfigurationContext(getResources().getConfiguration());
        // Re-apply locale resources only in the main process
        if (DisplayUtils.needsResourceRefresh() && ProcessUtils.isMainProcess(this)) {
            LanguageRepository.getInstance().updateResources(appContext.getResources());
        }
        // The density override is reapplied on every configuration change, after the configuration
        // context has been rebuilt.
        setCustomDensity();
        DisplayUtils.updateDisplayInfo(this, configContext);
        AppConfigWatcher.getInstance().onConfigChanged(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The configuration context must exist before initComponents or initMinimal runs, because
        // both pass it to DisplayUtils.
        configContext = createConfigurationContext(getResources().getConfiguration());
        setCustomDensity();
        long currentTime = System.currentTimeMillis();
        startTime = currentTime;
        LogUtils.info(costTimeTag, "scanApp application onCreate start = " + currentTime);
        // The main process gets full initialization; any other process of the app only sets
        // appContext and display info.
        if (ProcessUtils.isMainProcess(this)) {
            initComponents(this);
        } else {
            initMinimal(this);
        }
        // The elapsed time covers both init paths but not the background work they start.
        long costTime = System.currentTimeMillis() - currentTime;
        LogUtils.info(costTimeTag, "scanApp application onCreate all time = " + costTime);
    }
}
