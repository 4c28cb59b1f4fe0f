/*
 * Routes a URL scan result into the app named by APP_PKG_NAME. When direct accessibility service
 * is supported, it also prepares an image and asks an accessibility service to tap the app's album
 * control. route first checks storage permissions and, if one is missing, hands off to the
 * permission dialogs through their static callback and tempParser fields. Otherwise it shows a
 * full-screen loading overlay, launches the app through startWx, produces the image on an io task
 * and starts the accessibility function with provider and widget extras. A finally block schedules
 * cleanup eight seconds later on every call. NewAppSwitchObserver, registered through
 * registerAppSwitchObserver, re-shows the overlay when the target app is entered from the scanner
 * package or from itself.
 */
package com.oplus.scanengine.router.routers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import com.oplus.app.OplusAppEnterInfo
import com.oplus.app.OplusAppExitInfo
import com.oplus.app.OplusAppSwitchConfig
import com.oplus.app.OplusAppSwitchManager
import com.oplus.scanengine.common.utils.BitmapUtil
import com.oplus.scanengine.common.utils.FileUtils
import com.oplus.scanengine.common.utils.LogUtils
import com.oplus.scanengine.common.utils.PermissionUtils
import com.oplus.scanengine.common.utils.ReadJsonUntil
import com.oplus.scanengine.common.utils.io
import com.oplus.scanengine.common.utils.ui
import com.oplus.scanengine.router.IResultRouterCallback
import com.oplus.scanengine.router.IRouter
import com.oplus.scanengine.router.ReportManager
import com.oplus.scanengine.router.Router
import com.oplus.scanengine.router.RouterManager
import com.oplus.scanengine.router.broadcast.DeleteTempPicBroadcastReceiver
import com.oplus.scanengine.router.data.RouterData
import com.oplus.scanengine.router.data.UrlRouterData
import com.oplus.scanengine.router.ui.AccessibilityRecognizingDialog
import com.oplus.scanengine.router.ui.DialogRouterActivity
import com.oplus.scanengine.router.ui.DialogServerRouterActivity
import com.oplus.scanengine.router.utils.AccessibilityUtil
import com.oplus.scanengine.router.utils.AppConfig
import com.oplus.scanengine.router.utils.BroadcastUtils
import com.oplus.scanengine.router.utils.MultiApplicationUtils
import com.oplus.scanengine.router.utils.RouterUtils
import com.oplus.zxing.qrcode.QRCodeWriter
import java.lang.ref.WeakReference

/**
 * 服务+权限无感路由
 */
class WeChatRouterAcc : IRouter<UrlRouterData> {

    /**
     * Created and registered only in the direct-service path when needSaveBitmap is set. Reading
     * it before that throws UninitializedPropertyAccessException, which is why the delayed
     * unregister is guarded by mTagIsRegisterReceiver.
     */
    private lateinit var mReceiver: DeleteTempPicBroadcastReceiver
    /**
     * Set to true just before registration and never reset in this class, so the delayed cleanup
     * unregisters only after a registration has been attempted.
     */
    private var mTagIsRegisterReceiver = false
    /**
     * At most one observer is kept, because registerAppSwitchObserver unregisters the previous one
     * before replacing it.
     */
    private var mAppSwitchObserver: NewAppSwitchObserver? = null

