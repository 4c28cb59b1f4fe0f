/*
 * Immutable response record holding a private type and message plus a public integer process
 * value.
 */
package app.process

data class ProcessRspData(private val type: String, private val msg: String, val process: Int)
