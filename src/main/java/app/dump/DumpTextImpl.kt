package app.dump

import android.graphics.Bitmap
import app.core.DumpPaths
import app.dumping.TextDumpCallback
import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.oplus.scanner.common.utils.DumpUtils
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.WorkExecutor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class DumpTextImpl : TextDumpCallback {
    /**
     * The directory is read once, when this object is built.
     */
    private val dumpDir: File = DumpPaths.dumpDir()

    private var fileNamePrefix = "none"

    private val dateFormat: SimpleDateFormat = DumpPaths.dateFormat()

    override fun dumpTextAfterSort(any: Any) {
        LogUtils2.logDebug(TAG, "dump text after sort!")
        // File writing runs on WorkExecutor, off the calling thread.
        WorkExecutor.execute {
            saveSortedOcrResult(any)
        }
    }

    override fun dumpTextBeforeSort(any: Any) {
        LogUtils2.logDebug(TAG, "dump text before sort!")
        WorkExecutor.execute {
            saveOcrResult(any)
        }
    }

    override fun dumpParagraphImage(tagBitmap: Bitmap) {
        WorkExecutor.execute {
            saveParagraphImage(tagBitmap)
        }
    }

    override fun dumpImage(bitmap: Bitmap) {
        LogUtils2.logDebug(TAG, "dump image!")
        // Only dumpImage renews the prefix, so later text and paragraph dumps share this image's
        // timestamp. Before any image they use "none".
        fileNamePrefix = dateFormat.format(Date())
        WorkExecutor.execute {
            saveSourceImage(bitmap)
        }
    }

    private fun saveSourceImage(bitmap: Bitmap) {
        // Queued saves read fileNamePrefix when they run, not when they are queued.
        val outputFile = File(dumpDir, "${fileNamePrefix}_src_img.jpg")
        DumpUtils.saveBitmap(bitmap, outputFile)
    }

    private fun saveParagraphImage(paragraphBitmap: Bitmap) {
        val outputFile = File(dumpDir, "${fileNamePrefix}_paragraph_img.jpg")
        DumpUtils.saveBitmap(paragraphBitmap, outputFile)
    }

    private fun saveOcrResult(result: Any) {
        val outputFile = File(dumpDir, "${fileNamePrefix}_ocr_result.json")
        // Gson turns the object into JSON, and fastjson re-parses that so it can be
        // pretty-printed.
        val parse = JSON.parse(Gson().toJson(result))
        val text = JSON.toJSONString(parse, true)
        DumpUtils.saveText(text, outputFile)
    }

    private fun saveSortedOcrResult(result: Any) {
        val outputFile = File(dumpDir, "${fileNamePrefix}_ocr_result_sorted.json")
        val parse = JSON.parse(Gson().toJson(result))
        val text = JSON.toJSONString(parse, true)
        DumpUtils.saveText(text, outputFile)
    }
    companion object {
        private const val TAG = "DumpTextImpl"
    }
}
