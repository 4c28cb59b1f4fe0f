/*
 * Shows the recognition result for one captured image: it loads a bitmap from the launching intent
 * (a decoded file path, or the scan engine's in-memory store), shows it in a crop view, and sends
 * each new crop for classification. A classification result comes from either a locally supplied
 * classify value or a network request. Its intention string routes it to a shopping lookup, a
 * structured or item info card, a words panel, a code scan, or a no-result blank page, each drawn
 * by a GeneralContainer inside a sliding panel. Every request is tagged by a shared volatile
 * counter, and callbacks whose tag is no longer current are dropped. Network and scan work runs on
 * worker threads, and view changes are posted back through runOnUiThread.
 */
package com.coloros.ocrscanner.objects;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.MainThread;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.objects.viewmodel.ResultViewModel;
import com.coloros.ocrscanner.repository.network.base.NetworkManager;
import com.coloros.ocrscanner.repository.network.base.NetworkResponse;
import com.coloros.ocrscanner.repository.network.base.ResultCallback;
import com.coloros.ocrscanner.repository.network.base.ServiceHolder;
import com.coloros.ocrscanner.repository.network.object.DetObjectRequest;
import com.coloros.ocrscanner.repository.network.object.DetObjectTask;
import com.coloros.ocrscanner.repository.network.object.ObjectTask;
import com.coloros.ocrscanner.repository.network.object.PaddleRequest;
import com.coloros.ocrscanner.repository.network.object.protocol.ObjectClassifyResult;
import com.coloros.ocrscanner.repository.network.object.protocol.ObjectResult;
import com.coloros.ocrscanner.repository.network.object.protocol.baidu.BaiduResult;
import com.coloros.ocrscanner.repository.network.object.protocol.upload.ObjectUploadBean;
import com.coloros.ocrscanner.repository.network.object.protocol.upload.UploadBitmapData;
import com.coloros.ocrscanner.repository.network.oppo.OppoRequest;
import com.coloros.ocrscanner.repository.network.shopping.ShoppingLoader;
import com.coloros.ocrscanner.repository.network.shopping.ShoppingRequest;
import com.coloros.ocrscanner.repository.network.shopping.ShoppingResult;
import com.coloros.ocrscanner.repository.network.shopping.protocol.ShoppingBean;
import com.oplus.scanner.common.utils.Base64Utils;
import com.coloros.ocrscanner.utils.BitmapUtils;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.ocrscanner.utils.ConnectivityUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.oplus.scanner.common.utils.HashUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.oplus.scanner.common.utils.ThreadUtils;
import com.coloros.ocrscanner.widget.BlankPage;
import com.coloros.ocrscanner.widget.CropImageView;
import com.coloros.ocrscanner.widget.slide.SlidingUpPanelLayout;
import com.google.gson.Gson;
import com.oplus.scanengine.common.data.QBarScanResult;
import com.oplus.scanengine.decoder.DecodeCallBack;

import classify.ClassifyResult;
import scanengine.ScanEngine;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ocrclient.OcrClient;
import okhttp3.ResponseBody;

/**
 * Implements four callbacks. BlankPage refresh re-runs classification on the last crop,
 * ResultCallback receives paddle classification responses, ContainerCallback hears when a
 * container has finished loading, and CropChangedListener starts a new request on every crop
 * change.
 */
