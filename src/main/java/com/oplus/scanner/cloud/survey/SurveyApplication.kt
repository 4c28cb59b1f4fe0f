/*
 * Starts the survey module's application. attachBaseContext publishes the instance in surveyApp,
 * and onCreate stores the given Application. Only in the main process does onCreate then
 * initialise OpenIdUtils and SurveyManager, so other processes never start the survey.
 */
package com.oplus.scanner.cloud.survey

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import app.base.BaseApplication
import com.oplus.scanner.common.utils.ProcessUtils
import openid.OpenIdUtils

class SurveyApplication : BaseApplication() {

    /**
     * Assigned only in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var application: Application
        private set

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        surveyApp = this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(app: Application) {
        super.onCreate(app)
        application = app
        //判断是否是主进程
        if (ProcessUtils.isMainProcess(app)) {
            OpenIdUtils.init(app)
            SurveyManager.getInstance().init(app)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    companion object {
        const val PACKAGE_NAME = "com.coloros.ocrscanner"
        /**
         * Set in attachBaseContext, which runs before onCreate, so it is available before
         * application is.
         */
        lateinit var surveyApp: SurveyApplication
    }
}
