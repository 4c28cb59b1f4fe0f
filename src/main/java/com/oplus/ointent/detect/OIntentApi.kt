/*
 * Public static entry point that configures logging and the scene manager, then detects intents in
 * a text for a predefined scene or for an ad-hoc list of intent types. Each public detect variant
 * reduces the context to the application context, asks SceneManager for a scene, and passes it to
 * the private detect. That method adds any online-disabled types to the options, builds a matching
 * input/output pair through the scene, and runs the scene. When the first pass yields one full
 * token, it can run a second pass with TOKEN disabled and return that result instead; release
 * passes cleanup to SceneManager.
 */
package com.oplus.ointent.detect

import android.app.Application
import android.content.Context

import com.oplus.ointent.api.base.IntentOptions
import com.oplus.ointent.api.config.IntentOutput
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.OIntent
import com.oplus.ointent.api.utils.IntentLog
import com.oplus.ointent.detect.scene.ClipboardScene
import com.oplus.ointent.detect.scene.IScene
import com.oplus.ointent.detect.scene.IntentScene
import com.oplus.ointent.detect.scene.SceneManager
import com.oplus.ointent.detect.trigger.TriggerSettings

object OIntentApi {

    private const val TAG = "OIntentApi"

    init {
        IntentLog.i(TAG, "OIntentApi sdk 1.1.8-beta3030fbf")
    }

    /**
     * Shared default for init, so every call that omits settings hands SceneManager this same
     * TriggerSettings instance.
     */
    private val DEFAULT_SETTINGS = TriggerSettings()

    //******************** API Function **********************/

    /**
     * 初始化OIntentApi
     * @param isDebug debug模式下打开日志
     * @param isLogEnabled 可显式打开日志
     * @param isPreload 是否提前初始化本地模型
     */
    @JvmStatic
    @JvmOverloads
    fun init(
        context: Context,
        isDebug: Boolean = true,
        isLogEnabled: Boolean = false,
        isPreload: Boolean = true,
        settings: TriggerSettings = DEFAULT_SETTINGS

    ) {
        IntentLog.i(TAG, "init $isDebug $isLogEnabled $isPreload")
        // An Application is used as is and any other context is swapped for its
        // applicationContext, so a short-lived context such as an Activity is not what IntentLog
        // and SceneManager receive.
        val appContext: Context = if (context is Application) context else context.applicationContext
        // Logging turns on if either flag is true; because isDebug defaults to true, a caller must
        // pass false for both flags to keep it off.
        IntentLog.init(appContext, isDebug || isLogEnabled)
        SceneManager.INSTANCE.init(appContext, settings, isPreload, isLogEnabled)
    }

    @JvmStatic
    @JvmOverloads
    fun detect(context: Context, sceneType: IntentScene, text: String, options: IntentOptions? = null): List<OIntent>? {
        // Returns only intentList, which may be null, and drops the rest of the IntentOutput.
        return detectWithOutput(context, sceneType, text, options).intentList
    }

    @JvmStatic
    fun detectDefault(context: Context, text: String): List<OIntent>? {
        // Uses IntentScene.DEFAULT and no options, so the cloned default options apply.
        return detect(context, IntentScene.DEFAULT, text)
    }

    @JvmStatic
    @JvmOverloads
    fun detect(
        context: Context,
        typeList: Array<IntentType>,
        name: String,
        text: String,
        options: IntentOptions? = null
    ): List<OIntent>? {
        return detectWithOutput(context, typeList, name, text, options).intentList
    }

    @JvmStatic
    fun detectWithOutput(
        context: Context,
        sceneType: IntentScene,
        text: String,
        options: IntentOptions?
    ): IntentOutput {
        val appContext: Context = if (context is Application) context else context.applicationContext
        // A scene is requested from SceneManager on every call rather than kept here.
        val detectScene = SceneManager.INSTANCE.createScene(sceneType, appContext)
        // A null options argument falls back to a copy of IntentOptions.DEFAULT_OPTIONS.
        return detect(detectScene, text, options ?: IntentOptions.DEFAULT_OPTIONS.clone())
    }

    @JvmStatic
    fun detectWithOutput(
        context: Context,
        typeList: Array<IntentType>,
        name: String,
        text: String,
        options: IntentOptions?
    ): IntentOutput {
        val appContext: Context = if (context is Application) context else context.applicationContext
        // The caller's name labels the scene and typeList is passed as its type list.
        val detectScene = SceneManager.INSTANCE.createScene(appContext, name, typeList)
        return detect(detectScene, text, options ?: IntentOptions.DEFAULT_OPTIONS.clone())
    }

    // 释放检测资源
    @JvmStatic
    fun release(){
        // Releases whatever SceneManager holds; this object keeps no detection state of its own.
        SceneManager.INSTANCE.release()
    }

    //******************** INNER Function **********************/

    private fun detect(detectChain: IScene, input: String, options: IntentOptions): IntentOutput {
        // Start time for the cost that is logged at both return points.
        val startTime = System.currentTimeMillis()
        // Online-disabled types must be added before createIO, because AbsScene.createIO stores a
        // clone of the options in the input, and later changes to options would not reach it.
        SceneManager.INSTANCE.getOnlineDisabled()?.let {
            options.addDisabled(it)
        }

        IntentLog.i(TAG, "detect start. scene = $detectChain, options = $options")

        val ioPair = detectChain.createIO(input, options)
        val intentInput = ioPair.component1()
        val intentOutput = ioPair.component2()

        // detect one input, and output to list
        detectChain.detect(intentInput, intentOutput)

        // check token scene result after detect(token first)
        if (options.fullTokenSecondDetect && detectChain !is ClipboardScene) {
            // The second pass runs only when the first output is one full token for the whole
            // input, and never for ClipboardScene.
            if (intentOutput.isJustOneFullToken(input)) {
                // The second pass works on a clone, so options keeps its own disabled list.
                val tmpOptions = options.clone()
                val disabledArray = options.disabled ?: emptyArray()
                // Puts TOKEN first and shifts the existing disabled types back by one: disabled
                // [EMAIL, PHONE] becomes [TOKEN, EMAIL, PHONE], and a null list becomes [TOKEN].
                val disabledArray1 = Array(disabledArray.size + 1) {
                    if (it == 0) IntentType.TOKEN else disabledArray[it - 1]
                }
                tmpOptions.disabled = disabledArray1
                IntentLog.i(TAG, "detect filter for token scene = $detectChain, tmp = $tmpOptions")

                val ioPair1 = detectChain.createIO(input, tmpOptions)
                val intentInput1 = ioPair1.component1()
                val intentOutput1 = ioPair1.component2()
                detectChain.detect(intentInput1, intentOutput1)

                // The token-free result replaces the first one only when it holds two or more
                // intents; with zero or one, the single-token output is returned.
                if ((intentOutput1.intentList?.size ?: 0) > 1) {
                    IntentLog.i(TAG, "detect end. cost ${System.currentTimeMillis() - startTime}ms")
                    return intentOutput1
                }
            }
        }

        IntentLog.i(TAG, "detect end. cost ${System.currentTimeMillis() - startTime}ms")
        return intentOutput
    }
}
