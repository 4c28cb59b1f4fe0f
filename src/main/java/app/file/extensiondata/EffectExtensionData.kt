/*
 * Stores one integer effect type as a four-byte little-endian file extension field, under a key
 * that defaults to "supertext.effect.type".
 */
package app.file.extensiondata

import app.log.DocScannerLog
import struct.ExtensionBase.IntField
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 效果类型扩展数据的读取、写入
 */
class EffectExtensionData(private val key: String = "supertext.effect.type") :
   FileExtensionData() {
   private var effectValue = IntField()

   override fun setData(data: Any?) {
      // Four bytes fit the single IntField; binding happens before setValue so the field writes
      // into the new buffer, and a non-Int argument leaves those four bytes at zero.
      val byteBuffer = ByteBuffer.allocate(4)
      dataBuffer().clear()
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN)
      bindBuffer(byteBuffer, 0)
      if (data is Int) {
         DocScannerLog.debug("EffectExtensionData", "setData $data")
         effectValue.setValue(data)
      }
   }

   override fun getData(): Int = effectValue.getValue()

   override fun getKey(): String = key

   companion object
}
