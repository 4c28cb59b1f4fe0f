/*
 * Shows a survey notification after the user leaves the app, at most three times for each survey
 * service id. init stores the context, creates a main-thread handler, registers an activity-stack
 * callback and an app-switch observer, and starts fetching survey data into
 * surveyNotificationData. When the app is left for the home screen, or the activity stack empties,
 * showSurveyNotify sets isNotifying and posts NotifyRunnable after three seconds. onAppEnter
 * removes that pending run. Show counts, the last service id and the delete lock are kept in
 * preferences, so the limits last across process restarts.
 */
package com.oplus.scanner.cloud.survey

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.OplusActivityManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat

import analytics.gate.PrivacyPolicyAlert

import capture.stack.ActivityStack

import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import com.oplus.scanner.cloud.survey.protocol.SurveyDataInfo
import com.oplus.scanner.cloud.survey.protocol.SurveyNotificationData
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.PreferenceUtils
import com.oplus.scanner.common.utils.ThreadUtils

import openid.OpenIdUtils

import lifecycle.ActivityLifecycleCallback

import res.R

/**
 * Single instance held by the companion object; init must run before any other member, because
 * context and handler are lateinit.
 */
class SurveyManager private constructor() {
    companion object {
        const val TAG = "SurveyManager"
        const val SURVEY_JOB_TIME = 3000L
        const val MAX_SURVEY_SHOW_TIMES = 3
        const val MAX_SURVEY_DELETE_TIMES = 3
        /**
         * Lock window after repeated deletes: 60 days in milliseconds, 5,184,000,000.
         */
        const val MAX_SURVEY_LOCK_TIME = 60 * 24 * 60 * 60 * 1000L
        /**
         * Auto-dismiss timeout for a shown notification: 100 hours, 360,000,000 ms.
         */
        const val MAX_SURVEY_SHOW_ALLOWED = 100 * 60 * 60 * 1000L
        const val MAX_SURVEY_WATCH_TIME = 30 * 24 * 60 * 60 * 1000L
        /**
         * Fixed notification id, so a new survey notification replaces any earlier one still
         * showing.
         */
        const val ID = 3001
        const val CHANNEL_ID = "Scanner_Survey_Channel_id"
        const val SURVEY_EXTRA_ACTION = "extra_survey"
        const val SURVEY_EXTRA_ACTION_CANCEL = "extra_survey_cancel"
        const val SURVEY_EXTRA_ACTION_CLICK = "extra_survey_click"
        const val SURVEY_EXTRA_URL = "extra_survey_url"

        private val surveyInstance: SurveyManager by lazy { SurveyManager() }

        @JvmStatic
        fun getInstance() = surveyInstance
    }

    private lateinit var surveyNotifyRunnable: SurveyManager.NotifyRunnable
    private var surveyRepository: SurveyRepositoryImp? = null
    /**
     * Set before a run is scheduled and cleared only in removeAllMsg, so repeated exits don't
     * queue more runs.
     */
    private var isNotifying: Boolean = false
    private lateinit var context: Context
    /**
     * DUID is cached after the first worker-thread lookup, and later fetches reuse it.
     */
    private var duid: String = ""
    private var surveyNotificationData: SurveyNotificationData? = null
    private var activityLifecycle: ActivityLifecycleCallback? = null
    private lateinit var handler: Handler
    private var surveyAppSwitchObserver: SurveyAppSwitchObserver = SurveyAppSwitchObserver()

