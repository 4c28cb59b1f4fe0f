/*
 * Holds whether to save the bitmap and the calling package name.
 */
package com.oplus.scanengine.router.data

class RouterConfig(var needSaveBitmap: Boolean, var callPackage: String = "")
