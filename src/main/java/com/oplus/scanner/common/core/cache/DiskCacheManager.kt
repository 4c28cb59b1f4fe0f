/*
 * Caches bitmaps and strings in two in-memory LRU maps and in a disk LRU cache under the app cache
 * directory, where a bitmap is stored as its JPEG bytes held in a String. Strings pass through
 * SecureUtils.encrypt before being written and SecureUtils.decrypt after being read. getBitmap
 * checks memory first, then decodes the disk entry and puts it back in the weak cache. The maps
 * live in the companion object, so every caller of the lazily created instance shares them.
 */
package com.oplus.scanner.common.core.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import app.core2.CoreApplication
import com.oplus.scanner.common.utils.HashUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.SecureUtils
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.ref.WeakReference

class DiskCacheManager private constructor() {
    /**
     * Opened on first use with one value per entry, which is why stream index 0 is used below, and
     * a cap of 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private val diskCache by lazy {
        DiskLruCache.open(
            CoreApplication.instance.application.cacheDir, 1, 1,
            100 * 1024 * 1024
        )
    }

    /**
     * Empties only the weak-reference map; the bitmap stored by putSingleBitmap stays.
     */
    fun clearMemoryCache() {
        bitmapRefCache.evictAll()
    }

    fun getBitmap(key: String): Bitmap? {
        // test cache from memory ...
        bitmapCache[key]?.also {
            LogUtils2.logDebug(TAG, "get bitmap from memory cache single")
            if (!it.isRecycled) {
                return it
            }
        }
        // A weak entry yields null once its bitmap is collected, and a recycled bitmap in either
        // map is skipped, so the lookup moves on to the next source.
        bitmapRefCache[key]?.get()?.also {
            LogUtils2.logDebug(TAG, "get bitmap from memory cache")
            if (!it.isRecycled) {
                return it
            }
        }

        // fall back to the disk cache
        return getString(key)?.let {
            return try {
                val arr = it.toByteArray(charset)
                if (null != arr) {
                    val bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.size)
                    bitmapRefCache.put(key, WeakReference(bitmap))
                    bitmap
                } else {
                    null
                }
            } catch (error: Exception) {
                LogUtils2.logError(TAG, "get bitmap from key error = $error")
                null
            }
        }
    }

    /**
     * Encodes at JPEG quality 100; a null bitmap or a compress error yields an empty string.
     */
    private fun bitmapToString(bitmap: Bitmap?): String {
        return bitmap?.let {
            return try {
                val outputStream = ByteArrayOutputStream()
                it.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                val arr = outputStream.toByteArray()
                String(arr, charset)
            } catch (error: Exception) {
                LogUtils2.logError(TAG, "bitmap to string error = $error")
                ""
            }
        } ?: ""
    }

    /**
     * Returns null when the key has no entry or when reading or decryption throws; the error is
     * only logged.
     */
    fun getString(key: String?): String? {
        try {
            val snap = diskCache.get(key)
            if (null != snap) {
                val bufferReader = BufferedReader(
                    InputStreamReader(snap.getInputStream(0))
                )
                val text = bufferReader.readText()
                bufferReader.close()
                diskCache.flush()
                return SecureUtils.decrypt(text)
            }
        } catch (error: Exception) {
            LogUtils2.logError(TAG, "cache manager get string error:$error")
        }
        return null
    }

    /**
     * The key is the hash of the encoded string, so identical JPEG output maps to the same entry;
     * callers keep the returned key to read the bitmap back through getBitmap.
     */
    fun putBitmap(bitmap: Bitmap?): String {
        val string = bitmapToString(bitmap)
        val key = HashUtils.hash(string)
        bitmap?.let {
            bitmapRefCache.put(key, WeakReference(it))
        }
        putString(key, string)
        return key
    }

    fun cacheBitmap(key: String, bitmap: Bitmap?, writeDisk: Boolean = true) {
        bitmap?.run {
            bitmapRefCache.put(key, WeakReference(this))
        }
        if (writeDisk) {
            val value = bitmapToString(bitmap)
            putString(key, value)
        }
    }

    /**
     * Any failure during the edit is logged and swallowed, so callers cannot tell whether the
     * value was stored.
     */
    fun putString(key: String?, value: String?) {
        try {
            val editor = diskCache.edit(key)
            val output = editor.newOutputStream(0)
            val writer = BufferedWriter(OutputStreamWriter(output))
            writer.write(SecureUtils.encrypt(value))
            writer.flush()
            writer.close()
            editor.commit()
            diskCache.flush()
        } catch (error: Exception) {
            LogUtils2.logError(TAG, "cache manager put string error:$error")
        }
    }

    /**
     * The strong map holds one entry, so each call evicts the previous bitmap.
     */
    fun putSingleBitmap(key: String, bitmap: Bitmap?) {
        bitmap?.also {
            bitmapCache.put(key, it)
        }
    }

    companion object {
        val instance by lazy { DiskCacheManager() }

        /** The name most callers fetch the shared instance under. */
        fun instanceLazy(): DiskCacheManager = instance
        private const val TAG = "DiskCacheManager"
        // One char per byte, so the JPEG bytes come back unchanged from the string kept on disk.
        private val charset = Charsets.ISO_8859_1

        /**
         * Holds ten entries, because LruCache counts each entry as one by default.
         */
        private val bitmapRefCache = LruCache<String, WeakReference<Bitmap>>(10)
        private val bitmapCache = LruCache<String, Bitmap>(1)
    }

}
