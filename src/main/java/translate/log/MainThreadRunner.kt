/*
 * Posts runnable to the main handler, delayed by delayTime milliseconds only when it is positive;
 * zero or negative posts at once.
 */
package translate.log

import com.oplus.scanner.common.utils.ThreadUtils

fun post(delayTime: Long = 0, runnable: () -> Unit) {
    if (delayTime > 0) {
        ThreadUtils.getMainHandler().postDelayed({ runnable.invoke() }, delayTime)
    } else {
        ThreadUtils.getMainHandler().post { runnable.invoke() }
    }
}
