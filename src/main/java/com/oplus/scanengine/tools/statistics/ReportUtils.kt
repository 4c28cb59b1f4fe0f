/*
 * Turns report payloads into strings for statistics. aESEncode and aESDecode run AES with a fixed
 * key taken from encodeRules and carry the ciphertext as Base64 text. getBase64FromBitmap scales a
 * bitmap to fit within size pixels and writes it as Base64 JPEG. getValueFromBitmap chains the
 * two, so an image becomes Base64 JPEG text that is encrypted and Base64-encoded again. Cipher
 * failures and compression IOExceptions are logged and give an empty string.
 */
package com.oplus.scanengine.tools.statistics

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.oplus.scanengine.tools.utils.LogUtils
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object ReportUtils {

    const val TAG = "ReportUtils"
    /**
     * The UTF-8 bytes of this 16-character string are the key, so its length selects AES-128; a
     * byte length other than 16, 24 or 32 makes init throw, which both cipher methods catch.
     */
    private val encodeRules = "AES_KEY_16_BYTES"

    /**
     * 使用AES算法给上报信息加密
     */
    fun aESEncode(content: String): String {
        LogUtils.d(TAG, "aESEncode")
        return try {
            // Only the algorithm name is given, so mode and padding are the provider's default for
            // "AES", and aESDecode must request the same transformation to reverse it.
            val cipher = Cipher.getInstance("AES")
            val key = SecretKeySpec(encodeRules.toByteArray(Charsets.UTF_8), "AES")
            cipher.init(Cipher.ENCRYPT_MODE, key)
            Base64.getEncoder().encodeToString(cipher.doFinal(content.toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            LogUtils.e(TAG, "error :${e.message}")
            ""
        }
    }

    /**
     * 解密AES加密信息
     */
    fun aESDecode(content: String): String {
        LogUtils.d(TAG, "aESDecode")
        return try {
            val cipher = Cipher.getInstance("AES")
            val key = SecretKeySpec(encodeRules.toByteArray(Charsets.UTF_8), "AES")
            cipher.init(Cipher.DECRYPT_MODE, key)
            // Expects the Base64 text from aESEncode; a malformed string or a different key throws
            // and returns "", the same value an encrypted empty string decodes to.
            String(cipher.doFinal(Base64.getDecoder().decode(content)), Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtils.e(TAG, "error :${e.message}")
            ""
        }
    }

    /**
     * Bitmap转Base64
     */
    fun getBase64FromBitmap(
        bitmap: Bitmap,
        size: Int
    ): String {
        LogUtils.d(TAG, "getBase64FromBitmap")
        val matrix = Matrix()
        // The smaller ratio makes the longer side equal size and keeps the aspect ratio: a 600x400
        // bitmap with size 300 gives min(0.5, 0.75) = 0.5 and a 300x200 copy; smaller bitmaps are
        // scaled up.
        val scale = Math.min(size * 1f / bitmap.width, size * 1f / bitmap.height)
        matrix.postScale(scale, scale)

        val resizedBitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

        var result = ""
        val outputStream = ByteArrayOutputStream()
        try {
            // JPEG at quality 100; android.util.Base64 DEFAULT inserts line breaks, unlike the
            // java.util encoder used for the ciphertext.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            result = android.util.Base64.encodeToString(
                outputStream.toByteArray(),
                android.util.Base64.DEFAULT
            )
        } catch (e: IOException) {
            LogUtils.e(TAG, "bitmap to Base64 error: ${e.message}")
        } finally {
            outputStream.flush()
            outputStream.close()
            // Only a separate scaled copy is recycled, so the caller's bitmap stays usable after
            // this method.
            if (resizedBitmap !== bitmap) {
                resizedBitmap.recycle()
            }
        }
        return result
    }

    /**
     * Base64转Bitmap
     */
    fun base64ToBitmap(encodedString: String?): Bitmap {
        // Takes plain Base64 from getBase64FromBitmap; values from getValueFromBitmap must first
        // pass through aESDecode.
        val decodedBytes = android.util.Base64.decode(encodedString, android.util.Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * 获得从Bitmap到加密后字符串值
     */
    fun getValueFromBitmap(bitmap: Bitmap?, size: Int = 300): String {
        LogUtils.d(TAG, "getValueFromBitmap")
        // A recycled bitmap is rejected before getBase64FromBitmap can read its pixels; both
        // rejected cases return "".
        return if (bitmap == null || bitmap.isRecycled) {
            LogUtils.d(TAG, "error bitmap!!!")
            ""
        } else aESEncode(getBase64FromBitmap(bitmap, size))
    }
}
