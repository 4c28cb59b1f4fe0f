/*
 * Wraps a SharedMemory that is mapped read-write when constructed. Reads and writes go through
 * that mapping until deactivate unmaps it; close also closes the memory.
 */
package com.oplus.scanengine.server.core

import android.os.SharedMemory
import java.nio.ByteBuffer

class SharedMemoryHolder(sharedMemoryPara: SharedMemory) {
    var sharedMemory: SharedMemory? = null
    var mapping: ByteBuffer? = null

    init {
        sharedMemory = sharedMemoryPara
        mapping = sharedMemoryPara?.mapReadWrite()
    }

    fun close() {
        this.deactivate()
        sharedMemory?.close()
    }

    fun deactivate() {
        mapping?.let {
            SharedMemory.unmap(it)
            mapping = null
        }
    }

    /**
     * Seeks to srcOffset in the mapping and copies size bytes into buffer at destOffset. It
     * returns size even after deactivate, when nothing is copied.
     */
    fun readBytes(buffer: ByteArray, srcOffset: Int, destOffset: Int, size: Int): Int {
        mapping?.position(srcOffset)
        mapping?.get(buffer, destOffset, size)
        return size
    }

    fun writeBytes(buffer: ByteArray, srcOffset: Int, destOffset: Int, size: Int) {
        mapping?.position(destOffset)
        mapping?.put(buffer, srcOffset, size)
    }
}
