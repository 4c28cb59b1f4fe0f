package com.oplus.scanengine.sdk

import android.content.Context
import com.oplus.scanengine.core.data.FrameData

/**
 * Scan SDK entry point. QBarScanEngine.instance supplies the shared implementation.
 */
interface ScanEngine {
    /**
     * 初始化
     * @param context:Context
     */
    fun init(context: Context)

    fun start()

    /**
     * 预览帧处理
     * @param context:Context
     * @param imageData:图片数据
     * @param frameWidth:图片的宽
     * @param frameHeight:图片的高
     * @param result:扫描结果的回调函数
     */
    fun process(context: Context, imageData: ByteArray, frameWidth: Int, frameHeight: Int, result: CallBack)

    /**
     * Decodes an already wrapped FrameData. Results and failures come back through callBack.
     */
    fun decodeWithByteArray(context: Context, data: FrameData, callBack: CallBack)

    /**
     * 销毁。
     */
    fun destroy()

    /**
     * 调用结果路由
     */

    fun router(context: Context, result: QBarScanResult)


    /**
     * 调用结果路由
     */

    fun router(context: Context, result: QBarScanResult, callBack: DownloadDialogCallBack)

    /**
     * 设置扫描类型
     */
    fun setScanType(scanType: Int)
}
