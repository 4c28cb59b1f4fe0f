/*
 * Receives recognition requests from other apps, dispatches them by the extra_entrance_function
 * string, and then finishes. Permission checks run through the helper in onResume and after
 * onActivityResult. handleEntrance routes document images to the document repository, barcode
 * results to the barcode handler, and shopping and object information to their screens. Any other
 * type starts a recognition task after a short delay while the window is invisible. A shared
 * counter gives each started task an id, which onDestroy uses to stop it, and finish requests from
 * onJump go through the message handler.
 */
package com.coloros.ocrscanner.entrance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.PermissionHelper;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.recognize.RecognizeSource;
import com.coloros.ocrscanner.repository.barcode.BarCodeResult;
import com.coloros.ocrscanner.repository.barcode.BarCodeResultHandler;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.coloros.ocrscanner.shortcut.ShortcutUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.PrivateBitmapHolder;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.coloros.ocrscanner.utils.ToastUtils;
import com.coloros.ocrscanner.utils.WeakHandler;
import com.oplus.scanengine.sdk.QBarScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import scanengine.ScanEngine;

/**
 * <p>本界面为中间接收页，用来处理其他应用传入的识别请求<p/>
 * 当前主要处理:
 *   1.处理各入口传入的识别请求 {@link EmptyBridgeActivity#handleEntrance()}
 *   2.文档模式下，处理传过来的Uri，其中Uri指向需要识别的图片
 */
public class EmptyBridgeActivity extends BaseActivity implements PermissionHelper.JumpListener, RecognitionTaskManager.TaskListener {

    private static final String TAG5 = "EmptyBridgeActivity";
    /**
     * Message code that makes MessageHandler finish the activity; it is the only code handled.
     */
    private static final int MSG_FINISH = 0;
    /**
     * Delay in milliseconds before doAfterGranted starts the recognition task.
     */
    private static final long DELAY_MS = 300;

    private PermissionHelper mPermissionHelper;
    private String mEntranceType;
    private String mFromPackageName;
    private String mTopAppName;
    /**
     * Shared by every instance in the process, so each started task gets a new id: the first call
     * takes 0 and leaves the counter at 1, the next takes 1.
     */
    private static int sWorkIdCounter = 0;
    /**
     * Stays -1 until a task starts, and onDestroy stops a task only when this is 0 or more.
     */
    private int mWorkId = -1;
    /**
     * Carries both the delayed task start and the finish message, so onDestroy can cancel both at
     * once.
     */
    private final Handler mHandler = new MessageHandler(this);
    /**
     * Read from the intent only for screen_translation and passed to the task; every other type
     * passes 0.
     */
    private int mScreenRotation = 0;

