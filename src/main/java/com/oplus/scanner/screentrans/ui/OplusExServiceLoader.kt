/*
 * Resolves the OplusEx system service binder by name and wraps it in the IOplusExService interface
 * on every invoke. The service-manager API is chosen by SDK level, and the result is null when the
 * lookup throws a RemoteException.
 */
package com.oplus.scanner.screentrans.ui

import android.os.Build
import android.os.IOplusExService
import android.os.RemoteException

import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.wrapper.os.ServiceManager

import compat.ServiceManagerCompat

/**
 * Lazy lookup for the OplusEx system service. Returns `null` when the lookup
 * throws a [RemoteException].
 */
internal object OplusExServiceLoader : () -> IOplusExService? {
    private const val LOGTAG = "ScreenTranslationRootView"
    private const val SERVICE_NAME = "OPLUSExService"

    override fun invoke(): IOplusExService? = try {
        LogUtils2.debug(LOGTAG, SERVICE_NAME)
        // Below API 33 (Tiramisu) the compat service manager is used; from 33 on, the wrapper
        // ServiceManager is used.
        val binder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            ServiceManagerCompat.getService(SERVICE_NAME)
        } else {
            ServiceManager.getService(SERVICE_NAME)
        }
        IOplusExService.Stub.asInterface(binder)
    } catch (e: RemoteException) {
        LogUtils2.logError(LOGTAG, "get IOplusExService exception: ${e.message}")
        null
    }
}
