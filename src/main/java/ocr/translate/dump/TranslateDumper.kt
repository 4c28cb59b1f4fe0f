/*
 * Writes debug snapshots of each translation rendering stage into the dump directory. This happens
 * only while the system property debug.ocrscanner.dump_translate reads "true", and each dump
 * checks it per call, so toggling takes effect at once. File names carry an id and a stage number,
 * from 1 for the source to 6 for the render border, so one run's files sort in pipeline order.
 * Calls without an id reuse the timestamp recorded by the latest dumpSource, so dumpSource should
 * run first.
 */
package ocr.translate.dump

import android.graphics.Bitmap
import app.core.DumpHelper
import app.core.DumpPaths
import app.listeners.ResultViewListener
import com.oplus.scanner.common.utils.SystemPropertiesUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 翻译渲染过程 Dump 器
 * 用于调试翻译图片处理步骤
 */
class TranslateDumper : ResultViewListener {

    private val dumpDir: File = DumpPaths.getDumpDir()
    private val dateFormat: SimpleDateFormat = DumpPaths.dateFormat

    // 未传入 id 时使用最近一次 dump 原始图片的时间作为文件标识
    private var lastId: String = "none"

    /**
     * 检查是否启用翻译 dump
     */
    private fun isDumpEnabled(): Boolean {
        // Any value other than exactly "true" disables dumping, including an unset property, which
        // falls back to "false".
        return SystemPropertiesUtils.get(DUMP_TRANSLATE_KEY, "false") == "true"
    }
    
    override fun isEnabled(): Boolean {
        return isDumpEnabled()
    }


    /**
     * Dump 翻译结果
     */
    override fun dumpDisplayData(id: String?, any: Any) {
        if (!isDumpEnabled()) return
        DumpHelper.dumpPackableToJson(
            any,
            File(dumpDir, "id[${id ?: lastId}]_translate_2_result.json")
        )
    }

    /**
     * Dump 带 Tag 的 Bitmap
     */
    override fun dumpRenderBorder(id: String?, tagBitmap: Bitmap) {
        if (!isDumpEnabled()) return
        DumpHelper.dumpToJpeg(
            tagBitmap,
            File(dumpDir, "id[${id ?: lastId}]_translate_6_render_border.jpg")
        )
    }

    /**
     * Dump 边框图片
     */
    override fun dumpBorder(id: String?, bitmap: Bitmap) {
        if (!isDumpEnabled()) return
        DumpHelper.dumpToJpeg(
            bitmap,
            File(dumpDir, "id[${id ?: lastId}]_translate_3_border.jpg")
        )
    }

    /**
     * Dump 渲染数据列表
     * 输出为 JSON 文件，方便序列化调试
     */
    override fun dumpRenderDataList(id: String?, renderDataList: Any) {
        if (!isDumpEnabled()) return
        DumpHelper.dumpPackableToJson(
            renderDataList,
            File(dumpDir, "id[${id ?: lastId}]_translate_5_render_data_list.json")
        )
    }

    /**
     * Dump 原始图片，并记录当前时间作为后续默认的文件标识
     */
    override fun dumpSource(id: String?, bitmap: Bitmap) {
        if (!isDumpEnabled()) return
        val time = dateFormat.format(Date())
        // lastId is updated even when an id is passed, so later id-less calls use this time rather
        // than that id.
        lastId = time
        DumpHelper.dumpToJpeg(
            bitmap,
            File(dumpDir, "id[${id ?: time}]_translate_1_src.jpg")
        )
    }

    /**
     * Dump 最终渲染图片
     */
    override fun dumpRender(id: String?, bitmap: Bitmap) {
        if (!isDumpEnabled()) return
        DumpHelper.dumpToJpeg(
            bitmap,
            File(dumpDir, "id[${id ?: lastId}]_translate_4_render.jpg")
        )
    }

    companion object {
        private const val DUMP_TRANSLATE_KEY = "debug.ocrscanner.dump_translate"
    }

}
