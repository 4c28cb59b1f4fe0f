/*
 * Sends an address to the car and reports the outcome with a toast. sendAddressToCar queues
 * sendAddress on a worker thread, which wraps the text in an AddressInfo and calls
 * NavigationControl.roamNavi. roamNavi's callback goes to onSendResult, which posts the result
 * toast back to the main thread, since toasts are shown there.
 */
package app.car.control

import android.content.Context
import android.widget.Toast
import app.control.NavigationControl
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.supertext.ostatic.StringRes
import com.oplus.travelengine.common.entity.AddressInfo

/**
 * 车机通用控制工具
 */
object CarControlUtils {
    private const val TAG = "CarControlUtils"

    /**
     * 发送地址至车机
     *
     * @param addressText 导航地址
     */
    fun sendAddressToCar(context: Context, addressText: String) {
        SuperTextLog.debug(TAG, "sendAddressToCar start")
        // The catch handles a Throwable thrown while queueing the work, and then shows the generic
        // tip on the main thread.
        try {
            // 在子线程处理发送数据
            ThreadUtils2.runOnWorkThread {
                sendAddress(context, addressText)
            }
        } catch (th: Throwable) {
            SuperTextLog.debug(TAG, "sendAddressToCar error, ${th.message}")
            // 回到主线程提示发送失败
            ThreadUtils2.runOnMainThread { showSendErrorToast(context) }
        }
    }

    private fun sendAddress(context: Context, addressText: String) {
        val address = AddressInfo()
        address.setAddress(addressText)
        // All three callback values are logged, but only the code (tag2) decides which toast
        // appears.
        NavigationControl.roamNavi(context, address) { tag, tag2, tag3 ->
            onSendResult(context, tag, tag2, tag3)
        }
    }

    /**
     * 接收车机指令执行结果
     *
     * @param tag 结果标记
     * @param tag2 结果码
     * @param tag3 结果信息
     */
    private fun onSendResult(context: Context, tag: Boolean, tag2: Int, tag3: String) {
        SuperTextLog.debug(
            TAG, "sendAddressToCar onResult: tag= $tag, code= $tag2, message= $tag3"
        )
        // 回到主线程提示发送结果
        ThreadUtils2.runOnMainThread { showSendResultToast(context, tag2) }
    }

    private fun showSendResultToast(context: Context, code: Int) {
        // A code of 99 shows its own tip; any other code, such as 0, shows the same generic tip
        // that the error path uses.
        val toastRes = if (code == 99) StringRes.sendAddressCode99Tip else StringRes.sendAddressTip
        Toast.makeText(context, toastRes, Toast.LENGTH_SHORT).show()
    }

    private fun showSendErrorToast(context: Context) {
        // 显示发送失败
        Toast.makeText(context, StringRes.sendAddressTip, Toast.LENGTH_SHORT).show()
    }

}
