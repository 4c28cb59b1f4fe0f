/*
 * Turns one page of document-extraction output into three parallel forms of the page: HTML for
 * on-screen rendering, HTML for export, and plain text for speech. parseExtractInfo walks the
 * page's blocks in order and drops filtered or empty ones. It passes each remaining block to
 * buildRenderHtml, buildExportHtml and extractPlainText, storing every result both in a joined
 * buffer and in maps keyed by the block's comma-joined bbox. Image blocks are cropped from the
 * source picture and saved under the app's files directory. Render HTML refers to a crop by a
 * plain path and export HTML by a FileProvider content URI. updateFormulaExtractInfo works on an
 * ExtractInfo shaped by parseExtractInfo, replaying its bbox list and turning formula blocks whose
 * parse came back empty into image crops.
 */
package app.formula

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.FileProvider
import app.log.DocScannerLog
import appcontext.AppContextHolder
import com.oplus.aiunit.superextraction.data.ImageExtractRspData
import com.oplus.aiunit.superextraction.data.SingleParaBlockData
import com.oplus.docscanner.common.utils.ImageUtils
import com.oplus.docscanner.ui.document.cache.ExtractInfo
import com.oplus.docscanner.ui.document.export.ExportHelper
import java.io.File
import java.util.regex.Pattern

/**
 * 图片解析的HTML渲染解析工具类
 *
 */
object ImageExtractParseUtils {
    private const val TAG: String = "ImageExtractDataParseUtils"
    /**
     * Block types dropped entirely by parseExtractInfo; they add nothing to any buffer, map or
     * bbox list.
     */
    private val FILTERED_BLOCK_TYPES = arrayOf("header", "footer", "unknown")
    // 块类型到CSS类名的映射
    private val TYPE_CLASS_MAP =
        mapOf(
            "title" to "title",
            "text" to "text",
            "image" to "image_body",
            "table" to "table_body",
            "page_number" to "text",
            "equation" to "interline_equation",
            "equation_block" to "interline_equation",
            "list" to "list",
            "table_caption" to "table_caption",
            "image_caption" to "image_caption",
            "table_footnote" to "table_footnote",
            "image_footnote" to "image_footnote",
        )

    // 公式配置
    private val DOLLAR_FORMULA_REGEX = "\\\$.+\\\$".toRegex()
    /**
     * Each formula pattern needs both delimiters on one line with at least one character between
     * them, since '.' does not match a newline; for example \(x\) matches but a lone \( does not.
     */
    private val PAREN_FORMULA_REGEX = "\\\\\\(.+\\\\\\)".toRegex()
    private val DOUBLE_DOLLAR_REGEX = "\\\$\\\$.+\\\$\\\$".toRegex()
    private val BRACKET_FORMULA_REGEX = "\\\\\\[.+\\\\\\]".toRegex()

