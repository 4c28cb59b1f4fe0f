/*
 * Writes debug dumps of a scan's source image, paragraph image and OCR results into the dump
 * directory, each write queued on WorkExecutor off the calling thread. dumpImage stamps a new
 * date-formatted prefix into fileNamePrefix, and the later text and paragraph dumps name their
 * files under that prefix, so one scan's files share a name stem. The image therefore needs to be
 * dumped first; until then, files are named under the prefix none.
 */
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
    private val dumpDir: File = DumpPaths.dumpDir()

    /**
     * Shared state between calls: only dumpImage sets it, and the other dump methods read it when
     * they queue their work.
     */
    private var fileNamePrefix = "none"

    private val dateFormat: SimpleDateFormat = DumpPaths.dateFormat()

    override fun dumpTextAfterSort(any: Any) {
        LogUtils2.logDebug(TAG, "dump text after sort!")
        // File writing runs on WorkExecutor, off the calling thread, under the prefix of the call.
        val prefix = fileNamePrefix
        WorkExecutor.execute {
            saveSortedOcrResult(any, prefix)
        }
    }

    override fun dumpTextBeforeSort(any: Any) {
        LogUtils2.logDebug(TAG, "dump text before sort!")
        val prefix = fileNamePrefix
        WorkExecutor.execute {
            saveOcrResult(any, prefix)
        }
    }

    override fun dumpParagraphImage(tagBitmap: Bitmap) {
        val prefix = fileNamePrefix
        WorkExecutor.execute {
            saveParagraphImage(tagBitmap, prefix)
        }
    }

    override fun dumpImage(bitmap: Bitmap) {
        LogUtils2.logDebug(TAG, "dump image!")
        // A prefix from the dump date format, so this scan's files read as that prefix followed by
        // _src_img.jpg, _paragraph_img.jpg and so on.
        val prefix = dateFormat.format(Date())
        fileNamePrefix = prefix
        WorkExecutor.execute {
            saveSourceImage(bitmap, prefix)
        }
    }

    private fun saveSourceImage(bitmap: Bitmap, prefix: String) {
        // Each save uses the prefix taken when it was queued, not the one current when it runs.
        val outputFile = File(dumpDir, "${prefix}_src_img.jpg")
        DumpUtils.saveBitmap(bitmap, outputFile)
    }

    private fun saveParagraphImage(paragraphBitmap: Bitmap, prefix: String) {
        val outputFile = File(dumpDir, "${prefix}_paragraph_img.jpg")
        DumpUtils.saveBitmap(paragraphBitmap, outputFile)
    }

    private fun saveOcrResult(result: Any, prefix: String) {
        val outputFile = File(dumpDir, "${prefix}_ocr_result.json")
        // The result is serialized with Gson, then reparsed and printed by fastjson with pretty
        // formatting on, so the file holds indented JSON.
        val parse = JSON.parse(Gson().toJson(result))
        val text = JSON.toJSONString(parse, true)
        DumpUtils.saveText(text, outputFile)
    }

    private fun saveSortedOcrResult(result: Any, prefix: String) {
        val outputFile = File(dumpDir, "${prefix}_ocr_result_sorted.json")
        val parse = JSON.parse(Gson().toJson(result))
        val text = JSON.toJSONString(parse, true)
        DumpUtils.saveText(text, outputFile)
    }
    companion object {
        private const val TAG = "DumpTextImpl"
    }
}