    /**
     * When direct accessibility service is unsupported, the permission checks, overlay, image
     * handling and accessibility start are all skipped, and route only launches the app at once.
     */
    override fun route(context: Context, entity: UrlRouterData, callback: IResultRouterCallback?) {
        //执行路由
        try {
            LogUtils.d(TAG, "EXE route")
            // A false result ends routing here, but the finally block still schedules the delayed
            // cleanup.
            if (!RouterUtils.checkRouter(context, APP_PKG_NAME, entity, callback)) {
                return
            }
            //权限检查
            //检测是否存在无障碍服务
            val directServiceSupport = AccessibilityUtil.directServiceSupport(context)
            LogUtils.d(TAG, "accessibility direct service is support = $directServiceSupport")
            if (directServiceSupport) {
                //需要保存图片时检查本应用的存储权限，否则检查调用方的存储权限
                val myPackageName = if (Router.routerConfig.needSaveBitmap) {
                    context.packageName
                } else {
                    Router.routerConfig.callPackage
                }
                if (!PermissionUtils.checkStoragePermission(context, myPackageName!!)) {
                    LogUtils.d(TAG, "accessibility my app has not storage permission ")
                    // The dialog activities read these static fields later to resume the flow, so
                    // they are filled before onJump fires; urlInfo.packageName tells them which
                    // package lacks storage permission.
                    DialogRouterActivity.callback = callback
                    DialogServerRouterActivity.callback = callback
                    entity.urlInfo.packageName = myPackageName
                    DialogRouterActivity.tempParser = entity
                    DialogServerRouterActivity.tempParser = entity
                    callback?.onJump("type_permission_storage", "", "")
                    return
                }
                // When isAppBack is true, the target app's storage permission is not checked at
                // all.
                if (!entity.isAppBack && !PermissionUtils.checkStoragePermission(context, APP_PKG_NAME)) {
                    LogUtils.d(TAG, "accessibility wx app has not storage permission")
                    DialogRouterActivity.callback = callback
                    DialogServerRouterActivity.callback = callback
                    entity.urlInfo.packageName = APP_PKG_NAME
                    DialogRouterActivity.tempParser = entity
                    DialogServerRouterActivity.tempParser = entity
                    callback?.onJump("type_permission_storage", "", "")
                    return
                }
            }
            if (directServiceSupport) {
                LogUtils.d(TAG, "support directService")
                //展示全屏加载视图
                AccessibilityRecognizingDialog.showFullScreenLoadingView(
                    context.applicationContext,
                    entity,
                    APP_PKG_NAME
                )
            }
            if (directServiceSupport) {
                LogUtils.d(TAG, "hasDirectService, so delay to start Activity")
                // The launch is posted with a 300 ms delay so the overlay is up first; the io task
                // and startFunction below are issued without waiting for the launch to happen.
                ui(300L) {
                    startWx(entity, callback, context)
                }
            } else {
                startWx(entity, callback, context)
            }
            if (directServiceSupport) {
                //将二维码图片或原始图片保存到本地，或转成byte[]回调传出
                io {
                    // Image sources are tried in order: a QR bitmap generated from displayResult,
                    // then imgByteArray, then displayBitmap, and the first non-null one wins. With
                    // none, the save path only logs, while the callback path reports imgByte null
                    // with width and height -1.
                    var imgByte: ByteArray? = null
                    var width: Int? = -1
                    var height: Int? = -1
                    var needRecycle = false
                    var bitMatrixBitmap: Bitmap? = null
                    try {
                        val displayResult = entity.displayResult
                        // A null, empty or SCAN_DEFAULT displayResult produces no generated
                        // bitmap, so the entity's own image is used instead.
                        if (!displayResult.isNullOrEmpty() && "SCAN_DEFAULT" != entity.displayResult) {
                            //通过反射生成识别结果的二维码图片
                            bitMatrixBitmap = QRCodeWriter::class.java.getConstructor().newInstance().let {
                                QRCodeWriter::class.java.getMethod("stringToBitmap", String::class.java).invoke(it, entity.displayResult)
                            } as Bitmap
                        }
                    } catch (e: Exception) {
                        LogUtils.d(TAG, "start to use Exception " + e.message)
                    }
                    if (Router.routerConfig.needSaveBitmap) {
                        //保存图片到本地
                        if (bitMatrixBitmap != null) {
                            LogUtils.d(TAG, "start to save bitMatrixBitmap!")
                            FileUtils.saveBitmapLocal(context, bitMatrixBitmap)
                        } else if (entity.imgByteArray != null) {
                            LogUtils.d(TAG, "start to save byte array!")
                            FileUtils.saveByteArrayLocal(
                                context,
                                entity.imgByteArray!!
                            )
                        } else if (entity.displayBitmap != null) {
                            LogUtils.d(TAG, "start to save bitmap!")
                            FileUtils.saveBitmapLocal(context, entity.displayBitmap)
                        } else {
                            LogUtils.e(TAG, "picture content is null!!!")
                        }

                    } else {
                        //不保存图片，通过回调传出图片数据
                        if (bitMatrixBitmap != null) {
                            LogUtils.d(TAG, "pass bitMatrixBitmap byte")
                            imgByte = BitmapUtil.bitmap2Bytes(bitMatrixBitmap)
                            width = bitMatrixBitmap.width
                            height = bitMatrixBitmap.height
                        } else if (entity.imgByteArray != null) {
                            LogUtils.d(TAG, "pass imgByteArray!")
                            imgByte = entity.imgByteArray?.byteArray
                            width = entity.imgByteArray?.width
                            height = entity.imgByteArray?.height
                            // Only the pass-through of the caller's imgByteArray asks the receiver
                            // to recycle; both converted bitmap paths pass false.
                            needRecycle = true
                        } else if (entity.displayBitmap != null) {
                            LogUtils.d(TAG, "pass entity.displayBitmap byte")
                            imgByte = BitmapUtil.bitmap2Bytes(entity.displayBitmap)
                            width = entity.displayBitmap.width
                            height = entity.displayBitmap.height
                        } else {
                            LogUtils.e(TAG, "bytes picture content is null!!!")
                        }
                        // onSaveImage is reached only when needSaveBitmap is false; in the save
                        // path the callback gets no image data.
                        callback?.onSaveImage(imgByte, width, height, needRecycle)
                    }
                }
                // The receiver is registered on the same context that the delayed cleanup in the
                // finally block later unregisters from.
                if (Router.routerConfig.needSaveBitmap) {
                    mTagIsRegisterReceiver = true
                    mReceiver = DeleteTempPicBroadcastReceiver()
                    BroadcastUtils.registerReceiver(
                        context, mReceiver, IntentFilter("com.oplus.scanengine.tools.delete.temp.pic")
                    )
                }

                //通过无障碍服务在微信中打开相册
                val extras = HashMap<String, String>()
                val packageName = context.packageName
                extras[FROM_PACKAGE] = packageName
                val packageNameACC = if (Router.routerConfig.callPackage == "") {
                    "content://" + AppConfig.getAccessibilityName(context) + "/picturePermission"
                } else {
                    "content://" + Router.routerConfig.callPackage + ".AccessibilityProvider/picturePermission"
                }
                extras[ACCESSIBILIY_PROVIDE_NAME] = packageNameACC
                LogUtils.d(TAG, "ACCESSIBILIY_PROVIDE_NAME: ${extras[ACCESSIBILIY_PROVIDE_NAME]}")
                //需要点击的相册控件
                extras["accessibility_widget_text"] = WIDGET_DESC
                // This is issued before the 300 ms launch fires. Its extras carry this app's
                // package, the provider URI and the album widget text.
                AccessibilityUtil.startFunction(context,
                    APP_PKG_NAME, CLS_NAME_WECHAT,extras)
                //埋点上报
                ReportManager.reportAccessibility(context, APP_PKG_NAME)
            }
        } catch (e: Exception) {
            // Any exception from the steps above is only logged, including a failing startActivity
            // in the undelayed launch; the callback is not told about the failure here.
            LogUtils.e(TAG, "start scan onFail: ${e.printStackTrace()}")
        } finally {
            // Runs on every route call, early returns included. Eight seconds later, if
            // needSaveBitmap is set, it deletes all temp pictures and unregisters mReceiver when
            // registration was flagged.
            io(8000L) {
                LogUtils.d(TAG, "delay 8000L ")
                if (Router.routerConfig.needSaveBitmap) {
                    FileUtils.deleteAllTempPic(context)
                    if (mTagIsRegisterReceiver) {
                        LogUtils.d(TAG, "finally, unregisterReceiver")
                        context.unregisterReceiver(mReceiver)
                    }
                }
            }
        }
        LogUtils.d(TAG, "finally, router")
    }

