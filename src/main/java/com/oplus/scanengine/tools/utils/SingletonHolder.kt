/*
 * Lazily builds one instance per holder with double-checked locking. The volatile field gives a
 * lock-free fast path, and the second check under the lock stops two racing callers from both
 * running creator. Once the instance exists, later arguments are ignored.
 */
package com.oplus.scanengine.tools.utils

/**
 * @Description: 双重加锁检查的单例
 */
open class SingletonHolder<out T, in A>(creator: (A) -> T) {

    private var creator: ((A) -> T)? = creator

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                created
            }
        }
    }
}
