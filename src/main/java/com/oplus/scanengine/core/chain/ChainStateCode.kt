/*
 * Node outcome; only Success lets dispatch pass output onward.
 */
package com.oplus.scanengine.core.chain

enum class ChainStateCode(val state: Int) {
    Success(1),
    Fail(-1)
}
