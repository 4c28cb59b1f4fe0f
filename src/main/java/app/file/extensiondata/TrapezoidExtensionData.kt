/*
 * Stores eight correction vertex floats as 32 little-endian bytes under a key that defaults to
 * "supertext.correct.vertices".
 */
package app.file.extensiondata

import app.log.DocScannerLog
import struct.ExtensionBase.FloatField
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 校正顶点扩展数据的读取、写入
 */
class TrapezoidExtensionData(private val key: String = "supertext.correct.vertices") :
   FileExtensionData() {
   @Suppress("UNCHECKED_CAST")
   private var correctVertices: Array<FloatField> = array(arrayOfNulls<FloatField>(8)) as Array<FloatField>

   override fun setData(data: Any?) {
      val byteBuffer = ByteBuffer.allocate(32)
      dataBuffer().clear()
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
      bindBuffer(byteBuffer, 0)
      if (data is FloatArray) {
         DocScannerLog.debug("TrapezoidExtensionData", "setData:  ${data.contentToString()}")
         // Expects at most eight values, one per field; a shorter array leaves the later fields at
         // zero.
         data.forEachIndexed { index, value -> correctVertices[index].setValue(value) }
      }
   }

   override fun getData(): FloatArray? {
      // All zeros counts as no stored vertices, so for example eight 0f values give null and not
      // an empty quad.
      if (correctVertices.all { it.getValue() == 0f }) {
         DocScannerLog.warn("TrapezoidExtensionData", "toData all zero return")
         return null
      }
      return FloatArray(correctVertices.size) { correctVertices[it].getValue() }
   }

   override fun getKey(): String = key

   companion object
}
