/*
 * Base for typed file extension data that sits under one key per subclass. Subclasses turn a value
 * into bytes in setData and back in getData. loadFromFile binds the file's bytes to the fields,
 * and writeToFile stores the bound buffer's backing array, so setData or loadFromFile must run
 * first.
 */
package app.file.extensiondata

import app.log.DocScannerLog
import com.oplus.gallery.foundation.fileaccess.extension.FileExtendedContainer
import com.oplus.gallery.foundation.fileaccess.extension.OpenFileMode
import struct.ExtensionBase
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 文件扩展数据基类：按 key 读写文件中的扩展数据
 */
abstract class FileExtensionData : ExtensionBase() {

   /**
    * Every field, on read and on write, is decoded in little-endian order.
    */
   override fun getByteOrder(): ByteOrder = ByteOrder.LITTLE_ENDIAN
   override fun isFileBacked(): Boolean = true
   abstract fun getKey(): String
   abstract fun setData(data: Any?)
   abstract fun getData(): Any?

   /** 从文件路径加载，无扩展数据或读取失败时返回 null */
   fun loadFromFile(path: String): FileExtensionData? {
      // runCatching is inline, so the return inside exits loadFromFile itself after the finally
      // block closes the container.
      val result = runCatching {
         val fileContainer = FileExtendedContainer()
         try {
         fileContainer.setDataSource(path, OpenFileMode.MODE_READ)
         val value = fileContainer.getExtensionData(getKey())
         DocScannerLog.debug("ExtensionData", "getExtensionData $value")
         if (value != null) {
            val byteBuffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN)
            bindBuffer(byteBuffer, 0)
            return this
         }
         } finally {
            fileContainer.close()
         }
      }
      result.onFailure {
         DocScannerLog.error("ExtensionData", "readExtensionInfo error $it")
      }
      // Reached when the key holds no data or when reading throws.
      return null

   }

   fun writeToFile(filePath: String) {
      // Writes the whole backing array of the bound buffer, for example all 32 bytes for the
      // vertex data, so that buffer must be array-backed.
      val array = dataBuffer().array()
      val fileContainer = FileExtendedContainer()
      try {
         fileContainer.setDataSource(filePath, OpenFileMode.MODE_READ_AND_WRITE)
         val editor = fileContainer.editor()
         editor?.addExtensionData(getKey(), array)
         editor?.setTag("wtmk")
         editor?.commit()
      } finally {
         fileContainer.close()
      }
   }

   companion object
}
