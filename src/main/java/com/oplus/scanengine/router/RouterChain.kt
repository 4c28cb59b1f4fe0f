/*
 * Hands a parsed result to Router on an io worker and blocks the calling thread until the router
 * reports back, turning its callback into the chain's state code. A one-permit semaphore links the
 * two threads: the caller takes the permit first, then waits to take it again, which only happens
 * once onFail or onSuccess gives it back.
 */
package com.oplus.scanengine.router

import android.content.Context
import com.oplus.scanengine.core.chain.AbstractChain
import com.oplus.scanengine.core.chain.ChainResultData
import com.oplus.scanengine.core.chain.ChainStateCode
import com.oplus.scanengine.tools.utils.LogUtils
import com.oplus.scanengine.tools.utils.io
import com.oplus.scanengine.parser.parsers.ParsedResult
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

class RouterChain(context: Context) : AbstractChain<ParsedResult>(context) {
  private companion object {
    private const val TAG = "RouterChain"
  }

  override fun proceed(parsedResult: ParsedResult?): ChainResultData<*> {
    var result: ChainResultData<String> = ChainResultData(ChainStateCode.Success, null)
    val mSemaphore = Semaphore(1)
    // A null input returns Success at once without routing.
    if (parsedResult == null) return result
    // The semaphore is new with one permit, so this always takes it and leaves zero, which makes
    // the later wait really block.
    if (mSemaphore.availablePermits() > 0) mSemaphore.acquire()
    io {
      parsedResult?.let {
        Router.getInstance().router(
            context,
            it.toParsedData(),
            object : IResultRouterCallback {
              override fun onFail(err: Throwable, action: String?) {
                LogUtils.d(TAG, "RouterChain onFailed")
                result = ChainResultData(ChainStateCode.Fail, null)
                if (mSemaphore.availablePermits() < 1) mSemaphore.release()
              }

              override fun onSuccess(msg: String?, isMulti: Boolean) {
                LogUtils.d(TAG, "RouterChain onSuccess")
                result = ChainResultData(ChainStateCode.Success, null)
                if (mSemaphore.availablePermits() < 1) mSemaphore.release()
              }

              override fun onJump(action: String, data: String, pkg: String) {}

              override fun onSaveImage(bytes: ByteArray?, width: Int?, height: Int?, isMulti: Boolean) {}
            }
        )
      }
    }
    try {
      LogUtils.d(TAG, "mSemaphore1  = ${mSemaphore.availablePermits()}")
      // Waits up to one hour for a callback to release the permit; result is read afterwards, so
      // it reflects whichever callback ran.
      mSemaphore.tryAcquire(1, TimeUnit.HOURS)
      LogUtils.d(TAG, "mSemaphore2  = ${mSemaphore.availablePermits()}")
    } catch (e: Exception) {
      result = ChainResultData(ChainStateCode.Fail, null)
      LogUtils.e(TAG, "tryAcquire failed: $e")
    }
    return result
  }
}
