package com.oplus.scanner.screentrans.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.coloros.ocrscanner.translator.screen.ScreenTranslationService

/**
 * Starts the screen translation service as a foreground service where its component has been
 * enabled explicitly; ScreenPrivacyActivity starts it plainly otherwise.
 */
object TranslationServiceUtils {
    @JvmStatic
    fun isServiceEnabled(context: Context): Boolean {
        val component = ComponentName(context, ScreenTranslationService::class.java)
        return context.packageManager.getComponentEnabledSetting(component) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
    }

    @JvmStatic
    fun startTranslationService(context: Context, extras: Bundle?) {
        val intent = Intent(context, ScreenTranslationService::class.java)
        extras?.let { intent.putExtras(it) }
        intent.setPackage(context.packageName)
        ContextCompat.startForegroundService(context, intent)
    }
}
