/*
 * Pairs the code and data string read from the output slot's JSON.
 */
package app.cws

data class CwsResult(val code: Int, val result: String)