    /**
     * The work runs on an io task. The observer's config lists CLS_NAME_WECHAT_SCAN as a class and
     * APP_PKG_NAME plus PKG_NAME_SCANNER as packages, each list added under its own config kind.
     */
    private fun registerAppSwitchObserver(context: Context, data: RouterData) {
        io {
            LogUtils.d(TAG, "registerAppSwitchObserver:")
            if (mAppSwitchObserver != null) {
                unregisterAppSwitchObserver(context)
            }
            mAppSwitchObserver = NewAppSwitchObserver(context, data)
            val appSwitchConfig = OplusAppSwitchConfig()
            val classNames: MutableList<String?> = ArrayList()
            classNames.add(CLS_NAME_WECHAT_SCAN)
            //类名配置
            appSwitchConfig.addAppConfig(
                1,
                classNames
            )
            val packageNames: MutableList<String?> = ArrayList()
            packageNames.add(APP_PKG_NAME)
            packageNames.add(PKG_NAME_SCANNER)
            //包名配置
            appSwitchConfig.addAppConfig(
                2,
                packageNames
            )
            OplusAppSwitchManager.getInstance()
                .registerAppSwitchObserver(context, mAppSwitchObserver, appSwitchConfig)
        }
    }


    /**
     * onSuccess and the router report are sent before startActivity is called. paramValue and
     * cameraPermission are computed only for the log line, and FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start the activity.
     */
    private fun startWx(entity: UrlRouterData, callback: IResultRouterCallback?, context: Context) {
        //每次路由都set Flag
        val router = Intent()
        router.action = Intent.ACTION_VIEW
        router.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        MultiApplicationUtils.setMultiFlag(router, entity.isAppBack)
        callback?.onSuccess(APP_PKG_NAME)
        val paramValue = ReadJsonUntil.readJsonValue(entity.urlInfo.params, "startActivity", "Native")
        // cameraPermission is false whenever isAppBack is true, without any check being made.
        val cameraPermission = !entity.isAppBack && PermissionUtils.checkCameraPermission(context, APP_PKG_NAME)
        //上报的sschemeSource参数
        var sschemeSource = "1"
        // Example: with selectDefaultApp true the report carries "4", otherwise "1".
        if (RouterManager.selectDefaultApp) {
            sschemeSource = "4"
        }
        ReportManager.reportRouter(context, entity, APP_PKG_NAME, sschemeSource)
        LogUtils.d(TAG, "paramValue=$paramValue,cameraPermission=$cameraPermission")
        LogUtils.d(TAG, "start activity")
        router.component = ComponentName(APP_PKG_NAME, CLS_NAME_WECHAT)
        router.putExtra(EXTRA_WECHAT_SCANNER, true)
        context.startActivity(router)
        LogUtils.d(TAG, "start scan onSuccess")
    }

