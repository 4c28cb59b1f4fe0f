// Stand-in for the outside struct library that the file extension data builds on: fixed-size
// fields laid out one after another, in declaration order, over a bound ByteBuffer.
package struct

import java.nio.ByteBuffer
import java.nio.ByteOrder

abstract class ExtensionBase {
    private var buffer: ByteBuffer? = null
    private var offset = 0
    private var size = 0

    open fun getByteOrder(): ByteOrder = ByteOrder.BIG_ENDIAN

    open fun isFileBacked(): Boolean = false

    fun bindBuffer(byteBuffer: ByteBuffer, position: Int) {
        buffer = byteBuffer.order(getByteOrder())
        offset = position
    }

    fun dataBuffer(): ByteBuffer =
        buffer ?: ByteBuffer.allocate(size).order(getByteOrder()).also { buffer = it }

    /** Fills the empty slots of [fields] with new fields of its element type, in order. */
    fun <T : Field> array(fields: Array<T?>): Array<T?> {
        val type = fields.javaClass.componentType
        for (i in fields.indices) {
            @Suppress("UNCHECKED_CAST")
            if (fields[i] == null) fields[i] = when (type) {
                IntField::class.java -> IntField()
                FloatField::class.java -> FloatField()
                else -> throw IllegalArgumentException("unsupported field $type")
            } as T
        }
        return fields
    }

    abstract inner class Field(bytes: Int) {
        protected val position = size.also { size += bytes }
        protected val absolute: Int get() = offset + position
    }

    inner class IntField : Field(4) {
        fun getValue(): Int = buffer?.getInt(absolute) ?: 0
        fun setValue(value: Int) {
            dataBuffer().putInt(absolute, value)
        }
    }

    inner class FloatField : Field(4) {
        fun getValue(): Float = buffer?.getFloat(absolute) ?: 0f
        fun setValue(value: Float) {
            dataBuffer().putFloat(absolute, value)
        }
    }
}