    /**
     * Sends the assistant analytics event. A missing top-app name becomes an empty string, and the
     * three assistant entrance types map to translate, qr_code and smart_scan, with an empty query
     * type for any other.
     */
    private void reportAssistantEvent() {
        String topAppName = getIntent().getStringExtra("extra_top_app_name");
        if (TextUtils.isEmpty(topAppName)) {
            topAppName = "";
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("app_name", topAppName);
        maps.put("result_type", "success");
        String queryType = "";
        if ("assistant_screen_translation".equals(mEntranceType)) {
            queryType = "translate";
        } else if ("assistant_screen_barcode".equals(mEntranceType)) {
            queryType = "qr_code";
        } else if ("assistant_screen_object_recognition".equals(mEntranceType)) {
            queryType = "smart_scan";
        }
        maps.put("query_type", queryType);
        StatisticsUtils.onCommonEvent(EmptyBridgeActivity.this, "event_breeno_assistant", maps);
    }

    private void doAfterGranted() {
        // Takes the next id from the shared counter before starting, so stopWork in onDestroy
        // targets this task only.
        mWorkId = sWorkIdCounter++;
        LogUtils.debug(TAG5, "doAfterGranted mWorkId:" + mWorkId);
        RecognitionTaskManager.getInstance(this)
                       .startWork(mWorkId, mEntranceType, mFromPackageName, mTopAppName, mScreenRotation, this);
    }

    /**
     * <p>用来处理各入口传入的请求
     *   语音助手的入口也复用该接口处理<p/>
     */
    @Override
    public void handleEntrance() {
        // An interface method that this activity implements. It reads the request extras and picks
        // exactly one branch, and every branch either finishes the activity or hands off to work
        // that later finishes it.
        if (getIntent() == null) {
            finish();
            return;
        }
        try {
            mEntranceType = getIntent().getStringExtra("extra_entrance_function");
            mFromPackageName = getIntent().getStringExtra("extra_from_package");
            mTopAppName = getIntent().getStringExtra("extra_top_app_name");
            LogUtils.debug(TAG5, "");
        } catch (Exception e) {
            LogUtils.error(TAG5, "Intent getStringExtra for mEntranceType error,e=" + e.toString());
        }

        // A request with no entrance type is treated as screen_shopping and reports its source;
        // only the three assistant types send the assistant event.
        if (mEntranceType == null) {
            //default is screen shopping function
            mEntranceType = "screen_shopping";
            StatisticsUtils.reportSource(EmptyBridgeActivity.this, "805");
        } else if ("assistant_screen_translation".equals(mEntranceType) ||
                "assistant_screen_barcode".equals(mEntranceType) ||
                "assistant_screen_object_recognition".equals(mEntranceType)) {
            //助手入口上报打点
            reportAssistantEvent();
        }

        LogUtils.debug(TAG5, "Intent getStringExtra,mEntranceFunction=" + mEntranceType + "  mFormPackageName=" + mFromPackageName);

        // App shortcuts are disabled for every request that gets this far, whatever its type.
        ShortcutUtils.setShortcutEnabled(false);
        LogUtils.debug(TAG5, "disable ShortCut For ThirdSupport");
        if ("document_ocr".equals(mEntranceType)) {
            String uri = null;
            try {
                uri = getIntent().getStringExtra("extra_ocr_doc_uri");
            } catch (Exception e) {
                LogUtils.error(TAG5, "Intent getStringExtra for uri error,e=" + e.toString());
            }
            if (TextUtils.isEmpty(uri)) {
                LogUtils.error(TAG5, "uri is empty!");
                finish();
                return;
            }
            // The repository takes a list, so the single URI is wrapped in a one-element list.
            ArrayList<String> imagePath = new ArrayList<>();
            imagePath.add(uri);

            // The document cache is prepared before images are added; on failure it is cleared
            // again so no partial document is left behind.
            ScanEngine.getDocumentCache().prepare();
            ScanEngine.getRepositories().getDocumentRepository().addImages(imagePath, new DocumentRepository.SuccessAndFailListener() {
                @Override
                public void onFail() {
                    LogUtils.debug(TAG5, "DocumentRepository SuccessAndFailListener onFail");
                    ScanEngine.getDocumentCache().clear();
                    finish();
                }

                @Override
                public void onSuccess() {
                    DocumentRouter.startDocumentResult(EmptyBridgeActivity.this, false, false, false);
                    finish();
                }
            });
        } else if ("barcode".equals(mEntranceType)) {
            BarCodeResult result = null;
            try {
                RecognizeSource.INSTANCE.setAppName(getIntent().getStringExtra("extra_recognize_app_name"));
                result = getIntent().getParcelableExtra("barcode");
            } catch (Exception e) {
                LogUtils.error(TAG5, "Intent getParcelableExtra error,e=" + e.toString());
            }
            if (result == null || TextUtils.isEmpty(result.getResult())) {
                ToastUtils.showToast(EmptyBridgeActivity.this, R.string.barcode_not_found);
                finishAndRemoveTask();
                return;
            }
            ScanEngine.getBarcodeConfig().setFromPackage(mFromPackageName);
            Bitmap bitmap = result.getBitmap();
            Rect rect = new Rect(0, 0, 1080, 1920);
            // For the SCAN_DEFAULT result, the bitmap comes from PrivateBitmapHolder and the
            // rectangle takes that bitmap's width and height. If that bitmap is null, the error is
            // logged and the scan result is built with a null bitmap and the default rectangle.
            if ("SCAN_DEFAULT".equals(result.getResult())) {
                bitmap = PrivateBitmapHolder.INSTANCE.getPrivateBitmap();
                if (bitmap == null) {
                    LogUtils.error(TAG5, "getPrivateBitmap -> null, error");
                } else {
                    rect.right = bitmap.getWidth();
                    rect.bottom = bitmap.getHeight();
                }
            }
            QBarScanResult resultImpl = new QBarScanResult(bitmap, result.getResult(), BarCodeResult.convertType(result.getType()), rect);
            BarCodeResultHandler.getInstance().handleScanResult(EmptyBridgeActivity.this, resultImpl, true,
                    isSaveHistory -> {
                        if (isSaveHistory) {
                            finishAndRemoveTask();
                        }
                    },
                    EmptyBridgeActivity.this::finishAndRemoveTask);

        } else if ("img_shopping".equals(mEntranceType)) {
            RecognizeSource.INSTANCE.setAppName(getIntent().getStringExtra("extra_recognize_app_name"));
            // Opens the shopping screen only for a bitmap that is present and not recycled, but
            // the event is recorded and the activity finishes either way.
            Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
            if (bitmap != null && !bitmap.isRecycled()) {
                DocumentRouter.startShopping(this, bitmap);
            }
            Map<String, String> maps = new HashMap<>();
            maps.put("type", mFromPackageName);
            StatisticsUtils.onEvent(EmptyBridgeActivity.this, "shopping_result", maps);
            finish();
        } else if ("img_object_information".equals(mEntranceType)) {
            RecognizeSource.INSTANCE.setAppName(getIntent().getStringExtra("extra_recognize_app_name"));
            DocumentRouter.startObjectInfo(this, getIntent().getStringExtra("object_info"),
                    getIntent().getStringExtra("object_company"));
            Map<String, String> maps = new HashMap<>();
            maps.put("type", mFromPackageName);
            StatisticsUtils.onEvent(EmptyBridgeActivity.this, "object_recognize_result", maps);
            finish();
        } else {
            // All remaining types, including the screen_shopping default, start a recognition task
            // from here.
            if ("screen_translation".equals(mEntranceType)) {
                try {
                    mScreenRotation = getIntent().getIntExtra("screen_rotation", 0);
                } catch (Exception e) {
                    LogUtils.error(TAG5, "Intent getIntExtra for mScreenRotation error,e=" + e.toString());
                }
            }
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Full transparency with no dim keeps this window invisible over the current screen
            // while the delayed task starts.
            params.alpha = 0.0f;
            params.dimAmount = 0.0f;
            getWindow().setAttributes(params);
            //延迟启动识别任务
            mHandler.postDelayed(EmptyBridgeActivity.this::doAfterGranted, DELAY_MS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks permissions again when a launched screen returns, so a grant made there can let
        // the request go ahead.
        mPermissionHelper.checkPermissions(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG5, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            return;
        }
        // Creating the helper is the only setup done here; dispatch waits for the permission
        // checks run from onResume.
        mPermissionHelper = new PermissionHelper(this, this, 3);
        StatisticsUtils.reportSource(EmptyBridgeActivity.this, "805");
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG5, "onDestroy");
        // Stops the task for the current id if one was started, then drops pending messages and
        // the delayed doAfterGranted so nothing runs on a destroyed activity.
        if (mWorkId >= 0) {
            RecognitionTaskManager.getInstance(this).stopWork(mWorkId);
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results go only to the helper, without calling the superclass.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        LogUtils.debug(TAG5, "onResume()");
        super.onResume();
        // Runs on every resume, so the check also happens again after a permission dialog or
        // settings screen returns.
        mPermissionHelper.checkPermissions(3);
    }

    @Override
    public void onJump() {
        LogUtils.debug(TAG5, "onJump");
        // Finishing goes through the message queue, so it runs after the current call returns, and
        // onDestroy drops it if it has not run yet.
        mHandler.sendEmptyMessage(MSG_FINISH);
    }

    /**
     * 处理结束界面的消息
     */
    private static class MessageHandler extends WeakHandler<EmptyBridgeActivity> {

        MessageHandler(EmptyBridgeActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull EmptyBridgeActivity service) {
            LogUtils.debug(TAG5, "handleMessage msg:" + msg.what);
            // Any message code other than MSG_FINISH is logged and ignored.
            switch (msg.what) {
                case MSG_FINISH:
                    service.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