    /**
     * Exceptions from the manager are logged and swallowed. The field is nulled either way, so a
     * later register starts fresh.
     */
    private fun unregisterAppSwitchObserver(context: Context) {
        if (mAppSwitchObserver != null) {
            try {
                OplusAppSwitchManager.getInstance()
                    .unregisterAppSwitchObserver(context, mAppSwitchObserver)
            } catch (e: Exception) {
                LogUtils.e(TAG, "unregisterAppSwitchObserver : exception = ", e)
            }
            mAppSwitchObserver = null
        }
    }

    /**
     * Holds the context and route data through weak references so the registered observer does not
     * keep them alive. Once either reference is gone, enter events no longer show the overlay.
     */
    inner class NewAppSwitchObserver(context: Context, entity: RouterData) : OplusAppSwitchManager.OnAppSwitchObserver {
        var contextReference: WeakReference<Context> = WeakReference(context)
        var routerDataReference: WeakReference<RouterData> =
            WeakReference(entity)

        override fun onAppEnter(colorAppEnterInfo: OplusAppEnterInfo) {
            val launchedFromPackage = colorAppEnterInfo.launchedFromPackage
            val targetName = colorAppEnterInfo.targetName
            LogUtils.d(
                TAG,
                "onAppEnter...TargetName：" + targetName + "...LaunchedFromPackage:" + launchedFromPackage
            )

            //从扫一扫或微信进入微信时展示加载框
            if (APP_PKG_NAME == targetName) {
                // Only an enter into the target app launched from the scanner package or from the
                // target app itself triggers the overlay.
                if (PKG_NAME_SCANNER == launchedFromPackage || APP_PKG_NAME == launchedFromPackage) {
                    LogUtils.e(TAG, "from scanner to wechat, need show loading dialog")
                    ui {
                        try {
                            val context =
                                contextReference.get()
                            val data = routerDataReference.get()
                            if (context != null && data != null) {
                                AccessibilityRecognizingDialog.showFullScreenLoadingView(
                                    context.applicationContext, data, APP_PKG_NAME
                                )
                            }
                        } catch (e: Exception) {
                            LogUtils.e(TAG, "show loading dialog error =" + e.printStackTrace())
                        } finally {
                            // Both references are cleared after the first matching enter, so the
                            // overlay is shown at most once per observer even if more enter events
                            // arrive.
                            contextReference.clear()
                            routerDataReference.clear()
                        }
                    }

                }
            }
        }

        /**
         * This exit callback and the two activity callbacks below only log.
         */
        override fun onAppExit(colorAppExitInfo: OplusAppExitInfo) {
            LogUtils.d(
                TAG,
                "onAppExit...TargetName：" + colorAppExitInfo.targetName + "...resumingPackageName:" + colorAppExitInfo.resumingPackageName
            )
        }

        override fun onActivityEnter(colorAppEnterInfo: OplusAppEnterInfo) {
            LogUtils.d(
                TAG,
                "onActivityEnter...TargetName：" + colorAppEnterInfo.targetName + "...launchedFromPackage:" + colorAppEnterInfo.launchedFromPackage
            )
        }

        override fun onActivityExit(colorAppExitInfo: OplusAppExitInfo) {
            LogUtils.d(
                TAG,
                "onActivityExit...TargetName：" + colorAppExitInfo.targetName + "...resumingActivityName:" + colorAppExitInfo.resumingActivityName
            )
        }
    }


    companion object {
        /**
         * PKG_NAME_SCANNER and APP_PKG_NAME serve as launch sources in onAppEnter and as the
         * observer's package filter. CLS_NAME_WECHAT is both the component startWx launches and
         * the startFunction target, while CLS_NAME_WECHAT_SCAN is used only in the observer's
         * class filter.
         */
        private const val TAG = "WeChatRouterAcc"
        const val PKG_NAME_SCANNER = "com.coloros.ocrscanner"
        const val APP_PKG_NAME = "com.tencent.mm"

        private const val CLS_NAME_WECHAT_SCAN = "com.tencent.mm.plugin.scanner.ui.BaseScanUI"
        private const val CLS_NAME_WECHAT = "com.tencent.mm.ui.LauncherUI"
        private const val EXTRA_WECHAT_SCANNER = "LauncherUI.From.Scaner.Shortcut"
        private const val FROM_PACKAGE = "from_package"
        private const val ACCESSIBILIY_PROVIDE_NAME = "accessibility_provide_name"
        private const val WIDGET_DESC = "相册，按钮"

    }
}
