/*
 * Masks a string for logging; for example, "abcdefgh" becomes "ab**gh" and "abcd" is returned
 * unchanged.
 */
package app.car.control

/*
* 对字符串进行脱敏处理
* 默认保留前2后2个字符
 */
fun String.maskMiddle(startVisible: Int = 2, endVisible: Int = 2): String {
    val length = this.length
    if (length <= startVisible + endVisible) return this // 无需脱敏
    val prefix = this.substring(0, startVisible)
    val suffix = this.substring(length - endVisible)
    // Always exactly two asterisks, however many characters are hidden.
    return prefix + "*".repeat(2) + suffix
}
