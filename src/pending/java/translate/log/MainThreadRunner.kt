package translate.log

import com.coloros.translate.engine.utils.ThreadUtil

/**
 * A zero or negative delay posts at once. A positive delay is in milliseconds.
 */
fun post(delayTime: Long = 0, runnable: () -> Unit) {
    if (delayTime > 0) {
        ThreadUtil.handler.postDelayed({ runnable.invoke() }, delayTime)
    } else {
        ThreadUtil.handler.post { runnable.invoke() }
    }
}
