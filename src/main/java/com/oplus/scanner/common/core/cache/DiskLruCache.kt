package com.oplus.scanner.common.core.cache

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * A size-bounded cache of files in one directory: one file per key and value index. A value is
 * written to a temporary file and becomes visible only on commit; when the total size passes
 * maxSize the least recently used entries are deleted.
 */
class DiskLruCache private constructor(
    private val directory: File,
    private val valueCount: Int,
    private val maxSize: Long
) {
    private val lastUse = LinkedHashMap<String, Long>(0, 0.75f, true)

    init {
        // Only the files named like this cache's own entries count; the directory may hold others.
        val entry = Regex("[^.]+\\.[0-9]+")
        directory.listFiles()?.filter { it.isFile }?.sortedBy { it.lastModified() }?.forEach { file ->
            when {
                file.name.endsWith(TMP) && entry.matches(file.name.removeSuffix(TMP)) -> file.delete()
                entry.matches(file.name) -> lastUse[keyOf(file)] = (lastUse[keyOf(file)] ?: 0L) + file.length()
            }
        }
    }

    private fun keyOf(file: File) = file.name.substringBeforeLast('.')

    private fun cleanFile(key: String, index: Int) = File(directory, "$key.$index")

    @Synchronized
    fun get(key: String?): Snapshot? {
        if (key == null) return null
        val files = (0 until valueCount).map { cleanFile(key, it) }
        if (files.any { !it.exists() }) return null
        lastUse[key] = files.sumOf { it.length() }
        return Snapshot(files.map { FileInputStream(it) })
    }

    @Synchronized
    fun edit(key: String?): Editor {
        requireNotNull(key) { "key == null" }
        return Editor(key)
    }

    @Synchronized
    fun flush() {
        trimToSize()
    }

    @Synchronized
    private fun completeEdit(key: String) {
        var length = 0L
        for (index in 0 until valueCount) {
            val tmp = File(directory, "$key.$index$TMP")
            val clean = cleanFile(key, index)
            if (tmp.exists()) {
                clean.delete()
                tmp.renameTo(clean)
            }
            length += clean.length()
        }
        lastUse[key] = length
        trimToSize()
    }

    private fun trimToSize() {
        while (lastUse.values.sum() > maxSize && lastUse.isNotEmpty()) {
            val eldest = lastUse.keys.first()
            (0 until valueCount).forEach { cleanFile(eldest, it).delete() }
            lastUse.remove(eldest)
        }
    }

    inner class Snapshot(private val ins: List<InputStream>) {
        fun getInputStream(index: Int): InputStream = ins[index]
    }

    inner class Editor(private val key: String) {
        fun newOutputStream(index: Int): OutputStream =
            FileOutputStream(File(directory, "$key.$index$TMP"))

        fun commit() = completeEdit(key)
    }

    companion object {
        private const val TMP = ".tmp"

        @JvmStatic
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): DiskLruCache {
            directory.mkdirs()
            return DiskLruCache(directory, valueCount, maxSize)
        }
    }
}
