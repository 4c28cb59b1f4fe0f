/*
 * Combines a feature flag, settings values and an environment check to decide whether OCR is
 * available.
 */
package util

import android.content.Context
import env.EnvChecker
import manager.AiUnitManager
import settings.OcrSettings

object OcrAvailability {

  @JvmStatic
  fun isOfflineOcrEnabled(context: Context): Boolean {
    return AiUnitManager.isFeatureEnabled(context, "offline_ocr") ||
        OcrSettings.isOfflineSwitchOn(context)
  }

  @JvmStatic
  fun isSupportedDevice(context: Context): Boolean {
    return OcrSettings.isSupported(context)
  }

  @JvmStatic
  fun isOcrAvailable(context: Context): Boolean {
    // && binds tighter than ||, so offline OCR being enabled is enough on its own; otherwise the
    // environment must be ready and the device supported.
    return isOfflineOcrEnabled(context) ||
        EnvChecker.isReady(context) && isSupportedDevice(context)
  }
}
