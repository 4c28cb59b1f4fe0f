/*
 * Builds a chain node for a registered class. It loads, by reflection, a companion class named
 * after the class's simple name plus "_Creator" and calls its createChain(Context).
 */
package com.oplus.scanengine.core.chain

import android.content.Context
import com.oplus.scanengine.annotation.ChainAnnotationContact

class ChainCreator {
    companion object {
        fun createByType(context: Context, clazz: Class<*>): IChain<Any>? {
            val simpleName = clazz.simpleName
            // An unregistered class gives null, and so does any reflection failure, because the
            // exception is swallowed.
            if (ChainAnnotationContact.CHAIN_ARRAYS.contains(clazz)) {
                try {
                    val creatorClass = Class.forName("com.oplus.scanengine.sdk.annotation.${simpleName}_Creator")
                    val creator = creatorClass.newInstance()
                    val creatorMethod = creatorClass.getMethod("createChain", Context::class.java)
                    return creatorMethod.invoke(creator, context) as IChain<Any>
                } catch (_: Exception) {
                }
            }
            return null
        }
    }
}
