/*
 * Decides whether the main page's bottom area is too short by measuring the height left under a
 * 4:3 preview, in pixels and in dp, and comparing each against a fixed limit.
 */
package com.oplus.docscanner.common.core.mainpage;

import res.DimenResources;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import app.log.DocScannerLog;
import appcontext.AppContextHolder;
import com.oplus.docscanner.common.utils.ScreenUtils2;

public final class MainPageLayoutHelper {

    public static final MainPageLayoutHelper INSTANCE = new MainPageLayoutHelper();

    private MainPageLayoutHelper() {

    }

    public static final boolean isBottomCramped() {
        Context appContext = AppContextHolder.INSTANCE.getAppContext();

        // Only small-window mode can be cramped; full-size windows return false without measuring.
        if (!ScreenUtils2.isSmallWindow(appContext)) {
            return false;
        }

        int screenHeight = ScreenUtils2.getScreenHeight(appContext);
        int screenWidth = ScreenUtils2.getScreenWidth(appContext);

        DocScannerLog.debug("MainPageLayoutManager", "screenHeight = " + screenHeight + " screenWidth=" + screenWidth);

        Resources resources = appContext.getResources();

        // The share of the leftover height that counts toward the bottom area; a ratio of 0.2
        // leaves 0.8 of it.
        float coefficient2 = 1 - resources.getFloat(DimenResources.previewMarginRatio);
        // Height left below a 4:3 preview, scaled by the resource ratio
        float bottomHeight = (screenHeight - screenWidth * (4 / 3.0f)) * coefficient2;

        Configuration configuration = resources.getConfiguration();

        float dp = appContext.getResources().getDisplayMetrics().density;
        DocScannerLog.debug("MainPageLayoutManager", "displayMetrics density=" + dp);
        DocScannerLog.debug("MainPageLayoutManager", "config screenWidthDp = " + configuration.screenWidthDp + " screenHeightDp= " + configuration.screenHeightDp + " ");

        // Repeats the pixel calculation with the configuration's dp sizes; 4 / 3.0f keeps this in
        // floating point.
        float bottomDP = (configuration.screenHeightDp - configuration.screenWidthDp * (4 / 3.0f)) * coefficient2;

        // Either measure alone makes it cramped: 2400x1080 px with coefficient 0.8 gives (2400 −
        // 1440) × 0.8 = 768, which is not under 550.
        boolean bAreaCramped = bottomHeight < 550 || bottomDP < 195;
        DocScannerLog.warn("MainPageLayoutManager", "bottomHeight=" + bottomHeight + " < (550)" + " bottomDP=" + bottomDP + " < (195)");
        return bAreaCramped;
    }

}
