/*
 * Writes debug snapshots of a bitmap and its text into timestamped files under dump_log in the
 * app's files directory, pretty-printing the text when it parses as a JSON object. The dump entry
 * point does nothing while ENABLED is false, but saveBitmap and saveText write regardless and
 * create the target's folder first. Both writers delete any existing file at the path before
 * writing, and they log and swallow failures.
 */
package com.oplus.scanner.common.utils

import android.content.Context
import android.graphics.Bitmap
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.random.Random

object DumpUtils {

    private const val TAG = "DumpUtils"

    private const val ENABLED = false

    @JvmStatic
    fun dump(context: Context, bitmap: Bitmap?, text: String?) {
        if (!ENABLED) {
            return
        }
        // One prefix is shared by both outputs, so a snapshot's image and text files carry the
        // same timestamp and random suffix.
        val path = createDumpFileName(context)
        bitmap?.let {
            writeBitmap(it, "${path}_img.jpg")
        }
        text?.let {
            writeText(formatJson(it), "${path}_text.txt")
        }
    }

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap?, file: File) {
        ensureDirectory(file)
        val path = file.absolutePath
        writeBitmap(bitmap, path)
    }

    @JvmStatic
    fun saveText(text: String?, file: File) {
        if (text == null) {
            return
        }
        ensureDirectory(file)
        writeText(text, file.absolutePath)
    }


    private fun createDumpFileName(context: Context): String {
        val format = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH_mm_ss_SSS", Locale.US)
        val timestamp = LocalDateTime.now().format(format)
        // Random.nextInt's upper bound is exclusive, so the suffix is 10000 to 99998, which keeps
        // two dumps made in the same millisecond from sharing a name in most cases.
        val random = Random.nextInt(10000, 99999)
        val fileName = "cache_${timestamp}_$random"
        val dir = File(context.filesDir, "dump_log")
        // Returns an empty prefix when the folder can't be made.
        if (!dir.isDirectory && !dir.mkdirs()) return ""
        return "${dir.path}${File.separatorChar}$fileName"
    }

    private fun writeBitmap(bitmap: Bitmap?, path: String): Boolean {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        try {
            return ImageUtils.saveBitmap(bitmap, file)
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "save bitmap error = $e")
            return false
        }
    }

    private fun writeText(text: String, path: String): Boolean {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        try {
            // use closes the stream even when returning from inside the block.
            FileOutputStream(file).use { outputStream ->
                outputStream.write(text.toByteArray(StandardCharsets.UTF_8))
                outputStream.flush()
                return true
            }
        } catch (e: IOException) {
            LogUtils2.logError(TAG, "save text err = ${e.message}")
            return false
        }
    }

    /**
     * Only JSON objects are reformatted; an array, a primitive or invalid text makes the parser or
     * asJsonObject throw, and the text is then kept as given.
     */
    private fun formatJson(jsonStr: String): String = try {
        val json = JsonParser.parseString(jsonStr).asJsonObject
        val gson = GsonBuilder()
            .setPrettyPrinting().create()
        gson.toJson(json)
    } catch (e: Exception) {
        LogUtils2.logDebug(TAG, "format error: $e")
        jsonStr
    }


    private fun ensureDirectory(file: File) {
        var file = file
        // For a file path the parent folder is created; an existing directory is used as it is.
        if (!file.isDirectory) {
            file = file.parentFile
        }
        LogUtils2.logDebug(TAG, "directoryFile = " + file.absolutePath)
        val dir = File("${file.absolutePath}/")
        if(!dir.exists()){
            dir.mkdirs()
        }
    }

    private val executor by lazy {
        Executors.newCachedThreadPool()
    }

    // The name another caller uses for saveText.
    @JvmStatic
    fun saveString(text: String?, file: File) = saveText(text, file)
}
