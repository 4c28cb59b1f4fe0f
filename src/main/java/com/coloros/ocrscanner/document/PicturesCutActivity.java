/*
 * Lets the user adjust and rotate a four-cornered crop over one document picture and then rectify
 * it. onCreate picks the picture from the ScanEngine repository. Entrance type "1" takes the first
 * temporary picture, and any other value looks one up by the path extra. Without extras or a
 * picture the activity finishes. setupRectifyView loads the image once the view has a size. The
 * rectify view reports back through its callback, where success returns result 4 and finishes, and
 * failure only shows a toast.
 */
package com.coloros.ocrscanner.document;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.utils.LogUtils;
import com.oplus.scanner.common.utils.ToastUtils;

import scanengine.ScanEngine;

import java.util.List;

public class PicturesCutActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PicturesCutActivity";

    private DocRectifyImageView mRectifyImageView;
    /**
     * Picture being cropped. onCreate finishes the activity when it stays null, so the later
     * methods can use it without a null check.
     */
    private DocumentPicModel mTempCutPicBean;

    /**
     * Stays "0" unless the intent carries a non-empty entrance key.
     */
    private String mEntranceType = "0";

    /**
     * Wires the three buttons and the rectify callback. onSuccess sets result 4 with no data
     * intent before finishing.
     */
    private void initViews() {
        findViewById(R.id.finish_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.tv_rotate).setOnClickListener(this);
        mRectifyImageView = findViewById(R.id.rectify_imageview);
        mRectifyImageView.setActivityCallback(
                new DocRectifyImageView.ActivityCallback() {
                    @Override
                    public void onSuccess() {

                        setResult(4, null);
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showToast(getBaseContext(),
                                R.string.edit_image_failed_13);
                    }
                });
    }

    /**
     * The picture is given to the view at once, but reloadImage runs only from a layout pass in
     * which both width and height are positive. Only then is the listener removed, so passes with
     * a zero size are skipped.
     */
    private void setupRectifyView() {
        mRectifyImageView.setTempPicBean(mTempCutPicBean);
        mRectifyImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = mRectifyImageView.getWidth();
                        int height = mRectifyImageView.getHeight();
                        if (width > 0 && height > 0) {
                            mRectifyImageView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            mRectifyImageView.reloadImage();
                        }
                    }
                });
    }

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The immersive and fullscreen flags are ORed onto the existing visibility, so flags
        // already set are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setNavigationBarColor(
                androidx.core.content.ContextCompat.getColor(this, R.color.general_result_bg));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            case R.id.finish_btn:
                try {
                    // Rectifying starts only when the view reports a valid quadrilateral.
                    // Otherwise a toast explains the failure and the screen stays open.
                    if (mRectifyImageView.isQuadrilateralValid()) {
                        mRectifyImageView.startRectify();
                    } else {
                        ToastUtils.showToastText(getBaseContext(),
                                getString(R.string.scan_cut_exception));
                    }
                } catch (Exception e) {
                    LogUtils.i(TAG, "cut error, " + e.getMessage());
                    ToastUtils.showToastText(getBaseContext(),
                            getString(R.string.scan_cut_exception_13));
                }
                break;
            case R.id.tv_rotate:
                mRectifyImageView.rotateImage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_cut);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            String pathBeforeCut = extras.getString("extra_scan_image_path");
            String entranceType = extras.getString("extra_entrance_key");
            if (!TextUtils.isEmpty(entranceType)) {
                mEntranceType = entranceType;
            }
            LogUtils.i(TAG, "onCreate::mEntranceType is: " + mEntranceType);
            // Compared ignoring case, so "1" selects the first temporary picture. An empty list
            // leaves mTempCutPicBean null.
            if (mEntranceType.equalsIgnoreCase("1")) {
                List<DocumentPicModel> mFileList =
                        ScanEngine.Companion.getInstance().getRepository()
                                .getTempPics();
                if (mFileList != null && mFileList.size() > 0) {
                    mTempCutPicBean = mFileList.get(0);
                }
            } else {
                // Any other entrance type looks the picture up by the path given in
                // extra_scan_image_path, which may be null.
                mTempCutPicBean = ScanEngine.Companion.getInstance().getRepository()
                        .getTempPic(pathBeforeCut);
            }

            if (mTempCutPicBean == null) {
                LogUtils.i(TAG, "mTempCutPicBean is null");
                finish();
                return;
            }
            initViews();
            setupRectifyView();
        } else {
            finish();
        }
    }
}
