/*
 * Asks the launcher to pin a shortcut that fires an action intent inside this app, and reports
 * whether the app has any mutable dynamic or pinned shortcuts. addShortcut also builds a broadcast
 * for the system to send back once the pin succeeds. hasShortcuts merges both shortcut lists and
 * counts each id once.
 */
package com.oplus.scanner.common.utils

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.PersistableBundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

object ShortcutUtils {
    private const val TAG = "ShortcutUtils"

    @JvmStatic
    fun addShortcut(
        context: Context?,
        clazz: Class<*>?,
        action: String,
        @StringRes labelRes: Int,
        @DrawableRes drawableRes: Int,
        skipConfirm: Boolean,
    ) {
        val shortcutManager = context?.getSystemService(Context.SHORTCUT_SERVICE) as? ShortcutManager
        // A missing context, class or service, or a launcher that cannot pin, ends the call with
        // only a log entry.
        if (context == null || clazz == null || shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported) {
            LogUtils2.logError(TAG, "addShortcut fail: is null or not isRequestPinShortcutSupported")
            return
        }
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        intent.putExtra("duplicate", false)
        intent.putExtra("extra_from_package", "com.android.launcher")
        val componentName = ComponentName(context.applicationInfo.packageName, clazz.name)
        val name = context.resources.getString(labelRes)
        // The label text doubles as the shortcut id, so two shortcuts with the same label text
        // share one id.
        val shortcutInfo = ShortcutInfo.Builder(context, name)
            .setIcon(Icon.createWithResource(context, drawableRes))
            .setShortLabel(name)
            .setActivity(componentName)
            .setLongLabel(name)
            .setIntent(intent).apply {
                // The SKIP_CONFIRM extra is added only when skipConfirm is true; the shortcut is
                // otherwise built the same way.
                if (skipConfirm) {
                    val persistableBundle = PersistableBundle()
                    persistableBundle.putBoolean("SKIP_CONFIRM", true)
                    setExtras(persistableBundle)
                }
            }
            .build()
        // The result intent is given the same action as the shortcut intent. getBroadcast with
        // request code 1 wraps it so the system can send it when the shortcut is pinned.
        val resultIntent = shortcutManager.createShortcutResultIntent(shortcutInfo).apply {
            this.action = action
        }
        val result = PendingIntent.getBroadcast(
            context,
            1,
            resultIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        shortcutManager.requestPinShortcut(shortcutInfo, result?.intentSender)
        // This records that the request was made; whether the user accepted is known only from the
        // broadcast.
        LogUtils2.logDebug(TAG, "addShortcut success action=$action")
    }

    /** 是否有动态/固定快捷入口 */
    @JvmStatic
    fun hasShortcuts(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        val shortcutManager = context.applicationContext.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        val list = arrayListOf<ShortcutInfo>()
        val ids = hashSetOf<String>()
        // Immutable shortcuts, the ones declared in the manifest, are left out.
        shortcutManager.dynamicShortcuts.forEach { shortcutInfo ->
            if (!shortcutInfo.isImmutable) {
                list += shortcutInfo
                ids += shortcutInfo.id
                LogUtils2.logDebug(TAG, "add DynamicShortcuts ${shortcutInfo.id} ${shortcutInfo.shortLabel}")
            }
        }
        // A shortcut that is both dynamic and pinned is counted once through ids. For dynamic a
        // and pinned a and b, the list holds a and b and the result is true.
        shortcutManager.pinnedShortcuts.forEach { shortcutInfo ->
            if (!shortcutInfo.isImmutable && !ids.contains(shortcutInfo.id)) {
                list += shortcutInfo
                ids += shortcutInfo.id
                LogUtils2.logDebug(TAG, "add PinnedShortCuts ${shortcutInfo.id} ${shortcutInfo.shortLabel}")
            }
        }
        return list.size > 0
    }
}
