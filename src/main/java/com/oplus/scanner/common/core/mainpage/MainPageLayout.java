/*
 * Decides whether the main page needs extra bottom padding in small-window mode, using the
 * Application context read once when the class is initialized.
 */
package com.oplus.scanner.common.core.mainpage;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import app.core2.CoreApplication;
import app.core2.ResourceIds;
import com.oplus.scanner.common.utils.AppLog;
import com.oplus.scanner.common.utils.ScreenUtils;

public final class MainPageLayout {

    public static final MainPageLayout INSTANCE = new MainPageLayout();

    private static final Application application = CoreApplication.Companion.getInstance().getApplication();

    private MainPageLayout() {
    }

    /**
     * 小窗模式下，4:3 预览区下方剩余高度不足时返回 true
     */
    public static boolean needsBottomPadding() {
        Context context = application;
        boolean isSmallWindow = ScreenUtils.isSmallWindow(context);
        if (isSmallWindow) {
            int screenHeight = ScreenUtils.getScreenHeight(context);
            int screenWidth = ScreenUtils.getScreenWidth(context);
            AppLog.logDebug("MainPageLayoutManager", "screenHeight = " + screenHeight + " screenWidth=" + screenWidth);
            // factor is the share of the leftover height not taken by the bottomRatio resource;
            // e.g. a ratio of 0.25 gives 0.75.
            float factor = 1 - context.getResources().getFloat(ResourceIds.bottomRatio);

            // Pixel height left below a 4:3 preview of full screen width; e.g. 2000x1000 px with
            // factor 0.75 gives (2000 - 1333.3) * 0.75 = 500.
            float bottomHeight = (screenHeight - 1.3333334f * screenWidth) * factor;

            Configuration configuration = context.getResources().getConfiguration();

            AppLog.logDebug("MainPageLayoutManager", "displayMetrics density=" + context.getResources().getDisplayMetrics().density);
            AppLog.logDebug("MainPageLayoutManager", "config screenWidthDp = " + configuration.screenWidthDp + " screenHeightDp= " + configuration.screenHeightDp + " "
            );

            float bottomDP = (configuration.screenHeightDp - 1.3333334f * configuration.screenWidthDp) * factor;
            AppLog.logWarn("MainPageLayoutManager", "bottomHeight=" + bottomHeight + " < (550) bottomDP=" + bottomDP + " < (195)");
            // Either unit can trigger padding: the 500 px example is below 550, so the result is
            // true even if the dp value is 200, which is above 195.
            return bottomHeight < 550 || bottomDP < 195;
        }
        return false;
    }

}
