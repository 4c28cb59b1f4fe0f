package io.files

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * 获取匹配glob模式的文件列表
 * @receiver 要扫描的目录
 * @param glob 文件glob匹配模式 (支持通配符 * 和 ?)
 * @return 匹配的文件Path集合
 */
@Throws(IOException::class)
fun Path.listMatchingPaths(glob: String = "*"): List<Path> {
    // Lists direct entries only, in no guaranteed order; use closes the stream even on failure.
    return Files.newDirectoryStream(this, glob).use { stream ->
        stream.toList()
    }
}
