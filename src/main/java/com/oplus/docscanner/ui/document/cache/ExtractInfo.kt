/*
 * Holds one picture's extraction result: whole-page render and export HTML, plain text, per-block
 * HTML and text keyed by bbox string, and the ordered bbox list.
 */
package com.oplus.docscanner.ui.document.cache

data class ExtractInfo(
    var renderHtmlContent: String,//用于渲染显示browser
    val exportHtmlContent: String,//导出html内容
    val textContent: String,
    val blockRenderHtmlMap: Map<String, String>,//根据分块bbox唯一标识放入的渲染html
    val blockExportHtmlMap: HashMap<String, String>, // 根据分块bbox唯一标识放入的导出html map
    val blockExportTextMap: Map<String, String>,
    val blockBboxList: List<String>,//图片中分块坐标列表，key
    val formulaBlockMap: HashMap<String, String>,
    var picturePath: String
)
