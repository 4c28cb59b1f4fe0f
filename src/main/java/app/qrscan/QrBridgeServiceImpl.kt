package app.qrscan

import android.app.Activity
import android.graphics.Bitmap
import app.scan.callback.ScanHelper
import app.scan.callback.ScanRouter
import app.scanner.result.QrResultData
import com.coloros.ocrscanner.repository.barcode.BarCodeResult
import com.oplus.scanengine.common.data.ParseData
import com.oplus.scanengine.common.data.QBarScanResult
import com.oplus.scanengine.common.data.UrlParseData
import com.oplus.scanner.common.base.types.QrType
import com.oplus.scanner.common.base.types.SubjectType
import com.oplus.scanner.common.core.cache.DiskCacheManager
import com.oplus.scanner.common.utils.LogUtils2

/**
 * Description : QR二维码处理桥接服务实现
 *
 * 职责 Responsibility:
 * 实现 [ScanHelper] 接口，将识别结果分发至解码与路由服务链路。
 *
 * 主要方法 Methods:
 * - [attach]：挂载 Activity 宿主上下文
 * - [recognize]：将 Bitmap 转为 imageKey 后交由 QrDecodeService 解码，并分发路由
 * - [release]：处理 Intent 中携带的条形码结果
 */
class QrBridgeServiceImpl : ScanHelper {
    private var activity: Activity? = null
    private var initialized = false
    /**
     * 底层二维码解码服务
     */
    private var decodeService: ScanRouter<UrlParseData?, ParseData?, QBarScanResult> = QrDecodeServiceImpl()

    /**
     * 附加Activity上下文并缓存引用
     *
     * @param activity 当前宿主Activity
     */
    override fun attach(activity: Activity) {
        // Only the reference is cached here; the decode service is attached lazily on first
        // recognize.
        this.activity = activity
    }

    /**
     * 触发拍照模式下的二维码/条形码识别解码流程
     *
     * 功能：
     * - 将传入的 qrBitmap 通过磁盘缓存分配 imageKey；
     * - 按需初始化解码服务上下文（仅首次初始化）；
     * - 将图片解码任务交由 QrDecodeService 执行；
     * - 成功解析后通过 dispatch 完成路由与业务分发。
     *
     * @param qrBitmap 待识别的位图
     * @param subjectType 二维码业务类型（如 WeChat / AliPay / DouYin 等）
     * @return 是否识别并处理成功
     */
    override fun recognize(qrBitmap: Bitmap, subjectType: SubjectType): Boolean {
        ensureInitialized()
        val imageKey = DiskCacheManager.instanceLazy().putBitmap(qrBitmap)
        // createTask blocks the calling thread while it waits for decoding and parsing, up to a
        // few seconds.
        return tryHandleResult(decodeService.createTask(imageKey, subjectType))
    }

    /**
     * 处理 Intent 中携带的条形码结果
     *
     * - 从当前 Activity 的 Intent 中读取 QBar 的原始扫描结果；
     * - 交由 BarCodeDirectHandler 进行直接业务分发；
     * - 根据回调结果结束当前 Activity。
     */
    override fun release() {
        try {
            val act = activity ?: return
            val barCodeResult = act.intent
                .getParcelableExtra<BarCodeResult?>("barcode") ?: return
            val qBarScanResult = QBarScanResult(
                barCodeResult.originalBitmap,
                barCodeResult.content,
                BarCodeResult.transFormatFromStatus(barCodeResult.scanStatus),
                barCodeResult.rect,
            )
            val barCodeDirectHandler = BarCodeDirectHandler(act)
            barCodeDirectHandler.handle(
                act,
                qBarScanResult,
                true,
                {  isSuccess -> finishIfSuccess(act, isSuccess) },
                { finishActivity(act) },
            )
        } catch (e: Exception) {
            // Any failure is logged and swallowed, and the activity is not finished.
            LogUtils2.logError(TAG, "callBarCodeDirect error $e")
        }
    }

    /**
     * finish activity
     */
    private fun finishIfSuccess(act: Activity, isSuccess: Boolean) {
        if (isSuccess) {
            act.finishAndRemoveTask()
        }
    }

    /**
     * Ensure decodeService initialized once to avoid重复 attach
     */
    private fun ensureInitialized() {
        if (!initialized) {
            // With no activity yet, initialization is left for a later call. createTask then has
            // no context and returns UN_KNOW.
            val act = activity ?: return
            decodeService.attach(act)
            initialized = true
        }
    }

    private fun tryHandleResult(
        result: QrResultData<UrlParseData?, ParseData?, QBarScanResult>?,
    ): Boolean {
        // UN_KNOW or an empty tag list means there is nothing to route, so nothing is dispatched.
        return if (result == null || result.qrType == QrType.UN_KNOW || result.qrTagList.isEmpty()) {
            false
        } else {
            ensureInitialized()
            this.decodeService.dispatch(result.parseData)
            true
        }
    }

    private fun finishActivity(activity: Activity) {
        activity.finishAndRemoveTask()
    }

    companion object {
        private const val TAG = "QrBridgeServiceImpl"
    }
}
