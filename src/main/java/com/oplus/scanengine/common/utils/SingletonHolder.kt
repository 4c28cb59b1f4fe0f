/*
 * Keeps a single instance of T built from the first argument passed, using double-checked locking
 * on a @Volatile field so only one creation happens.
 */
package com.oplus.scanengine.common.utils

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    /**
     * Once an instance exists, arg is ignored and the first instance is returned. If creator
     * throws, instance stays null and the next call tries again.
     */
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
