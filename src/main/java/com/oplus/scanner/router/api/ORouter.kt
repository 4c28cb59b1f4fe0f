/*
 * Starts an activity chosen by a string tag. Builder collects the tag, intent extras, action,
 * flags and an optional transition into one RouterData, and build wraps it in an ORouter. launch
 * then resolves the tag to a class through ComponentInit.findRouterClass before starting it.
 * Builder calls return the builder so they chain, and build hands over the same RouterData rather
 * than a copy, so later builder calls still change it.
 */
package com.oplus.scanner.router.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.oplus.scanner.router.api.init.ComponentInit

class ORouter private constructor(private val data: RouterData) {

    fun launch(requestCode: Int? = null) {
        val type = data.routerType
        // If no tag is set, or the tag is not registered, launch returns here and starts nothing;
        // the unregistered case only shows up as a warning in the log.
        val routerClass = type?.let { ComponentInit.findRouterClass(it) } ?: return
        val intent: Intent = data.intent.setClass(data.context, routerClass)
        // A result is requested only from an Activity context. With any other context, or with a
        // null requestCode, the code is dropped and a plain start is used.
        if (requestCode != null && data.context is Activity) {
            data.context.startActivityForResult(intent, requestCode)
        } else {
            data.context.startActivity(intent)
        }

        // The transition applies only when both animations are set and the context is an Activity.
        // It is called right after the start call, as overridePendingTransition requires.
        val enterAnim = data.enterAnim ?: return
        val exitAnim = data.exitAnim ?: return
        if (data.context is Activity) {
            data.context.overridePendingTransition(enterAnim, exitAnim)
        }
    }

    class Builder(context: Context) {
        private val routerData: RouterData = RouterData(context)

        fun build(): ORouter {
            return ORouter(routerData)
        }

        fun setTransition(enterAnim: Int, exitAnim: Int): Builder {
            routerData.enterAnim = enterAnim
            routerData.exitAnim = exitAnim
            return this
        }

        fun putBoolean(key: String, value: Boolean): Builder {
            routerData.intent.putExtra(key, value)
            return this
        }

        fun putExtras(bundle: Bundle): Builder {
            routerData.intent.putExtras(bundle)
            return this
        }

        fun putFloat(key: String, value: Float): Builder {
            routerData.intent.putExtra(key, value)
            return this
        }

        fun putInt(key: String, value: Int): Builder {
            routerData.intent.putExtra(key, value)
            return this
        }

        fun putIntArray(key: String, value: IntArray): Builder {
            routerData.intent.putExtra(key, value)
            return this
        }

        fun putString(key: String, value: String): Builder {
            routerData.intent.putExtra(key, value)
            return this
        }

        fun putStringArrayList(key: String, value: ArrayList<String>): Builder {
            routerData.intent.putExtra(key, value)
            return this
        }

        fun setAction(action: String): Builder {
            routerData.intent.setAction(action)
            return this
        }

        /**
         * Replaces any flags set before instead of adding to them.
         */
        fun setFlags(flags: Int): Builder {
            routerData.intent.setFlags(flags)
            return this
        }

        /**
         * The tag is the key that findRouterClass looks up in ComponentInit.
         */
        fun setTag(tag: String): Builder {
            routerData.routerType = tag
            return this
        }
    }

    class RouterData(val context: Context) {
        val intent: Intent by lazy { Intent() }
        var routerType: String? = null
        var enterAnim: Int? = null
        var exitAnim: Int? = null
    }
}
