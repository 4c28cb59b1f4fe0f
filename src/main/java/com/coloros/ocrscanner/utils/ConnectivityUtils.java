package com.coloros.ocrscanner.utils;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.heytap.addon.util.d_2;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.oplus.scanner.common.utils.NetworkUtils;

/** Network state for the older tree's web and result pages. */
public final class ConnectivityUtils {
    private static final String TAG = "ConnectivityUtils";

    private ConnectivityUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** "wifi", "mobile" or "none", as a page's script is told. */
    public static String getNetworkType(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        if (capabilities == null) {
            return "none";
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        }
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "mobile" : "none";
    }

    /** Why a load failed, as one of the d_2 network states. */
    public static int getNetworkErrorCode() {
        Application app = ApplicationHolder.getApplication();
        if (app == null) {
            return d_2.e;
        }
        if (Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
            return d_2.b;
        }
        NetworkCapabilities capabilities = capabilities(app);
        if (capabilities == null) {
            return d_2.c;
        }
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
            return d_2.d;
        }
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? d_2.a : d_2.e;
    }

    /** Opens the Wi-Fi settings, where the network's sign-in page is offered. */
    public static void startNetworkLogin(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.warn(TAG, "startNetworkLogin, no settings app");
        }
    }

    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        if (manager == null) {
            return null;
        }
        Network network = manager.getActiveNetwork();
        return network == null ? null : manager.getNetworkCapabilities(network);
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