    // 表格解析模式
    private val TABLE_PATTERN: Pattern =
        Pattern.compile("<table[^>]*>(.*?)</table>", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
    /**
     * Non-greedy groups with DOTALL let rows and cells span lines, while each match stops at the
     * first closing tag after its opening tag.
     */
    private val ROW_PATTERN: Pattern =
        Pattern.compile("<tr[^>]*>(.*?)</tr>", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)
    /**
     * Matches both td and th cells, so header cells become ordinary tab-separated fields.
     */
    private val CELL_PATTERN: Pattern =
        Pattern.compile("<t[dh][^>]*>(.*?)</t[dh]>", Pattern.DOTALL or Pattern.CASE_INSENSITIVE)

    /**
     * Gives the key used by every bbox map and list, e.g. [10,20,110,70] becomes "10,20,110,70"; a
     * null bbox yields an empty key.
     */
    private fun bboxToString(bbox: List<Int>?): String = bbox?.joinToString(",") ?: ""

    /**
     * Flattens only the first table in the string into tab-separated rows for speech, stripping
     * tags and entities from each cell. Rows without cells are skipped, and input without a table
     * comes back unchanged; <table><tr><td>a</td><th><b>b</b></th></tr></table> gives "a\tb".
     */
    private fun tableHtmlToText(html: String): String {
        val matcher = TABLE_PATTERN.matcher(html)
        if (!matcher.find()) return html

        val content = matcher.group(1) ?: return html
        val rowMatcher = ROW_PATTERN.matcher(content)
        val result = StringBuilder()

        // One list is reused across rows and cleared before each row's cells are collected.
        val cellsBuffer = ArrayList<String?>()
        while (rowMatcher.find()) {
            val rowContent = rowMatcher.group(1) ?: ""
            val cellMatcher = CELL_PATTERN.matcher(rowContent)
            cellsBuffer.clear()
            while (cellMatcher.find()) {
                val cellContent = cellMatcher.group(1) ?: ""
                cellsBuffer.add(cellContent.stripHtmlTags())
            }
            if (cellsBuffer.isNotEmpty()) {
                result.append(cellsBuffer.joinToString("\t")).append("\n")
            }
        }

        // Trimming removes the newline after the last row.
        return result.toString().trim()
    }

    /**
     * Builds a synthetic image block covering the whole picture inset by one pixel on every side,
     * used when no real block survives filtering. A 100x50 picture gives bbox [1,1,99,49]. A
     * decode failure, or a side of two pixels or less, yields null.
     */
    private fun createPictureBlock(path: String): SingleParaBlockData? {
        return runCatching {
            val picBitmap: Bitmap? = BitmapFactory.decodeFile(path)
            if (picBitmap == null) {
                DocScannerLog.d(TAG, "createPictureBlock picBitmap is null")
                return@runCatching null
            }
            if (picBitmap.width - 1 <= 1 || picBitmap.height - 1 <= 1) {
                DocScannerLog.d(TAG, "createPictureBlock picBitmap is too small")
                return@runCatching null
            }
            val bbox: ArrayList<Int> = arrayListOf(1, 1, picBitmap.width - 1, picBitmap.height - 1)
            // Only the dimensions are needed, so the bitmap is freed before the block is built.
            picBitmap.recycle()
            SingleParaBlockData(null, bbox, 0, 0, "image", "")
        }.onFailure { e ->
            DocScannerLog.w(TAG, "createPictureBlock onFailure: ${e.message}")
        }.getOrNull()
    }

    /**
     * Saves the block's crop and exposes it as a FileProvider content URI, granting a fixed
     * external package read access to that URI; if saving fails the tag gets an empty src.
     */
    private fun buildImageTag(
        data: SingleParaBlockData,
        path: String,
    ): String {
        val imgPath = saveBlockImage(data, path)
        val imgURI =
            imgPath?.let {
                // The saved path is relative to filesDir, so it is resolved against filesDir
                // before FileProvider is asked for a URI.
                val uri =
                    FileProvider.getUriForFile(
                        AppContextHolder.getAppContext(),
                        ExportHelper.AUTHORITY_FILE_PROVIDER,
                        File(AppContextHolder.getAppContext().filesDir, it),
                    )
                AppContextHolder.getAppContext().grantUriPermission(
                    "andes.oplus.documentsreader",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION,
                )
                uri
            }
        // 构建统一的img标签
        return "<img src='${imgURI ?: ""}'></img>"
    }

    /**
     * Crops the block's bbox out of the decoded picture, reading the bbox as xMin, yMin, xMax,
     * yMax; bbox [10,20,110,70] yields a 100x50 crop at (10,20). A null bbox gives a zero-size
     * crop and a box outside the picture an out-of-range one; createBitmap rejects both with an
     * exception, so null is returned.
     */
    private fun getBlockBitmap(
        data: SingleParaBlockData,
        path: String,
    ): android.graphics.Bitmap? =
        kotlin
            .runCatching {
                // A bbox with fewer than four entries throws here and also ends in null.
                val xMin = data.bbox?.get(0) ?: 0
                val yMin = data.bbox?.get(1) ?: 0
                val xMax = data.bbox?.get(2) ?: 0
                val yMax = data.bbox?.get(3) ?: 0

                val picBitmap: Bitmap? = BitmapFactory.decodeFile(path)
                val segmentImage: android.graphics.Bitmap? = picBitmap?.let { bitmap ->
                    val segmentImage =
                        android.graphics.Bitmap.createBitmap(bitmap, xMin, yMin, xMax - xMin, yMax - yMin)
                    segmentImage
                }
                if (picBitmap == null) {
                    DocScannerLog.e(TAG, "getBlockBitmap picBitmap is null")
                }
                segmentImage
            }.onFailure { e ->
                DocScannerLog.e(TAG, "getBlockBitmap onFailure: ${e.message}")
            }.getOrNull()

    /**
     * Writes the crop as a uniquely named file under filesDir/extract/extract_pic/ and returns its
     * path relative to filesDir. It returns null when saving fails or anything throws. Each call
     * writes a new file, so an image block handled by both the render and export builders is saved
     * twice.
     */
    private fun saveBlockImage(
        data: SingleParaBlockData,
        path: String,
    ): String? =
        kotlin
            .runCatching {
                // 创建文件路径
                val directory = File(AppContextHolder.getAppContext().filesDir, "extract/extract_pic/")
                if (!directory.exists()) {
                    directory.mkdirs()
                }

                // Timestamp plus random UUID keeps names from colliding, even within one
                // millisecond.
                val fileName = System.currentTimeMillis().toString() + "_" + java.util.UUID.randomUUID().toString() + ".jpg"
                val imgFile = File(directory, fileName)

                // 保存图片
                val segmentImage = getBlockBitmap(data, path)
                val suc = ImageUtils.saveBitmap(segmentImage, imgFile)
                // The crop is freed once written, whether or not saving succeeded.
                segmentImage?.recycle()
                DocScannerLog.d(TAG, "getImagePath result: $suc")
                if (suc) {
                    "extract/extract_pic/" + "/" + fileName
                } else {
                    null
                }
            }.onFailure { e ->
                DocScannerLog.d(TAG, "getImagePath onFailure: ${e.message}")
            }.getOrNull()

    /**
     * Render HTML refers to the saved crop by its filesDir-relative path with a leading slash
     * instead of a content URI; a failed save leaves src empty.
     */
    private fun buildImgTagForPath(
        data: SingleParaBlockData,
        path: String,
    ): String {
        val imgPath = saveBlockImage(data, path)
        return "<img src='${imgPath?.let { "/$it" } ?: ""}'></img>"
    }

    /**
     * True when any of the four inline or display formula delimiter pairs appears on a single line
     * of the content.
     */
    private fun containsFormula(content: String): Boolean =
        DOLLAR_FORMULA_REGEX.containsMatchIn(content) ||
            PAREN_FORMULA_REGEX.containsMatchIn(content) ||
            DOUBLE_DOLLAR_REGEX.containsMatchIn(content) ||
            BRACKET_FORMULA_REGEX.containsMatchIn(content)

    /**
     * Wraps one block in export markup with fixed inline styles: titles in a 16px h1, tables and
     * images in a div, and every other type in a 14px p. Tables get bordered, centred cells, text
     * and equation blocks get LATEX markers around formulas, and images become content-URI img
     * tags.
     */
    private fun buildExportHtml(
        data: SingleParaBlockData,
        path: String,
    ): String {
        val builder = StringBuffer()

        // 预计算类型检查，避免重复调用
        val isTitle = data.type == "title"
        val isTable = data.type == "table"
        val isImage = data.type == "image"

        // 开始标签
        if (isTitle) {
            builder.append("<h1 style=\"font-size: 16px;\">")
        } else if (isTable || isImage) {
            builder.append("<div>")
        } else {
            builder.append("<p style=\"font-size: 14px;\">")
        }

        // 各类型的内容
        val content =
            when (data.type) {
                "table" -> {
                    // Only an attribute-free <table> and the exact <td> and <td></td> strings are
                    // rewritten; tags that carry attributes keep their original markup.
                    data.content
                        .replaceFirst(
                            "<table>",
                            "<table border=\"1\" style=\"border-collapse: collapse; font-size: 12px;\">",
                        ).replace(
                            "<td></td>",
                            // 设置空格填充
                            "<td width=\"50px\" style=\"border: 1px solid black; text-align:center;\"></td>",
                        ) // 设置边框和居中
                        .let {
                            // Once any formula appears anywhere in the table, all plain <td> cells
                            // are wrapped in LATEX markers, not only the cells holding a formula.
                            if (containsFormula(it)) {
                                it.replace(
                                    "<td>",
                                    "<td style=\"border: 1px solid black; text-align:center;\"><p><LATEX>",
                                ) // 单独给公式设置左右padding
                                    .replace("</td>", "</LATEX></p></td>")
                            } else {
                                it.replace(
                                    "<td>",
                                    "<td style=\"border: 1px solid black; text-align:center;\">",
                                ) // 设置边框和居中
                            }
                        }
                }
                "text" -> {
                    // 文本类型使用 LaTeX 标签
                    if (containsFormula(data.content)) {
                        // Given that containsFormula already matched, display formulas that start
                        // a new line are split off. The text before the first newline-\[ stays as
                        // is, and each later piece goes behind a <br> in its own LATEX pair, with
                        // the separator dropped; p\n\[q\n\[r becomes
                        // p<br><LATEX>q</LATEX><br><LATEX>r</LATEX>. Without that separator the
                        // whole text becomes one LATEX pair.
                        if (data.content.contains("\n\\[")) {
                            data.content.split("\n\\[").let { parts -> parts.first() + parts.drop(1).joinToString("") { "<br><LATEX>$it</LATEX>" } }
                        } else {
                            "<LATEX>" + data.content + "</LATEX>"
                        }
                    } else {
                        data.content
                    }
                }
                "equation", "equation_block" -> {
                    // 公式类型使用 LaTeX 标签
                    "<LATEX>" + data.content + "</LATEX>"
                }
                "image" -> {
                    // 图片类型构建统一的img标签
                    buildImageTag(data, path)
                }
                else -> data.content
            }
        builder.append(content)

        // 结束标签
        if (isTitle) {
            builder.append("</h1>\n")
        } else if (isTable || isImage) {
            builder.append("</div>\n")
        } else {
            builder.append("</p>\n")
        }

        return builder.toString()
    }

    /**
     * Wraps one block for on-screen rendering, tagging it with its bbox in data-bbox and with a
     * CSS class from TYPE_CLASS_MAP; unmapped types fall back to text. Titles use h1, text uses p
     * and all other types use a div. Only images have their content replaced, by a path-based img
     * tag, while tables and formulas pass through as the block holds them.
     */
    private fun buildRenderHtml(
        data: SingleParaBlockData,
        path: String,
    ): String {
        val builder = StringBuffer()

        // 预计算类型检查，避免重复调用
        val isTitle = data.type == "title"
        val isText = data.type == "text"
        val cssClass = TYPE_CLASS_MAP[data.type] ?: "text"
        val bboxStr = bboxToString(data.bbox)

        // 构建 HTML 标签开始部分
        if (isTitle) {
            builder.append("<h1 data-bbox='$bboxStr' class='$cssClass'>")
        } else if (isText) {
            builder.append("<p data-bbox='$bboxStr' class='$cssClass'>")
        } else {
            builder.append("<div data-bbox='$bboxStr' class='$cssClass'>")
        }

        // 各类型的内容
        val content =
            if (data.type == "image") {
                // 图片类型构建img标签
                buildImgTagForPath(data, path)
            } else {
                data.content
            }
        builder.append(content)

        // 结束标签
        if (isTitle) {
            builder.append("</h1>\n")
        } else if (isText) {
            builder.append("</p>\n")
        } else {
            builder.append("</div>\n")
        }

        return builder.toString()
    }

    /**
     * Speech text: tables are flattened to tab-separated rows, images contribute nothing, and
     * every other type, formulas included, keeps its raw content.
     */
    private fun extractPlainText(data: SingleParaBlockData): String {
        // 存储语音播放的内容
        val content =
            when (data.type) {
                "table" -> tableHtmlToText(data.content)
                "image" -> ""
                else -> data.content
            }
        return content
    }

    /**
     * @param imageExtractData 图片识别的原始返回内容
     * @param picturePath 图片地址
     *
     * @return 解析得到的info，失败时为null
     */
    fun parseExtractInfo(
        imageExtractData: ImageExtractRspData,
        picturePath: String,
    ): ExtractInfo? =
        kotlin
            .runCatching {
                // Only the first page of pdfInfo is read; a null or empty page list ends in null,
                // the empty case through the caught exception.
                val pageData =
                    imageExtractData.pdfInfo?.get(0) ?: run {
                        DocScannerLog.d(TAG, "pdfInfo isNull")
                        return@runCatching null
                    }
                val paraBlocks = pageData.paraBlocks
                if (paraBlocks.isNullOrEmpty()) {
                    DocScannerLog.d(TAG, "paraBlocks isNullOrEmpty")
                    return@runCatching null
                }

                // 重组界面内容
                // 给渲染结果截图用的Html字符串
                val renderHtmlBuffer = StringBuffer()
                // 给导出结果用的Html字符串
                val exportHtmlBuffer = StringBuffer()
                // 给语音播报用的文本字符串
                val textBuffer = StringBuffer()
                // 分块map
                val bboxToRenderHtmlMap = HashMap<String, String>()
                // All maps share the bbox string key, so two blocks with the same bbox keep only
                // the later block's entries, while blockBboxList lists the key twice.
                val bboxToExportHtmlMap = HashMap<String, String>()
                val bboxToTextMap = HashMap<String, String>()
                // 分块数组
                val blockBboxList = ArrayList<String>()
                // 公式分块map
                val bboxToFormulaMap = HashMap<String, String>()

                // Each block's three outputs are appended in page order and also recorded by bbox,
                // so the page can later be rebuilt block by block from blockBboxList.
                pageData.paraBlocks?.forEach { block ->
                    if (FILTERED_BLOCK_TYPES.contains(block.type)) {
                        DocScannerLog.d(TAG, "filter type=${block.type}, skip")
                        return@forEach
                    }
                    // 空内容且非图片类型（图片没有文本内容），跳过
                    if (block.content.isEmpty() && block.type != "image") {
                        DocScannerLog.d(TAG, "block content is empty, type=${block.type}")
                        return@forEach
                    }

                    val curRenderHtml = buildRenderHtml(block, picturePath)
                    renderHtmlBuffer.append(curRenderHtml)
                    val curExportHtml = buildExportHtml(block, picturePath)
                    exportHtmlBuffer.append(curExportHtml)
                    val curText = extractPlainText(block)
                    textBuffer.append(curText)

                    val bboxStr = bboxToString(block.bbox)
                    bboxToRenderHtmlMap[bboxStr] = curRenderHtml
                    bboxToExportHtmlMap[bboxStr] = curExportHtml
                    bboxToTextMap[bboxStr] = curText
                    blockBboxList.add(bboxStr)

                    // 公式分块
                    if (block.type == "equation" || block.type == "equation_block") {
                        // Equation blocks keep their raw formula source under their bbox;
                        // updateFormulaExtractInfo looks up its parse results by these same bbox
                        // strings and clears this map when done.
                        bboxToFormulaMap[bboxStr] = block.content
                    }
                }

                // 没有有效分块时使用整张图片
                if (renderHtmlBuffer.isEmpty()) {
                    DocScannerLog.d(TAG, "renderHtmlBuffer is empty")
                    // When nothing survived filtering, the whole picture becomes one image block,
                    // adding export HTML and an empty text entry under its bbox but no render map
                    // entry. If the picture cannot be decoded, all outputs stay empty.
                    val tmpPicBlock = createPictureBlock(picturePath)
                    if (tmpPicBlock != null) {
                        val curRenderHtml = buildRenderHtml(tmpPicBlock, picturePath)
                        val curExportHtml = buildExportHtml(tmpPicBlock, picturePath)
                        renderHtmlBuffer.append(curRenderHtml)
                        exportHtmlBuffer.append(curExportHtml)

                        val bboxStr = bboxToString(tmpPicBlock.bbox)
                        bboxToExportHtmlMap[bboxStr] = curExportHtml
                        bboxToTextMap[bboxStr] = ""
                        blockBboxList.add(bboxStr)
                    }
                }

                DocScannerLog.d(TAG, "renderHtmlBuffer: $renderHtmlBuffer")
                DocScannerLog.d(TAG, "exportHtmlBuffer: $exportHtmlBuffer")
                DocScannerLog.d(TAG, "textBuffer: $textBuffer")

                // The assembled values go out as they are; any exception thrown above instead
                // makes the whole call return null.
                ExtractInfo(
                    renderHtmlContent = renderHtmlBuffer.toString(),
                    exportHtmlContent = exportHtmlBuffer.toString(),
                    textContent = textBuffer.toString(),
                    blockRenderHtmlMap = bboxToRenderHtmlMap,
                    blockExportHtmlMap = bboxToExportHtmlMap,
                    blockExportTextMap = bboxToTextMap,
                    blockBboxList = blockBboxList,
                    formulaBlockMap = bboxToFormulaMap,
                    picturePath = "",
                )
            }.onFailure { e ->
                DocScannerLog.d(TAG, "parseDataToExtractInfo onFailure: ${e.message}")
            }.getOrNull()

    /**
     * Removes every tag, decodes a small fixed set of entities, collapses whitespace runs to
     * single spaces and trims; for example <b>a&amp;b</b>\n c becomes "a&b c".
     */
    private fun String.stripHtmlTags(): String =
        this
            .replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace(Regex("\\s+"), " ")
            .trim()

    /**
     * Rebuilds renderHtmlContent by replaying blockBboxList. A block stays as before unless its
     * bbox is in parseResultMap with an empty or null result; then it is re-rendered as an image
     * crop of that bbox. The info is changed in place and returned. On an exception the same info
     * comes back with renderHtmlContent unchanged, though export map entries replaced before the
     * failure stay replaced.
     */
    fun updateFormulaExtractInfo(
        info: ExtractInfo,
        parseResultMap: Map<String, String>,
    ): ExtractInfo =
        kotlin
            .runCatching {
                DocScannerLog.d(TAG, "updateFormulaExtractInfo start")
                val renderHtmlBuffer = StringBuffer()
                // Html，需要根据bboxList的顺序来遍历
                info.blockBboxList.forEach { blockBbox ->
                    // 判断当前bbox是否存在于公式解析结果对象中
                    if (!parseResultMap.containsKey(blockBbox) || parseResultMap[blockBbox]?.isNotEmpty() == true) {
                        // 不存在或结果不为空，则沿用已有的渲染Html
                        // 渲染HTML只用到了blockRenderHtmlMap，没有blockExportHtmlMap
                        val newRenderHtml = info.blockRenderHtmlMap[blockBbox] ?: ""
                        renderHtmlBuffer.append(newRenderHtml)
                    } else {
                        // 存在但结果为空，则生成图片Html
                        DocScannerLog.d(TAG, "updateFormulaExtractInfo use image: $blockBbox")
                        // Rebuilds the numeric bbox from its key, e.g. "10,20,110,70" to
                        // [10,20,110,70]; an empty or non-numeric key throws and ends the whole
                        // update.
                        val bboxDigit = blockBbox.split(",").map { it.toInt() }
                        val block =
                            SingleParaBlockData(
                                null,
                                bboxDigit,
                                0,
                                0,
                                "image",
                                "",
                            )
                        val curRenderHtml =
                            buildRenderHtml(block, info.picturePath)
                        val curExportHtml = buildExportHtml(block, info.picturePath)
                        // 数据改为图片Html
                        renderHtmlBuffer.append(curRenderHtml)
                        // The export map entry is overwritten for this bbox, while the replacement
                        // render HTML goes only into the rebuilt page, not into
                        // blockRenderHtmlMap.
                        info.blockExportHtmlMap[blockBbox] = curExportHtml
                    }
                }
                // 刷新Html
                info.renderHtmlContent = renderHtmlBuffer.toString()
                // 清空map
                info.formulaBlockMap.clear()
                DocScannerLog.d(TAG, "updateFormulaExtractInfo end")
                info
            }.onFailure { e ->
                DocScannerLog.d(TAG, "updateFormulaExtractInfo onFailure: ${e.message}")
            }.getOrNull() ?: info
}
