/*
 * Passes only when AppUtils.isVersionSupported accepts every given package and target version
 * pair. It stops at the first failure, and passes when no infos are given.
 */
package com.oplus.travelengine.control.checker

import android.content.Context
import app.util.AppUtils

class AppVersionChecker(
    vararg info: AppVersionCheckInfo
) : CheckerCondition {

    private val infos = info.toList()

    override val name: String
        get() = "AppVersionChecker"

    override fun check(context: Context): Boolean {

        for (checkInfo in infos) {
            if (!AppUtils.isVersionSupported(context, checkInfo.targetVersionCode, checkInfo.packageName)) {
                return false
            }
        }
        return true
    }

}
