/*
 * Immutable pairing of a package name with its installed flag.
 */
package com.oplus.ointent.token

data class PkgInfo(
    val pkgName: String,
    val installed: Boolean
)
