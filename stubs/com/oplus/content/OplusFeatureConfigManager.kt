// Stand-in for the OS extension com.oplus.content.OplusFeatureConfigManager: a stock device declares none of the vendor features.
package com.oplus.content

class OplusFeatureConfigManager private constructor() {
    fun hasFeature(name: String?): Boolean = false

    companion object {
        private val instance = OplusFeatureConfigManager()

        @JvmStatic
        fun getInstance(): OplusFeatureConfigManager = instance
    }
}