    /**
     * Both pending intents use request code 0. They stay distinct because they target different
     * activities, and FLAG_UPDATE_CURRENT refreshes their extras on each build.
     */
    private fun getCancelPendingIntent(): PendingIntent {
        val cancelIntent = Intent(context, SurveyCancelActivity::class.java).apply {
            setPackage(context.packageName)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        cancelIntent.putExtra(SURVEY_EXTRA_ACTION, SURVEY_EXTRA_ACTION_CANCEL)
        return PendingIntent.getActivity(
            context,
            0,
            cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getClickPendingIntent(): PendingIntent {
        val cancelIntent = Intent(context, SurveyClickActivity::class.java).apply {
            setPackage(context.packageName)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        cancelIntent.putExtra(SURVEY_EXTRA_ACTION, SURVEY_EXTRA_ACTION_CLICK)
        // The URL is read when the notification is built, so a later fetch doesn't change an
        // intent already attached.
        cancelIntent.putExtra(SURVEY_EXTRA_URL, surveyNotificationData?.linkUrl)
        return PendingIntent.getActivity(
            context,
            0,
            cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Nothing is fetched until privacy is agreed. The DUID is looked up on a worker thread, and
     * then the fetch is posted back to the main handler, so getSurveyInfoSafely always runs on the
     * main looper.
     */
    private fun getSurveyInfo() {
        if (!PrivacyPolicyAlert.isPrivacyAgreed(context)) {
            LogUtils2.logInfo("$TAG", "privacy not allowed,do nothing")
            return
        }
        if (duid.isNotEmpty()) {
            getSurveyInfoSafely()
            return
        }
        ThreadUtils.postToWork {
            duid = OpenIdUtils.getDUID(context)
            handler.post {
                getSurveyInfoSafely()
            }
        }
    }

    private fun getSurveyInfoSafely() {
        // The repository's current job is cancelled before a new request starts, so two fetches
        // don't overlap through this path.
        surveyRepository?.cancelJob()
        if (surveyRepository == null) {
            surveyRepository = SurveyRepositoryImp()
        }
        // Only a SurveyDataInfo result with non-null content replaces surveyNotificationData. A
        // failure only logs, so the previous data stays.
        surveyRepository?.getSurveyInfo(duid, success = {
            if (it is SurveyDataInfo) {
                val recentInfo = surveyRepository?.getRecentServiceContentInfo(it)
                if (recentInfo != null) {
                    val content = recentInfo.content
                    if (content != null) {
                        surveyNotificationData =
                            surveyRepository?.getSurveyContent(recentInfo.serviceId ?: "", content)
                        LogUtils2.logDebug("$TAG", "mSurveyNotificationData $surveyNotificationData")
                    }
                }
            }
        }, fail = {
            LogUtils2.logError("$TAG", it)
        })
    }

    private fun getTopComponentName(): ComponentName? {
        val activityManager = OplusActivityManager()
        // Any Throwable from the system call yields null, and isHomeNow then returns false.
        return try {
            activityManager.topActivityComponentName
        } catch (tr: Throwable) {
            LogUtils2.logError("$TAG", "getTopComponentName : exception = ${tr.message}")
            null
        }
    }

    private fun isDisableNotify(): Boolean {
        val times = PreferenceUtils.getPreference(context, "pref_survey_delete_times", 0)
        val lastTime = PreferenceUtils.getPreference(context, "pref_survey_disable_time", 0L)
        // Locked only with three or more deletes and the last disable within 60 days. For example,
        // 3 deletes and 10 days ago means locked; 61 days ago means unlocked. abs keeps a clock
        // set backwards inside the window.
        return times > 2 && Math.abs(System.currentTimeMillis() - lastTime) <= MAX_SURVEY_LOCK_TIME
    }

    /**
     * True only when the top activity's package is one of the packages that answer the home
     * intent.
     */
    private fun isHomeNow(): Boolean {
        val list = mutableListOf<String>()
        val i = Intent(Intent.ACTION_MAIN)
        i.addCategory(Intent.CATEGORY_HOME)
        val infos =
            context.packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)
        for (info in infos) {
            list.add(info.activityInfo.packageName)
        }
        val name = getTopComponentName()?.packageName
        LogUtils2.logDebug("$TAG", "isHomeNow : ${list.contains(name)}")
        return list.contains(name)
    }

    private fun registerActivityLifecycle() {
        if (activityLifecycle == null) {
            activityLifecycle = ActivityWatcher()
        }

        // Removing before adding keeps a single registration even if this is called again.
        activityLifecycle?.run {
            ActivityStack.getInstance().removeLifecycle(this)
            ActivityStack.getInstance().addLifecycle(this)
        }
    }

    private fun registerAppWatcher() {
        // A fresh observer replaces the field, so unregisterAppWatcher acts on the most recently
        // registered one.
        surveyAppSwitchObserver = SurveyAppSwitchObserver()
        val appSwitchConfig = OplusAppSwitchConfig()
        appSwitchConfig.addAppConfig(
            2,
            listOf("com.coloros.ocrscanner")
        )
        // Registration failures are only logged; the survey still works through the activity-stack
        // callback.
        try {
            OplusAppSwitchManager.getInstance().registerAppSwitchObserver(
                context,
                surveyAppSwitchObserver,
                appSwitchConfig
            )
        } catch (t: Throwable) {
            LogUtils2.logError("$TAG", "registerAppSwitchObserver error!! ${t.message}")
        }
    }

    private fun removeAllMsg() {
        if (::surveyNotifyRunnable.isInitialized) {
            // A run removed before it fires lets a later exit schedule it again; one that has
            // fired keeps the flag, so the survey still notifies once a process.
            if (handler.hasCallbacks(surveyNotifyRunnable)) isNotifying = false
            handler.removeCallbacks(surveyNotifyRunnable)
        }
    }

    private fun showNotification() {
        LogUtils2.logDebug("$TAG", "showNotification $surveyNotificationData")
        // Returns silently without data or a link, because the click intent needs the URL.
        if (surveyNotificationData == null)
            return
        val linkUrl = surveyNotificationData!!.linkUrl
        if (linkUrl.isNullOrEmpty()) {
            return
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name: CharSequence = context.getString(R.string.survey_channel_name)
        val channel =
            NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH)
        channel.lockscreenVisibility = NotificationCompat.VISIBILITY_SECRET
        notificationManager.createNotificationChannel(channel)
        val timeout = MAX_SURVEY_SHOW_ALLOWED
        builder.setTimeoutAfter(timeout).setContentTitle(surveyNotificationData?.title)
            .setContentText(surveyNotificationData?.content)
            .setSmallIcon(R.drawable.ic_logo_notification)
            .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            .setContentIntent(getClickPendingIntent())
            .setDeleteIntent(getCancelPendingIntent()).setAutoCancel(true).build()
        // The system removes the notification after the timeout, on click through auto-cancel, or
        // on user dismissal, which fires the cancel intent.
        notificationManager.notify(ID, builder.build())
    }

    private fun showNotificationSafely() {
        // Runs three seconds after scheduling. If the fetch hasn't filled the data by then, this
        // run shows nothing.
        if (surveyNotificationData?.serviceId.isNullOrEmpty()) {
            LogUtils2.logDebug("$TAG", "empty service id, return")
            return
        }
        LogUtils2.logDebug("$TAG", "showNotificationSafely")
        val lastSurveyId = PreferenceUtils.getPreference(context, "pref_survey_service_id", "")
        // A new service id resets the count. It is set to 1 if shown, or to 0 if the delete lock
        // is active, so that survey can still be shown up to three times after the lock ends.
        if (surveyNotificationData?.serviceId != lastSurveyId) {
            //重新计数
            PreferenceUtils.putPreference(
                context, "pref_survey_service_id", surveyNotificationData?.serviceId
            )
            if (!isDisableNotify()) {
                showNotification()
                PreferenceUtils.putPreference(context, "pref_survey_show_times", 1)
            } else {
                PreferenceUtils.putPreference(context, "pref_survey_show_times", 0)
            }
        } else {
            val showTimes = PreferenceUtils.getPreference(context, "pref_survey_show_times", 0)
            // For the same id, counts 0, 1 and 2 show and store 1, 2 and 3. At 3 it stops for good
            // until the id changes.
            if (showTimes < MAX_SURVEY_SHOW_TIMES && !isDisableNotify()) {
                showNotification()
                PreferenceUtils.putPreference(context, "pref_survey_show_times", showTimes + 1)
            }
        }
    }

    private fun showSurveyNotify() {
        // The flag is set first, so another exit or empty-stack event during the delay doesn't
        // reschedule.
        isNotifying = true
        if (surveyNotificationData?.serviceId.isNullOrEmpty()) {
            LogUtils2.logDebug("$TAG", "empty service id, get once again")
            // This fetch is asynchronous; the delayed run uses whatever data has arrived by then.
            getSurveyInfo()
            showSurveyNotifyImmediately()
        } else {
            showSurveyNotifyImmediately()
        }
    }

    private fun showSurveyNotifyImmediately() {
        // Despite its name, this delays by SURVEY_JOB_TIME. Any pending copy is removed first, so
        // at most one run is queued.
        if (!::surveyNotifyRunnable.isInitialized) {
            surveyNotifyRunnable = NotifyRunnable()
        } else {
            handler.removeCallbacks(surveyNotifyRunnable)
        }
        handler.postDelayed(
            surveyNotifyRunnable,
            SURVEY_JOB_TIME
        )
    }

    fun init(context: Context) {
        LogUtils2.logDebug("$TAG", "SurveyManager init")
        this.context = context
        // registerActivityLifecycle reuses this instance instead of creating another.
        activityLifecycle = ActivityWatcher()
        handler = Handler(Looper.getMainLooper())
        registerActivityLifecycle()
        registerAppWatcher()
        getSurveyInfo()
    }

    /**
     * Returning to the app cancels a survey that hasn't fired yet.
     */
    fun onAppEnter() {
        removeAllMsg()
    }

    fun onAppExit() {
        val activities = ActivityStack.getInstance().activityMap
        // An empty or null stack returns here; ActivityWatcher.onNoActivity covers that case
        // instead.
        if (activities.isNullOrEmpty()) {
            return
        }
        // Schedules only when the home screen is on top, not when another app was opened.
        if (isHomeNow() && !isNotifying) {
            LogUtils2.logDebug("$TAG", "onAppExit, show notify")
            showSurveyNotify()
        }
    }

    fun unregisterAppWatcher() {
        LogUtils2.logInfo("$TAG", "unregisterAppWatcher")
        try {
            OplusAppSwitchManager.getInstance().unregisterAppSwitchObserver(
                context,
                surveyAppSwitchObserver
            )
        } catch (t: Throwable) {
            LogUtils2.logError("$TAG", "unregisterAppWatcher error!!")
        }
    }

    /**
     * Posted on the main-looper handler, so the show logic and preference writes run on the main
     * thread.
     */
    private inner class NotifyRunnable : Runnable {
        override fun run() {
            showNotificationSafely()
        }
    }

    private inner class ActivityWatcher : ActivityLifecycleCallback {
        override fun onNoActivity() {
            val activities = ActivityStack.getInstance().activityMap
            // Rechecks the stack, because the callback alone doesn't guarantee the map is empty
            // when this runs.
            if (!activities.isNullOrEmpty()) {
                return
            }
            if (!isNotifying) {
                LogUtils2.logDebug("$TAG", "no more activity")
                showSurveyNotify()
            }
        }
    }
}
