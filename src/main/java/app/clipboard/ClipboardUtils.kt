package app.clipboard

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import app.log.DocScannerLog
import java.io.File
import java.io.IOException

/**
 * 从 HTML 中提取图片 URI
 */
fun extractImageUris(htmlText: String, context: Context, fileProviderAuthority: String): List<Uri> {
    val uris = mutableListOf<Uri>()
    // 匹配 <img src='...' 或 <img src="..." 标签中的 src 属性
    val imgRegex = """<img[^>]+src=['"]([^'"]+)['"][^>]*>""".toRegex()
    imgRegex.findAll(htmlText).forEach { match ->
        val src = match.groupValues[1]
        if (src.startsWith("content://")) {
            // 已经是 content:// URI，直接使用
            uris.add(Uri.parse(src))
        } else {
            // 尝试转换为 content:// URI
            val uri = getContentUriFromRelativePath(src, context, fileProviderAuthority)
            if (uri != null) uris.add(uri)
        }
    }
    return uris
}

/**
 * 从相对路径获取 content:// URI
 */
private fun getContentUriFromRelativePath(relativePath: String, context: Context, fileProviderAuthority: String): Uri? {
    // 1. 将相对路径转换为内部存储中的实际文件路径
    val fileName = relativePath.removePrefix("/").replace("//", "/")
    val file = File(context.filesDir, fileName)

    if (!isInsideDir(file, context.filesDir)) {
        DocScannerLog.error("ClipboardUtils", "extractImageUrisFromHtml: path outside files dir: ${file.absolutePath}")
        return null
    }

    // 2. 检查文件是否存在
    if (!file.exists() || !file.isFile) {
        DocScannerLog.error("ClipboardUtils", "extractImageUrisFromHtml: file not found: ${file.absolutePath}")
        return null
    }

    return try {
        // 3. 使用 FileProvider 获取 content:// URI
        FileProvider.getUriForFile(context, fileProviderAuthority, file)
    } catch (e: IllegalArgumentException) {
        DocScannerLog.errorWithCause("ClipboardUtils", "extractImageUrisFromHtml: failed to create URI for file: ${file.absolutePath}", e)
        null
    }
}

private fun isInsideDir(file: File, dir: File): Boolean {
    return try {
        val basePath = dir.canonicalPath
        // Comparing canonical paths with a trailing separator rejects ".." escapes and sibling
        // directories that only share the name prefix; the directory itself never matches.
        file.canonicalPath.startsWith(basePath + File.separator)
    } catch (e: IOException) {
        false
    }
}
