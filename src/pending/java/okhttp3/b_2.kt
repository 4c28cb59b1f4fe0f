/*
 * Defines a hook that maps optional stats and a response to a result, or null when unhandled.
 */
package okhttp3

import config.DefaultConfig

interface b_2 {

    /**
     * 处理响应
     *
     * @return 处理结果，无法处理时返回 null
     */
    fun a(stats: C_2?, response: A_2): y_2?

    companion object a_2 {
        /** 不做任何处理，始终返回 null */
        @JvmField
        val b: b_2 = a_3()

        // DefaultConfig must implement b_2 for this assignment to compile.
        @JvmField
        val c: b_2 = DefaultConfig()

        private class a_3 : b_2 {
            override fun a(stats: C_2?, response: A_2): y_2? = null
        }
    }
}
