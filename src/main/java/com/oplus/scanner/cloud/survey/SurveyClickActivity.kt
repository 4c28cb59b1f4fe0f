/*
 * Runs with no screen when the survey notification is tapped. It resets the survey counters that
 * the cancel activity maintains, then opens the URL passed in the intent in a browser if any
 * activity can handle it. The activity finishes in every case.
 */
package com.oplus.scanner.cloud.survey

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.oplus.scanner.common.utils.PreferenceUtils

class SurveyClickActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent? = getIntent()
        if (intent != null && "extra_survey_click" == intent.getStringExtra("extra_survey")) {
            Log.i("SurveyManager", "SurveyClickActivity click!")

            // A tap clears the earlier dismissals and the disable time, so the prompt is no longer
            // suppressed; show times is set to 3.
            PreferenceUtils.putPreference(this, "pref_survey_show_times", 3)
            PreferenceUtils.putPreference(this, "pref_survey_delete_times", 0)
            PreferenceUtils.putPreference(this, "pref_survey_disable_time", 0L)

            val surveyUrl: String =
                intent.getStringExtra("extra_survey_url") ?: ""
            // With a missing or empty URL the counters are still reset, but nothing opens.
            if (surveyUrl.isEmpty()) {
                finish()
                return
            }

            val openBrowserIntent: Intent = getDefaultBrowserIntent(surveyUrl)
            val pm: PackageManager? = getPackageManager()
            if (pm != null) {
                val resolveInfos: MutableCollection<out ResolveInfo?>? =
                    pm.queryIntentActivities(
                        openBrowserIntent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                // The browser starts only when some activity resolves the intent, which avoids
                // ActivityNotFoundException; otherwise nothing happens and the activity just
                // finishes.
                if (resolveInfos != null && !resolveInfos.isEmpty()) {
                    openBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(openBrowserIntent)
                }
            }
        }
        finish()
    }

    private fun getDefaultBrowserIntent(surveyUrl: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        if (surveyUrl.startsWith("http")) {
            intent.setDataAndType(Uri.parse(surveyUrl), null)
            return intent
        }
        intent.setDataAndType(Uri.parse("http://$surveyUrl"), null)
        return intent
    }
}
