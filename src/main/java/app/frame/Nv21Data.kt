/*
 * Carries an NV21 frame buffer, its dimensions and optional detection JSON.
 */
package app.frame

data class Nv21Data(val nv21: ByteArray, val dataWidth: Int, val dataHeight: Int, val detResult: String? = null)
