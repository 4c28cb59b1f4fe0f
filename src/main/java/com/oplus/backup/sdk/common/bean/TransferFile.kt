/*
 * Holds a source and destination path pair; type defaults to 8.
 */
package com.oplus.backup.sdk.common.bean

data class TransferFile(
    var srcPath: String = "",
    var destPath: String = "",
    var type: Int = 8
) {

}
