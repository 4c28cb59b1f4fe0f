/*
 * Holds process-wide mutable scan settings as plain fields, read and changed directly by callers
 * at runtime.
 */
package com.oplus.scanengine.common.settings

object GlobalConfig {
    /** 安全检测 */
    var securityDetection = false

    /** 安全检测退出 */
    var securityDetectionExit = true

    var supNetParse = true

    /** 二维码直接打开默认浏览器 */
    var textDirectBrowser = false

    var defaultType = 0

    var functionType = FunctionType.NoneApp
}