public class GeneralResultActivity extends BaseActivity implements BlankPage.OnRefreshListener,
        ResultCallback<ObjectClassifyResult>, GeneralContainer.ContainerCallback,
        CropImageView.CropChangedListener {

    private static final String TAG = "GeneralResultActivity";
    private SlidingUpPanelLayout slidingPanel;
    private ResultViewModel viewModel;
    private Bitmap sourceBitmap;
    private LinearLayout slideLayout;
    private BlankPage blankPage;
    private View dragView;
    private View contentView;
    private GeneralContainer structuredPresenter;
    private GeneralContainer itemPresenter;
    private GeneralContainer emptyPresenter;
    private GeneralContainer shoppingPresenter;
    /**
     * Cropped bitmap used for the current request, for refresh, and as the clip image in uploads.
     */
    private Bitmap requestBitmap;
    private CropImageView cropImageView;
    /**
     * Crop region within the source bitmap. It is uploaded as clip_coord and written back into the
     * intent when state is saved.
     */
    private Rect cropRect;
    /**
     * Classify value from the local ClassifyResult. -2 selects the paddle network path, values of
     * 0 or more are turned into a fixed intention by buildClassifyResult, and other negative
     * values go to network common detection.
     */
    private int classifyType;
    private LinearLayout blankPageParent;
    private LinearLayout resultHeadView;
    private static final float DEFAULT_DRAG_ALPHA = 0.2F;
    /**
     * Id of the newest request. Every async callback compares its own id against this and returns
     * early on a mismatch, so only the latest crop's answer is shown.
     */
    private volatile int requestId;
    /**
     * Kept so onShoppingLoaded can read the width and height the request was built with.
     */
    private ShoppingRequest shoppingRequest;
    private int cameraOrientation;
    private SlideGestureHelper dragHelper = null;
    private boolean isFirstVisit=true;
    /**
     * Source tag from the intent. The value "0" makes finish() play a fast fade transition.
     */
    private String bitmapFrom;
    /**
     * Upper bounds passed to the sampled decode, so a large file is loaded at a reduced size.
     */
    private static final int PREVIEW_WIDTH = 1080;
    private static final int PREVIEW_HEIGHT = 1920;

    /**
     * Runs on a worker thread (see showCodeResultAsync). It scans the crop view's background
     * bitmap. After scanBitmap returns, a stored first result is shown through ScanEngine together
     * with the download callbacks; otherwise the no-result page is shown with the given response
     * code.
     */
    private void showQrCode(final int responseCode) {
        // Holds the first result delivered by the scan callback
        final QBarScanResult[] scannerResult = new QBarScanResult[1];
        LogUtils.debug(TAG, "showQRcode");
        ScanEngine.getInstance().scanBitmap(this, cropImageView.getBgBitmap(), new DecodeCallBack() {
            @Override
            public void onResult(@NonNull ArrayList<QBarScanResult> qBarScanResult) {
                // Only the first decoded entry is kept.
                scannerResult[0] = qBarScanResult.get(0);
            }

            @Override
            public void onFailed() {

            }
        });
        if (scannerResult[0] == null) {
            runOnUiThread(() -> showNoResultAsync(responseCode));
        } else {
            ScanEngine.getInstance().setStatType("2");
            // Cancelling from the result UI finishes this activity. Confirming only clears the
            // first-visit flag, posted to the slide layout's queue.
            ScanEngine.getInstance().showResult(GeneralResultActivity.this, scannerResult[0], (cancel) -> onDownloadChecked(cancel),
                    () -> onDownloadCancelled()
            );
        }
    }

    /**
     * showNoResult already posts to the UI thread, so this is callable from any thread.
     */
    private void showNoResultAsync(final int responseCode) {
        showNoResult(responseCode);
    }

    private void clearFirstVisit(){
        isFirstVisit = false;
    }

    /**
     * Synchronized so increments from worker and UI threads cannot interleave. Example: if
     * requestId is 4, this returns 5, and any callback still carrying 4 is ignored from then on.
     */
    private synchronized int nextRequestId() {
        return ++requestId;
    }

    private void onDownloadChecked(boolean cancel) {
        if (cancel) {
            finish();
        } else{
            slideLayout.post(() -> clearFirstVisit());
        }
    }

    private void onDownloadCancelled() {
        LogUtils.debug(TAG, "cancel download ZFB");
        finish();
    }

    private void uploadShoppingResult(String json) {
        uploadObjectResult(json);
    }
    /**
     * Callback of the shopping loader. It bails out if the activity is finishing or the id is
     * stale, reads the response body as text, and parses it with fastjson into a ShoppingBean. A
     * parse failure leaves the bean null and the raw text empty, which yields an empty
     * ShoppingResult and so the no-result page.
     */
    private void onShoppingLoaded(ObjectUploadBean.ObjectResultInfo uploadResult, int requestId, NetworkResponse result) {
        if (!isFinishing() && !isDestroyed()) {
            if (this.requestId != requestId) {
                LogUtils.debug(TAG, "onLoaded mActiveRequestId:" + this.requestId + " requestId:" + requestId);
                return;
            }

            ShoppingBean item = null;
            String object = "";
            try {
                // The response data is an OkHttp ResponseBody, and string() consumes it, so it is
                // read only once here and the text is reused for the upload.
                object = ((ResponseBody) result.getData()).string();
                item = JSON.parseObject(object, ShoppingBean.class);
            } catch (Exception e) {
                LogUtils.debug(TAG, "shopping controller loaded exception:" + e.getMessage());
            }

            LogUtils.debug(TAG, "onLoaded scannerResult:" + result);
            ShoppingResult shoppingResult = new ShoppingResult(item, shoppingRequest.getWidth(), shoppingRequest.getHeight());
            // The HTTP-level response code is stored so the no-result page can reflect network
            // state.
            shoppingResult.resultCount = result.getCode();
            // Both the result maps and the groups must be non-empty to count as a shopping hit.
            if (!shoppingResult.resultMaps.isEmpty() && !shoppingResult.groups.isEmpty()) {
                if (shoppingPresenter == null) {
                    // Containers are created lazily and reused for later crops.
                    shoppingPresenter = new ShoppingContainer(this, this, slideLayout);
                }
                resultHeadView.setVisibility(View.VISIBLE);
                shoppingPresenter.bindData(shoppingResult);
                // The inherited restoreShortDialog flag is set every time a result container is
                // bound.
                restoreShortDialog = true;
                // The raw shopping JSON is attached to the classification info before it is
                // serialized with Gson and uploaded off this thread.
                uploadResult.shoppingResult = object;
                String uploadJson = new Gson().toJson(uploadResult);
                NetworkManager.getInstance().post(() -> uploadShoppingResult(uploadJson));
            } else {
                LogUtils.debug(TAG, "shoppingResult is isEmpty");
                if (shoppingPresenter != null) {
                    shoppingPresenter.dismiss();
                }

                showNoResult(shoppingResult.resultCount);
            }
        } else {
            LogUtils.debug(TAG, "onLoaded activity is finish");
        }
    }

    /**
     * Runs on a worker thread. Building the request takes a new id, which supersedes any earlier
     * request. The loader starts only when the request produced at least one sub-request.
     */
    private void requestShoppingData(ObjectUploadBean.ObjectResultInfo objectResultInfo) {
        if (!isFinishing()&&!isDestroyed()) {
            if (requestBitmap != null && !requestBitmap.isRecycled()) {
                shoppingRequest = new ShoppingRequest(nextRequestId(), requestBitmap,
                        (who, result) -> onShoppingLoaded(objectResultInfo, who, result));
                if (shoppingRequest.getRequests() != null && shoppingRequest.getRequests().length != 0) {
                    new ShoppingLoader(shoppingRequest).start();
                }
            } else {
                LogUtils.warn(TAG, "mRequestBitmap is null!");
            }
        } else {
            LogUtils.debug(TAG, "activity is finish, before shopping!");
        }
    }

    /**
     * Type codes used by callers: "1" item info, "2" shopping, "3" words, "4" code scan.
     */
    private void logClassifyEvent(String type) {
        HashMap<String, String> params = new HashMap();
        params.put("type", type);
        StatisticsUtils.onEvent(this, "object_classify_result", params);
    }

    private void logShoppingResultEvent() {
        Map<String, String> params = new HashMap();
        params.put("type", "2");
        StatisticsUtils.onEvent(this, "shopping_result", params);
    }

    /**
     * Shows the loading state first. classifyType -2 goes to the paddle request, whose answer
     * arrives in onResult; any other value is handled by requestDetObject on the UI thread.
     */
    private void requestClassifyData(final Bitmap bitmap) {
        LogUtils.debug(TAG, "requestData start");
        runOnUiThread(() -> showLoadingView());
        if (classifyType != -2) {
            LogUtils.debug(TAG, "det object");
            runOnUiThread(() -> requestDetObject(bitmap));
        } else {
            LogUtils.debug(TAG, "paddle object");
            // The id is taken before the request is built, so onResult's comparison matches this
            // request.
            OppoRequest<ObjectClassifyResult> request = new PaddleRequest(nextRequestId(), bitmap,
                    this);
            if (request.getRequests() != null && request.getRequests().length != 0) {
                new ObjectTask(request).start();
            }
        }
    }

    /**
     * Each container may not exist yet because they are created lazily, hence the null checks.
     */
    private void dismissPresenters() {
        if (structuredPresenter != null) {
            structuredPresenter.dismiss();
        }

        if (itemPresenter != null) {
            itemPresenter.dismiss();
        }

        if (emptyPresenter != null) {
            emptyPresenter.dismiss();
        }

        if (shoppingPresenter != null) {
            shoppingPresenter.dismiss();
        }
    }


    /**
     * A null or recycled bitmap shows the no-result page at once; otherwise network common
     * detection is posted to a worker thread.
     */
    private void showCommonResult(Bitmap bitmap) {
        if (bitmap== null||bitmap.isRecycled()){
            LogUtils.error(TAG, "show common, bitmap is null or recycled");
            showNoResult(com.heytap.addon.util.d_2.a);
            return;
        } else {
            ThreadUtils.postToWork(()->requestCommonObject(bitmap));
        }
    }


    private void showWordsResultAsync() {
        runOnUiThread(this::showWordsResult);
    }

    /**
     * Observer of the view model's classify result. It records the crop rect and classify type and
     * lays out the crop view. A null result, a null view model or a missing source bitmap are
     * ignored.
     */
    private void onClassifyResult(ClassifyResult classifyResult){
        if (null == viewModel || null == classifyResult) {
            return;
        }
        if (null == sourceBitmap || sourceBitmap.isRecycled()) {
            LogUtils.error(TAG, "not bitmap, return");
            return;
        }
        cropRect = classifyResult.getRect();
        classifyType = classifyResult.getClassify();
        LogUtils.debug(TAG, "mClassify = " + classifyType);
        if (cropRect == null) {
            // With no detected rect the whole image is used. Example: a 1080x1440 bitmap gives
            // Rect(0, 0, 1080, 1440).
            cropRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        if (cropImageView != null) {
            FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
            contentParams.width = sourceBitmap.getWidth();
            contentParams.height = sourceBitmap.getHeight();
            // A bitmap taller than half the screen sits just below the status bar; a shorter one
            // is centred in the top half. Example: screen 2400, bitmap 800 gives (1200 - 800) / 2
            // = 200.
            contentParams.topMargin = sourceBitmap.getHeight() > DisplayUtils.getScreenHeight() / 2 ?
                    DisplayUtils.getStatusBarHeight(this) : (DisplayUtils.getScreenHeight() / 2 - sourceBitmap.getHeight()) / 2;
            cropImageView.setImageDataWithOverlay(sourceBitmap, cropRect, false, true);
        }

        if(cropImageView != null) {
            LogUtils.debug(TAG, "showObjectFrame");
            // Asks the crop view to dispatch its current crop; this activity is registered as its
            // CropChangedListener in initViews.
            cropImageView.dispatchCrop();
        }
    }

    private void showCodeResultAsync(final int responseCode) {
        logClassifyEvent("4");
        // Scanning is moved to a worker thread; showQrCode posts back to the UI itself.
        ThreadUtils.postToWork(() -> showQrCode(responseCode));
    }

    private void showShoppingAsync(ObjectUploadBean.ObjectResultInfo objectResultInfo) {
        logClassifyEvent("2");
        logShoppingResultEvent();
        ThreadUtils.postToWork(() -> requestShoppingData(objectResultInfo));
    }

    /**
     * Builds an upload bean with a fresh UUID as request id. The crop view's background image
     * becomes the origin entry and requestBitmap the clip entry. Each is compressed, Base64
     * encoded, and hashed with MD5 over the Base64 text. A missing bitmap or a failed compression
     * aborts the upload, while an MD5 failure only logs and leaves that hash unset.
     */
    private void uploadObjectResult(final String objectResult) {

        ObjectUploadBean uploadBean = new ObjectUploadBean();
        uploadBean.request_id = UUID.randomUUID().toString();
        uploadBean.model = "breeno";
        uploadBean.category = "predict";
        if (cropImageView.getBgBitmap() == null || cropImageView.getBgBitmap().isRecycled()) {
            LogUtils.error(TAG, "uploadObjectResult, bitmap is null or recycled");
            return;
        }
        UploadBitmapData originImage = BitmapUtils.compressForUpload(cropImageView.getBgBitmap());
        if (originImage == null) {
            return;
        }
        // File names derive from the request id, so both images of one upload share a prefix.
        uploadBean.origin_name = uploadBean.request_id + "_origin.jpg";
        uploadBean.origin_data = Base64Utils.encode(originImage.data);
        try {
            uploadBean.origin_md5 = HashUtils.md5(uploadBean.origin_data);
        } catch(NoSuchAlgorithmException e) {
            LogUtils.error(TAG, "create md5 err = " + e.getMessage());
        }
        uploadBean.origin_quality = String.valueOf(originImage.quality);
        LogUtils.debug(TAG, "uploadBean.origin_name=" + uploadBean.origin_name
                + ",uploadBean.origin_md5=" + uploadBean.origin_md5 + ",uploadBean.origin_quality = " + uploadBean.origin_quality);
        if (requestBitmap == null || requestBitmap.isRecycled()) {
            LogUtils.error(TAG, "uploadObjectResult, mRequestBitmap is null or recycled");
            return;
        }
        UploadBitmapData clipBitmap = BitmapUtils.compressForUpload(requestBitmap);
        if (clipBitmap == null) {
            return;
        }

        uploadBean.clip_name = uploadBean.request_id + "_clip.jpg";
        uploadBean.clip_data= Base64Utils.encode(clipBitmap.data);
        try {
            uploadBean.clip_md5 = HashUtils.md5(uploadBean.clip_data);
        } catch(NoSuchAlgorithmException e) {
            LogUtils.error(TAG, "create md5 err = " + e.getMessage());
        }
        uploadBean.clip_quality = String.valueOf(clipBitmap.quality);
        LogUtils.debug(TAG, "uploadBean.clip_name=" + uploadBean.clip_name
                + ",uploadBean.clip_md5 =" + uploadBean.clip_md5 + ",uploadBean.clip_quality=" + uploadBean.clip_quality);
        // Serialized as left,top,right,bottom. Example: Rect(10, 20, 300, 400) becomes
        // "10,20,300,400".
        uploadBean.clip_coord = cropRect.left + "," + cropRect.top + "," + cropRect.right + "," + cropRect.bottom;
        uploadBean.result = objectResult;
        LogUtils.debug(TAG, "uploadBean.result=" + objectResult);
        NetworkManager.getInstance().upload(uploadBean);
    }

    /**
     * True only for a "common" intention whose parsed result holds a product list and no other
     * category. Example: products plus an animal entry gives false.
     */
    private boolean isCommonShoppingResult(NetworkResponse<ObjectClassifyResult> result) {
        String type = result.getData().data.result.intention;
        boolean isShopping = ObjectClassifyResult.ClassifyType.common.name().equals(type);
        if (isShopping) {
            String company = result.getData().company;
            String objectJson = result.getData().data.baiduScanResult;
            ObjectDataParser.ObjectJsonData jsonData = ObjectDataParser.instance().parse(company, objectJson);
            // Reset so any parse failure or missing result counts as not shopping.
            isShopping = false;
            if (jsonData != null && jsonData.baiduResult != null) {
                BaiduResult item = jsonData.baiduResult;
                isShopping = (item.mAnimal == null && item.mPlant == null && item.mFace == null
                        && item.mDish == null && item.mCar == null && item.mBrandLogo == null
                        && item.mMovieList == null && item.mScanList == null
                        && item.mMusicList == null && item.mBookList == null
                        && item.mPaintingList == null && item.mWineList == null
                        && item.mProductList != null);
                if (isShopping) {
                    LogUtils.debug(TAG, "common, show shopping");
                }
            }
        }
        return isShopping;
    }

    /**
     * Turns a local classify value into a response shaped like a network classification: 2 gives
     * products, 1 gives OCR, 0 gives code, anything else gives common. The code is the current
     * network error code from ConnectivityUtils.
     */
    private NetworkResponse<ObjectClassifyResult> buildClassifyResult(int classifyResult) {
        NetworkResponse<ObjectClassifyResult> result = new NetworkResponse<>();
        result.setCode(ConnectivityUtils.getNetworkErrorCode());
        ObjectClassifyResult remoteResult = new ObjectClassifyResult();
        ObjectClassifyResult.ClassifyResult data = new ObjectClassifyResult.ClassifyResult();
        ObjectClassifyResult.ClassifyInfo classifyInfo = new ObjectClassifyResult.ClassifyInfo();
        remoteResult.data = data;
        data.result = classifyInfo;
        if (classifyResult == 2) {
            classifyInfo.intention = ObjectClassifyResult.ClassifyType.products.name();
        } else if (classifyResult == 1) {
            classifyInfo.intention = ObjectClassifyResult.ClassifyType.OCR.name();
        } else if (classifyResult == 0) {
            classifyInfo.intention = ObjectClassifyResult.ClassifyType.code.name();
        } else {
            LogUtils.warn(TAG, "no object");
            classifyInfo.intention = ObjectClassifyResult.ClassifyType.common.name();
        }
        result.setData(remoteResult);
        return result;
    }

    /**
     * Wraps a detection response in the classification shape, always with intention "common". The
     * raw detection payload is carried as baiduScanResult. When the data is null, only the code
     * and the intention are set.
     */
    private NetworkResponse<ObjectClassifyResult> convertObjectResult(NetworkResponse<ObjectResult> result) {
        NetworkResponse<ObjectClassifyResult> remoteResult = new NetworkResponse<>();
        remoteResult.setCode(result.getCode());
        ObjectClassifyResult objectClassifyResult = new ObjectClassifyResult();
        ObjectClassifyResult.ClassifyResult classifyResult = new ObjectClassifyResult.ClassifyResult();
        objectClassifyResult.data = classifyResult;
        ObjectClassifyResult.ClassifyInfo classifyInfo = new ObjectClassifyResult.ClassifyInfo();
        classifyInfo.intention = ObjectClassifyResult.ClassifyType.common.name();
        classifyResult.result = classifyInfo;
        if (result.getData() != null) {
            objectClassifyResult.code = result.getData().code;
            objectClassifyResult.message = result.getData().message;
            objectClassifyResult.company = result.getData().company;
            classifyResult.baiduScanResult = result.getData().data;
        }
        remoteResult.setData(objectClassifyResult);
        return remoteResult;
    }
    /**
     * Posts to the UI thread so any worker-thread callback can call it.
     */
    private void showNoResult(int responseCode) {
        runOnUiThread(() -> showNoResultView(responseCode));
    }

    /**
     * The scan image path takes priority over the plain bitmap path. When neither is given, the
     * bitmap is taken from the scan engine's memory store. With no usable bitmap the activity
     * finishes before initViews runs.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String bitmapPath = intent.getStringExtra("extra_scan_image_path");
        if (TextUtils.isEmpty(bitmapPath)) {
            bitmapPath = intent.getStringExtra("extra_bitmap_path");
        }
        bitmapFrom = intent.getStringExtra("extra_bitmap_from");
        cameraOrientation = intent.getIntExtra("extra_camera_orientation", 0);
        LogUtils.debug(TAG, "handleIntent mOrientation is: " + cameraOrientation);
        if (!TextUtils.isEmpty(bitmapPath)) {
            sourceBitmap = com.oplus.scanner.common.utils.BitmapUtils.decodeSampledBitmap(this, bitmapPath, PREVIEW_WIDTH, PREVIEW_HEIGHT);
        } else {
            sourceBitmap = (Bitmap) ScanEngine.getStorage().getMemory().get("bitmap_general");
        }
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            LogUtils.debug(TAG, "handleIntent objectData is null, finish!");
            finish();
            return;
        }
        if (viewModel != null) {
            // The bitmap is handed to the view model created in onCreate, whose live data drives
            // onClassifyResult.
            viewModel.setBitmap(sourceBitmap);
        }

        initViews();
    }

    /**
     * Parses the payload for the given company into structured data and picks the first match:
     * structured info, then a non-empty item list, then recognized words guessed into a type. If
     * none match, it shows the no-result page with responseCode.
     */
    private void handleClassifyResult(NetworkResponse<ObjectClassifyResult> remoteResult, int responseCode) {
        LogUtils.debug(TAG, "common, exe handleResult");
        if (isFinishing()||isDestroyed()) {
            LogUtils.debug(TAG, "handleResult activity is finish");
            return;
        }
        final String type = remoteResult.getData().data.result.intention;
        final String company = remoteResult.getData().company;
        final String objectResult = remoteResult.getData().data.baiduScanResult;
        LogUtils.debug(TAG, "intention = " + type + ", company = " + company + ", objectResult = " + objectResult);
        ObjectDataParser.StructuredData structuredData = ObjectDataParser.convertStructuredData(this,
                ObjectDataParser.instance().parse(company, objectResult));
        if (structuredData == null) {
            LogUtils.debug(TAG, "structuredData is null");
            showNoResult(responseCode);
            return;
        }
        if (structuredData.structuredInfo != null) {
            if (structuredPresenter == null) {
                structuredPresenter = new StructuredContainer(this, this, slideLayout);
            }
            resultHeadView.setVisibility(View.VISIBLE);
            structuredPresenter.bindData(structuredData);
            restoreShortDialog = true;
        } else if (structuredData.mItemData != null && !structuredData.mItemData.isEmpty()) {
            if (itemPresenter == null) {
                itemPresenter = new LocalContentContainer(this, this, slideLayout,true);
            }
            resultHeadView.setVisibility(View.VISIBLE);
            itemPresenter.bindData(structuredData);
            restoreShortDialog = true;
            LogUtils.debug(TAG, "mItemData, show info");
            logClassifyEvent("1");
            // Item results also emit a separate recognition event with type "2", on top of the
            // classify event.
            HashMap<String, String> params = new HashMap();
            params.put("type", "2");
            StatisticsUtils.onEvent(this, "object_recognize_result", params);
        } else if (structuredData.words != null) {
            int wordsType = ObjectDataParser.instance().guessWordsType(structuredData.words);
            LogUtils.debug(TAG, "guess words, type: " + wordsType);
            ObjectUploadBean.ObjectResultInfo objectResultInfo = new ObjectUploadBean.ObjectResultInfo(type, objectResult);
            // Guessed word types: 0 goes to shopping, 1 to a code scan, 4 to the words panel, and
            // any other type falls back to shopping.
            switch (wordsType) {
                case 0:
                    showShoppingAsync(objectResultInfo);
                    break;
                case 1:
                    showCodeResultAsync(responseCode);
                    break;
                case 4:
                    showWordsResultAsync();
                    break;
                default:
                    LogUtils.debug(TAG, "mWords, not match type show TYPE_SHOPPING ");
                    showShoppingAsync(objectResultInfo);
                    break;
            }
        } else {
            LogUtils.debug(TAG, "no result, handle error!");
            showNoResult(responseCode);
        }

    }

    /**
     * Routes a locally built classification. products or a common-shopping result go to shopping,
     * OCR or question to the words panel, code to a scan, and common to a network detection on
     * backupBitmap, whose answer returns through onCommonLoaded.
     */
    private void handleClassifyResponse(Bitmap backupBitmap, NetworkResponse<ObjectClassifyResult> remoteResult) {
        if (remoteResult == null) {
            showNoResult(com.heytap.addon.util.d_2.a);
            return;
        }
        if (remoteResult.getData() == null || remoteResult.getData().data == null || remoteResult.getData().data.result == null) {
            showNoResult(com.heytap.addon.util.d_2.a);
            return;
        }
        final String type = remoteResult.getData().data.result.intention;
        // No raw payload exists for a local classification, so the upload info carries only the
        // intention.
        ObjectUploadBean.ObjectResultInfo objectResultInfo = new ObjectUploadBean.ObjectResultInfo(type, null);
        if (ObjectClassifyResult.ClassifyType.products.name().equals(type) || isCommonShoppingResult(remoteResult)) {
            LogUtils.debug(TAG, "load showShopping");
            showShoppingAsync(objectResultInfo);
        } else if (ObjectClassifyResult.ClassifyType.OCR.name().equals(type) || ObjectClassifyResult.ClassifyType.question.name().equals(type)) {
            showWordsResultAsync();
        } else if (ObjectClassifyResult.ClassifyType.code.name().equals(type)) {
            showCodeResultAsync(remoteResult.getCode());
        } else if (ObjectClassifyResult.ClassifyType.common.name().equals(type)) {
            LogUtils.debug(TAG, "load common");
            showCommonResult(backupBitmap);
        } else {
            showNoResult(remoteResult.getCode());
        }
    }

    /**
     * The client mode depends on whether the OCR service package declares the supportDetObject
     * metadata flag.
     */
    private void initOcrClient() {
        OcrClient client = OcrClient.getInstance();
        if (CommonUtils.isMetaDataEnabled(this, "com.coloros.ocrservice", "supportDetObject")) {
            client.setMode(13);
        } else {
            client.setMode(5);
        }
        client.init(ApplicationHolder.getApplication());
    }

    /**
     * Inflates the slide layout without a parent and hands it to the gesture helper, then sizes
     * the crop view like onClassifyResult. Here, though, the tall-image margin is the status bar
     * height only on fold screens and zero otherwise. cropRect may still be null on this first
     * layout.
     */
    @SuppressLint("ResourceType")
    private void initViews() {
        dragView = findViewById(R.id.drag_view);
        if (dragView != null && com.garberex.appcompat.darkmode.b_2.b(this)) {
            dragView.setAlpha(DEFAULT_DRAG_ALPHA);
        }
        slideLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.slide_general_layout,null);
        contentView = slideLayout.findViewById(R.id.result_container);
        blankPage = slideLayout.findViewById(R.id.blank_page);
        blankPageParent = slideLayout.findViewById(R.id.blank_page_parent);
        blankPage.setOnRefreshListener(this);
        resultHeadView = slideLayout.findViewById(R.id.ocr_result_head_view);
        cropImageView = findViewById(R.id.iv_photo);
        cropImageView.setOnCropChangedListener(this);
        FrameLayout.LayoutParams contentParams = (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
        contentParams.width = sourceBitmap.getWidth();
        contentParams.height = sourceBitmap.getHeight();
        contentParams.topMargin = sourceBitmap.getHeight() > DisplayUtils.getScreenHeight() / 2 ?
                (isFoldScreen() ? DisplayUtils.getStatusBarHeight(this) : 0) : (DisplayUtils.getScreenHeight() / 2 - sourceBitmap.getHeight()) / 2;
        cropImageView.setImageDataWithOverlay(sourceBitmap, cropRect, false, false);

        dragHelper = new SlideGestureHelper(this);
        dragHelper.attachTo(slideLayout);
        // Dismissing the panel finishes the activity. Touches the panel does not take are
        // forwarded to the crop view's parent, so the image underneath still reacts.
        dragHelper.setCallback(new SlideGestureHelper.Callback() {
            @Override
            public void onDismiss() {
                GeneralResultActivity.this.finish();
            }

            @Override
            public boolean dispatchTouchToBackground(@NonNull MotionEvent event) {
                ViewGroup view = (ViewGroup) cropImageView.getParent();
                if (view != null) {
                    return view.dispatchTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Hides the result area and shows the blank page with the no-result text; the response code
     * lets the blank page reflect network state.
     */
    private void showNoResultView(int responseCode) {
        contentView.setVisibility(View.GONE);
        blankPage.setVisibility(View.VISIBLE);
        blankPageParent.setVisibility(View.VISIBLE);
        blankPage.updateNetworkState(responseCode, R.string.ocr_no_result);
    }

    /**
     * Called once a container has loaded. The content area is hidden either way, and the blank
     * page appears only when there was nothing to show.
     */
    private void showContentFinished(boolean hasContent, int responseCode) {
        contentView.setVisibility(View.GONE);
        if (hasContent) {
            blankPageParent.setVisibility(View.GONE);
            blankPage.setVisibility(View.GONE);
        } else {
            blankPageParent.setVisibility(View.VISIBLE);
            blankPage.setVisibility(View.VISIBLE);
            blankPage.updateNetworkState(responseCode, R.string.ocr_no_result);
        }
    }

    private void uploadCommonResult(String json) {
        uploadObjectResult(json);
    }

    /**
     * Loading state: the head and result area are shown and the blank page is hidden until a
     * result or failure replaces it.
     */
    private void showLoadingView() {
        resultHeadView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        blankPage.setVisibility(View.GONE);
        blankPageParent.setVisibility(View.GONE);
    }

    /**
     * When offline, the no-result page is shown at once. A classify value of 0 or more is answered
     * locally without a request, and negative values go to network common detection.
     */
    private void requestDetObject(Bitmap bitmap) {
        if (!ConnectivityUtils.isNetworkConnected(this)) {
            showNoResult(com.heytap.addon.util.d_2.e);
            LogUtils.debug(TAG, "network is not connected, return!");
            return;
        }
        if (classifyType >= 0) {
            handleClassifyResponse(bitmap, buildClassifyResult(classifyType));
        } else {
            showCommonResult(bitmap);
        }
    }

    /**
     * Callback of the detection task. A stale id is ignored. Otherwise the response is converted
     * to the classification shape and handled as a common result using its own response code.
     */
    private void onCommonLoaded(int requestId, NetworkResponse result) {
        LogUtils.debug(TAG, "show common");
        if (isFinishing()||isDestroyed()) {
            LogUtils.debug(TAG, "onLoaded activity is finish");
            return;
        }
        if (this.requestId == requestId) {
            NetworkResponse<ObjectClassifyResult> remoteResult = convertObjectResult(result);
            handleClassifyResult(remoteResult, remoteResult.getCode());
        } else {
            LogUtils.debug(TAG, "onLoaded mActiveRequestId:" + this.requestId + " requestId:" + requestId);
        }
    }

    private void requestCommonObject(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.error(TAG, "request commom, bitmap is null or recycled");
            return;
        }
        // A new id is taken here, so an earlier paddle or shopping answer arriving later is
        // dropped.
        OppoRequest<ObjectResult> request = new DetObjectRequest(nextRequestId(), bitmap,
                (who, result) -> onCommonLoaded(who, result));
        if (request.getRequests() != null && request.getRequests().length != 0) {
            new DetObjectTask(request).start();
        }
    }

    /**
     * Binds the words container with no data and logs classify type "3".
     */
    private void showWordsResult() {
        if (emptyPresenter == null) {
            emptyPresenter = new EmptyContainer(this, this, slideLayout);
        }
        resultHeadView.setVisibility(View.VISIBLE);
        emptyPresenter.bindData(null);
        restoreShortDialog = true;
        logClassifyEvent("3");
    }

    /**
     * Paddle classification callback. Stale ids are dropped and a missing payload shows the
     * no-result page. Every non-product intention, including an empty one, is serialized and
     * uploaded before routing.
     */
    @Override
    @MainThread
    public void onResult(int requestId, NetworkResponse<ObjectClassifyResult> result) {
        if (this.requestId != requestId) {
            LogUtils.debug(TAG, "onLoaded mActiveRequestId:" + this.requestId + " requestId:" + requestId);
            return;
        }
        if (result == null) {
            showNoResult(com.heytap.addon.util.d_2.a);
            return;
        }
        int responseCode = result.getCode();
        if (result.getData() == null || result.getData().data == null || result.getData().data.result == null) {
            showNoResult(responseCode);
            return;
        }
        final String type = result.getData().data.result.intention;
        final String company = result.getData().company;
        final String objectResult = result.getData().data.baiduScanResult;
        ObjectUploadBean.ObjectResultInfo objectResultInfo = new ObjectUploadBean.ObjectResultInfo(type, objectResult);
        if (!ObjectClassifyResult.ClassifyType.products.name().equals(type)) {
            String json = new Gson().toJson(objectResultInfo);
            NetworkManager.getInstance().post(() ->uploadCommonResult(json));
        }
        LogUtils.debug(TAG, "classify result type: " + type);
        // Routing mirrors handleClassifyResponse, except that common results go straight to
        // handleClassifyResult because this response already carries the detection payload.
        if (TextUtils.isEmpty(type)) {
            showNoResult(result.getCode());
        } else if (ObjectClassifyResult.ClassifyType.products.name().equals(type) || isCommonShoppingResult(result)) {
            showShoppingAsync(objectResultInfo);
        } else if (ObjectClassifyResult.ClassifyType.common.name().equals(type)) {
            handleClassifyResult(result, result.getCode());
        } else if (ObjectClassifyResult.ClassifyType.OCR.name().equals(type) || ObjectClassifyResult.ClassifyType.question.name().equals(type)) {
            showWordsResultAsync();
        } else if (ObjectClassifyResult.ClassifyType.code.name().equals(type)) {
            showCodeResultAsync(responseCode);
        }
    }

    /**
     * Below API 29 the window is left as is. On 30 and up the layout is drawn edge to edge with
     * nav contrast off, and a bottom inset is applied when button navigation is used. On 29 the
     * legacy fullscreen layout flag is used instead.
     */
    @Override
    protected void onContentViewSet() {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        final Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 30) {
            window.setNavigationBarContrastEnforced(false);
            window.setDecorFitsSystemWindows(false);
            if(!DisplayUtils.isGestureNavigation()) {
                applyBottomInset(findViewById(R.id.sliding_layout));
            }
        } else if (Build.VERSION.SDK_INT == 29) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Clearing the light-status-bar flag keeps the status bar icons light over the image.
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Fold screens use a transparent nav bar under gesture navigation and a solid colour
        // otherwise; other devices always use the document edit background colour.
        if (isFoldScreen()) {
            if(DisplayUtils.isGestureNavigation()) {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.coui_transparence));
            }else {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.language_picker_bg));
            }
        } else {
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
        }
    }

    @Override
    protected void onShortcutBack() {
        shortcutManager.setShortcutAction("coloros.intent.action.OBJECT_SCANNER");
    }

    /**
     * Retry from the blank page repeats classification on the last crop, which gets a fresh
     * request id.
     */
    @Override
    public void onRefresh() {
        if (requestBitmap == null || requestBitmap.isRecycled()) {
            LogUtils.warn(TAG, "mRequestBitmap is null or isRecycled");
            return;
        }
        LogUtils.warn(TAG, "start onRefresh");
        requestClassifyData(requestBitmap);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so it replaces the default exit animation.
        if ("0".equals(bitmapFrom)) {
            overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast);
        }
    }


    /**
     * Returns an immutable copy in the same config, or null when the source is missing or
     * recycled.
     */
    public Bitmap copySourceBitmap() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            return sourceBitmap.copy(sourceBitmap.getConfig(), false);
        }
        return null;
    }

    /**
     * Clears the service delegate's store and removes the shown containers on the UI thread. The
     * crop then replaces both requestBitmap and sourceBitmap, so later layouts and copies use the
     * cropped image, and a new classification starts.
     */
    @Override
    public void onCropChanged(Bitmap bitmap, Rect rect) {
        ServiceHolder.getInstance().getDelegate().getStore().clear();
        cropRect = rect;
        runOnUiThread(this::dismissPresenters);
        requestBitmap = bitmap;
        sourceBitmap = bitmap;
        if (requestBitmap == null || requestBitmap.isRecycled()) {
            LogUtils.warn(TAG, "onCropChanged, mRequestBitmap is null!");
            return;
        }
        requestClassifyData(requestBitmap);
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 closes the ongoing dialog and finishes this activity.
        if (requestCode == 3) {
            dismissOngoingDialog();
            LogUtils.debug(TAG, "onActivityResult dismissLoadingDialog");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        LogUtils.debug("watch_config_change","GeneralResultActivity onConfigurationChanged()");
        // Navigation mode can change while running, so the nav bar colour, and on API 30 and up
        // the bottom inset, are applied again here.
        if (Build.VERSION.SDK_INT >= 29) {
            if(DisplayUtils.isGestureNavigation()) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.coui_transparence));
            }else{
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.language_picker_bg));
                if (Build.VERSION.SDK_INT >= 30) {
                    applyBottomInset(findViewById(R.id.sliding_layout));
                }
            }
        }
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("watch_config_change","GeneralResultActivity onConfigurationChanged()");
    }

    /**
     * Container callback that may arrive off the UI thread, so the view change is posted.
     */
    @Override
    public void onContentFinished(boolean hasContent, int responseCode) {
        runOnUiThread(() -> showContentFinished(hasContent, responseCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The content view must be set before handleIntent calls initViews,
        // and the view model and its observer must exist before handleIntent passes it the bitmap.
        super.onCreate(savedInstanceState);
        LogUtils.debug("watch_config_change","GeneralResultActivity onCreate ");
        setContentView(R.layout.activity_general_result);
        initOcrClient();
        viewModel = new ViewModelProvider(this).get(ResultViewModel.class);
        viewModel.getResultLiveData().observe(this, result -> onClassifyResult(result));
        handleIntent();
    }

    /**
     * Only the structured and item containers are released after all are dismissed. The live data
     * value is reset to null, which onClassifyResult ignores.
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug("watch_config_change","GeneralResultActivity onDestroy");
        dismissPresenters();
        if (structuredPresenter != null) {
            structuredPresenter.release();
        }
        if (itemPresenter != null) {
            itemPresenter.release();
        }
        if (viewModel != null) {
            viewModel.getResultLiveData().setValue(null);
            viewModel = null;
        }
        if(requestBitmap != null && !requestBitmap.isRecycled()){
            requestBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The crop rect is stored on the activity's own intent rather than in outState, under
        // extra_bitmap_rect.
        getIntent().putExtra("extra_bitmap_rect",cropRect);
    }
}
