/*
 * Stores two bitmaps in the disk cache: a temporary one under a key kept in preferences, and a
 * confirmed one under a fixed key. All storage goes through DiskCacheManager, and registered
 * listeners are notified only when the confirmed bitmap is saved, not when the temporary one
 * changes.
 */
package com.oplus.scanner.common.core.others

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.utils.HashUtils
import com.oplus.scanner.common.utils.PreferenceUtils
import app.core2.CoreApplication
import java.util.concurrent.CopyOnWriteArrayList

object DetectTemp {
    /**
     * Reused from preferences when present; otherwise a hash of the current time is generated and
     * stored, so later runs read and write the same cache entry.
     */
    private val tempImageKey: String by lazy {
        val context: Context = CoreApplication.instance.application
        var tmpKey = PreferenceUtils.getPreference(context, "pref_detect_temp_key", "")
        if (TextUtils.isEmpty(tmpKey)) {
            tmpKey = HashUtils.hash(System.currentTimeMillis().toString())
            PreferenceUtils.putPreference(context, "pref_detect_temp_key", tmpKey)
        }
        tmpKey
    }

    /**
     * The copy-on-write list lets saveConfirmBitmap iterate while a listener adds or removes
     * itself inside onChanged.
     */
    private val listeners = CopyOnWriteArrayList<DetectTempListener>()

    private const val KEY_CONFIRM: String = "temp_key_confirm"


    fun removeTempBitmap() {
        DiskCacheManager.instanceLazy().cacheBitmap(tempImageKey, loadTempBitmap(), true)
    }

    fun loadTempBitmap(): Bitmap? {
        return DiskCacheManager.instanceLazy().getBitmap(tempImageKey)
    }

    fun saveTempBitmap(value: Bitmap?) {
        DiskCacheManager.instanceLazy().putSingleBitmap(tempImageKey, value)
    }

    fun saveConfirmBitmap(value: Bitmap?) {
        DiskCacheManager.instanceLazy().cacheBitmap(KEY_CONFIRM, value)
        for (listener in listeners) {
            listener.onChanged()
        }
    }

    fun loadConfirmBitmap(): Bitmap? {
        return DiskCacheManager.instanceLazy().getBitmap(KEY_CONFIRM)
    }

    fun addListener(listener: DetectTempListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: DetectTempListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }


    interface DetectTempListener {
        fun onChanged()
    }
}
