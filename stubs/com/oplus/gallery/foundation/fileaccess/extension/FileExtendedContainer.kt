// Stand-in for the gallery file-access SDK's container of keyed extension data attached to an
// image file. Here the entries live in a side file next to the image ("<path>.ext"): a count,
// then each key, its bytes and the tag.
package com.oplus.gallery.foundation.fileaccess.extension

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

class FileExtendedContainer {
    private var sideFile: File? = null
    private var mode = OpenFileMode.MODE_READ
    private val entries = LinkedHashMap<String, ByteArray>()
    private var tag: String = ""

    fun setDataSource(path: String, openMode: OpenFileMode) {
        require(File(path).exists()) { "no file $path" }
        sideFile = File("$path.ext")
        mode = openMode
        entries.clear()
        val file = sideFile!!
        if (file.exists()) {
            DataInputStream(file.inputStream().buffered()).use { input ->
                repeat(input.readInt()) {
                    val key = input.readUTF()
                    entries[key] = ByteArray(input.readInt()).also { input.readFully(it) }
                }
                tag = input.readUTF()
            }
        }
    }

    fun getExtensionData(key: String): ByteArray? = entries[key]

    fun editor(): Editor? = if (mode == OpenFileMode.MODE_READ_AND_WRITE && sideFile != null) Editor() else null

    fun close() {
        sideFile = null
    }

    inner class Editor {
        private val pending = LinkedHashMap<String, ByteArray>()
        private var pendingTag: String? = null

        fun addExtensionData(key: String, data: ByteArray) {
            pending[key] = data.copyOf()
        }

        fun setTag(value: String) {
            pendingTag = value
        }

        fun commit() {
            val file = sideFile ?: return
            entries.putAll(pending)
            pendingTag?.let { tag = it }
            DataOutputStream(file.outputStream().buffered()).use { out ->
                out.writeInt(entries.size)
                entries.forEach { (key, bytes) ->
                    out.writeUTF(key)
                    out.writeInt(bytes.size)
                    out.write(bytes)
                }
                out.writeUTF(tag)
            }
        }
    }
}
