/*
 * Runs with no screen when the survey notification is dismissed, counting dismissals in
 * preferences. Repeated dismissals turn the survey prompt off by recording a disable time. Any
 * dismissal then unregisters SurveyManager's app watcher, and the activity always finishes at
 * once.
 */
package com.oplus.scanner.cloud.survey

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.PreferenceUtils
import kotlin.math.abs

class SurveyCancelActivity : AppCompatActivity() {

    companion object {
        const val TAG = "SurveyCancelActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent)?.let {
            if ("extra_survey_cancel" == it.getStringExtra("extra_survey")) {
                AppLog.logInfo(TAG, "SurveyCancelActivity cancel!")

                val lastDeleteTime = PreferenceUtils.getPreference(this,
                    "pref_survey_delete_time", 0L)
                // 如果上次删除与这次删除间隔不足 30 天 按已计算次数处理
                var deleteTimes = PreferenceUtils.getPreference(this,
                    "pref_survey_delete_times", 0)

                // 2592000000 ms is 30 days. If a dismissal has already been counted and this one
                // comes within 30 days of it, the count jumps straight to 3 and the disable time
                // is recorded; abs also treats a clock set backwards as inside the window.
                if (deleteTimes > 0 && abs(System.currentTimeMillis() - lastDeleteTime) < 2592000000L) {
                    PreferenceUtils.putPreference(this,
                        "pref_survey_delete_times", 3)
                    PreferenceUtils.putPreference(this,
                        "pref_survey_disable_time", System.currentTimeMillis())
                } else {
                    // Otherwise the count rises by one and the window starts again, so dismissals
                    // more than 30 days apart go 1, 2, 3, and the third records the disable time.
                    deleteTimes++
                    PreferenceUtils.putPreference(this, "pref_survey_delete_times", deleteTimes)
                    PreferenceUtils.putPreference(this,
                        "pref_survey_delete_time", System.currentTimeMillis())
                    // 不再提示问卷调查
                    if (deleteTimes > 2) {
                        // 如果连续删除达到 3 次，则不再提醒
                        PreferenceUtils.putPreference(this,
                            "pref_survey_disable_time", System.currentTimeMillis())
                    }
                }

                SurveyManager.getInstance().unregisterAppWatcher()
            }
        }
        // Finishes whether or not the expected extra was present.
        finish()
    }

}
