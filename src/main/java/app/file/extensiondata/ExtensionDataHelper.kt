/*
 * Reads and writes keyed extension data in files through FileExtendedContainer. The raw methods
 * move byte arrays directly and log instead of throwing. The encoder and decoder methods build a
 * FileExtensionData subclass by reflection and let it convert between typed values and bytes.
 */
package app.file.extensiondata

import app.log.DocScannerLog
import com.oplus.gallery.foundation.fileaccess.extension.FileExtendedContainer
import com.oplus.gallery.foundation.fileaccess.extension.OpenFileMode

/**
 * 文件扩展数据的读、写工具
 */
object ExtensionDataHelper {
   private const val TAG = "ExtensionDataHelper"

   /**
    * Returns null on any failure, including a bad path or a container error.
    */
   fun readData(path: String, key: String): ByteArray? {
      runCatching {
         val fileContainer = FileExtendedContainer()
         try {
            fileContainer.setDataSource(path, OpenFileMode.MODE_READ)
            val byteData = fileContainer.getExtensionData(key)
            DocScannerLog.info(TAG, "byteData $byteData")
            // Returning here still runs the finally block, so the container closes on every path.
            return byteData
         } finally {
            fileContainer.close()
         }
      }.onFailure {
         DocScannerLog.error(TAG, "readData error $it")
      }
      return null
   }

   /**
    * Needs a public no-arg constructor; the shown subclasses get one because their key parameter
    * has a default. Returns null when no data is found.
    */
   fun <T : FileExtensionData> readWithDecoder(path: String, clazz: Class<T>): Any? {
      return clazz.getConstructor().newInstance().loadFromFile(path)?.getData()
   }

   /**
    * Failures are only logged, so callers cannot tell whether the write succeeded.
    */
   fun writeData(data: ByteArray, path: String, key: String) {
      runCatching {
         val fileContainer = FileExtendedContainer()
         try {
            fileContainer.setDataSource(path, OpenFileMode.MODE_READ_AND_WRITE)
            val editor = fileContainer.editor()
            editor?.addExtensionData(key, data)
            editor?.setTag("wtmk")
            editor?.commit()
         } finally {
            fileContainer.close()
         }
      }.onFailure {
         DocScannerLog.error(TAG, "error $it")
      }
   }

   /**
    * Unlike writeData, errors from writeToFile are not caught and reach the caller.
    */
   fun <T : FileExtensionData> writeWithEncoder(data: Any?, path: String, clazz: Class<T>) {
      val newInstance = clazz.getConstructor().newInstance()
      newInstance.setData(data)
      newInstance.writeToFile(path)
   }
}
