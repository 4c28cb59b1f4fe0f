/*
 * Passes app-switch events from the system observer to the SurveyManager singleton. Entering the
 * app calls onAppEnter and leaving it calls onAppExit, while activity-level enter and exit events
 * are ignored.
 */
package com.oplus.scanner.cloud.survey

import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchManager
import com.oplus.scanner.common.utils.AppLog

class SurveyAppSwitchObserver : OplusAppSwitchManager.OnAppSwitchObserver {

    companion object {
        const val TAG = "SurveyAppSwitchObserver"
    }

    /**
     * Only app-level switches matter here, so activity switches do nothing.
     */
    override fun onActivityEnter(enterInfo: OplusAppEnterInfo?) {}

    override fun onActivityExit(exitInfo: OplusAppExitInfo?) {}

    override fun onAppEnter(enterInfo: OplusAppEnterInfo?) {
        AppLog.logDebug(TAG, "onAppEnter, remove msg before")
        SurveyManager.getInstance().onAppEnter()
    }

    override fun onAppExit(exitInfo: OplusAppExitInfo?) {
        AppLog.logDebug(TAG, "onAppExit, show notify")
        SurveyManager.getInstance().onAppExit()
    }

}
