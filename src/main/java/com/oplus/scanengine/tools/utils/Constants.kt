/*
 * Holds two shared string constants: a label and a "; " separator.
 */
package com.oplus.scanengine.tools.utils

object Constants {
    const val DANGEROUS_WEB = "DANGEROUS WEB"
    const val SPLIT_CHAR = "; "
}
