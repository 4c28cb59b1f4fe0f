/*
 * Shows one scanned document picture and lets the user recrop it, filter it, save it to the
 * gallery, pick a recognition language, or run OCR on it. onCreate takes the cropped and filtered
 * picture paths from the saved state or the intent, then wires the views and the observers on
 * DocumentOcrViewModel. OCR runs as runOcr, then the view model request, then the LiveData
 * observers. The observers post MessageHandler messages that stop the scan animation on success or
 * failure. mIsOcrHappened is shared by runOcr and both observers to tell whether a request is
 * still waiting. Results from the filter and crop screens reload both paths from
 * DocumentRepository.
 */
package com.coloros.ocrscanner.document;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.OcrActivity;
import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.coloros.ocrscanner.utils.AppUtils;
import com.oplus.scanner.common.utils.BitmapUtils;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.FileUriUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.oplus.scanner.common.utils.ToastUtils;
import com.coloros.ocrscanner.utils.WeakAsyncTask;
import com.coloros.ocrscanner.utils.WeakHandler;
import com.coloros.ocrscanner.widget.BlankPage;
import com.coloros.ocrscanner.widget.ScannerLineView;
import com.coloros.ocrscanner.widget.slide.SlidingUpPanelLayout;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.picker.COUINumberPicker;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.coloros.ocrservice.OcrResult;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FastScanOneDocumentActivity extends OcrActivity
        implements View.OnClickListener, BlankPage.OnRefreshListener, SlidingUpPanelLayout.PanelSlideListener,
        COUINavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "FastScanOneDocumentActivity";
    public static final String IntentExtra_OriginPath = "extra_origin_path";
    public static final String IntentExtra_DealedPath = "extra_dealed_path";
    public static final String IntentExtra_IsFromNote = "extra_is_from_note";
    private static final int MSG_OCR_PROGRESS_START = 1;
    private static final int MSG_OCR_SUCCESS = 2;
    private static final int MSG_OCR_FAILED = 3;
    private static final float OCR_SLIDE_OFFSET = 0.2f;
    private static final long CLICK_INTERVAL = 3000;
    private static final int DEFAULT_LANGUAGE_INDEX = 3;
    private final CountDownLatch mOcrInfoLatchInit = new CountDownLatch(1);
    /**
     * UI updates from the OCR observers go through this handler as messages, so they run on the
     * main looper.
     */
    private final Handler mHandler = new MessageHandler(this);
    private TextView mOcrLanguageText;
    private ImageView mPhotoView;
    private FrameLayout mGrayFrameLayout;
    private int mOcrLanguageIndex;
    private LinearLayout mOcrLerLayout;
    /**
     * Set by runOcr and cleared when a result arrives or success is handled. While it is true, the
     * busy flag dropping to false counts as a failure.
     */
    private boolean mIsOcrHappened;
    /**
     * Picture that is displayed, saved to the gallery and sent to OCR. Restored under
     * IntentExtra_DealedPath.
     */
    private String mTempCutPicPath;
    /**
     * Picture handed to the filter and crop screens. Restored under IntentExtra_OriginPath.
     */
    private String mTempFilterPicPath;
    /**
     * Bitmap this activity decoded for the photo view. It is recycled before a replacement is
     * decoded and again in onDestroy.
     */
    private Bitmap mBitmapTemp;
    private int mTempSelectedIndex;
    private ScannerLineView mScannerLineView;
    private COUINavigationView mNavigationBar;
    private DocumentOcrViewModel mOcrViewModel;
    private MutableLiveData<Boolean> mOcrBusyLiveData;
    private MutableLiveData<DocumentOcrViewModel.OcrState> mOcrResultLiveData;

    /**
     * Needs mOcrViewModel to be set already. Both observers are bound to this activity's lifecycle
     * and are removed again in onDestroy.
     */
    private void initOcrViewModel() {
        mOcrBusyLiveData = mOcrViewModel.getOcrBusyLiveData();
        mOcrBusyLiveData.observe(this, this::onOcrBusyChanged);
        mOcrResultLiveData = mOcrViewModel.getOcrResultLiveData();
        mOcrResultLiveData.observe(this, this::onOcrResult);
    }

    /**
     * A change to not-busy while a request is still waiting for its result is treated as a
     * failure. That hides the scan animation and calls showNoResultDialog(null, null).
     */
    private void onOcrBusyChanged(Boolean busy) {
        if (!busy && mIsOcrHappened) {
            mHandler.sendEmptyMessage(MSG_OCR_FAILED);
        }
    }

    /**
     * A null state is ignored. Any other state ends the pending request, and both an unsuccessful
     * state and one without text go to the failure path.
     */
    private void onOcrResult(DocumentOcrViewModel.OcrState state) {
        if (state == null) {
            return;
        }
        // Cleared before anything else, so a later change to not-busy does not send a second
        // MSG_OCR_FAILED for this same request.
        mIsOcrHappened = false;
        if (!state.success) {
            mHandler.sendEmptyMessage(MSG_OCR_FAILED);
            return;
        }
        OcrResult result = state.result;
        // A result whose text is empty is treated the same as a failed request.
        if (result == null || TextUtils.isEmpty(result.text)) {
            mHandler.sendEmptyMessage(MSG_OCR_FAILED);
            return;
        }
        String ocrText = result.text;
        // The note editor is opened directly. The success message only queues the cleanup of the
        // scan animation, which runs after this method returns.
        openNoteEditor(ocrText);
        mHandler.obtainMessage(MSG_OCR_SUCCESS, ocrText).sendToTarget();
    }

    private void openNoteEditor(String ocrText) {
        if (TextUtils.isEmpty(ocrText)) {
            return;
        }
        DocumentRouter.openNote(this, true, ocrText);
    }

    /**
     * Turns the three OCR message ids into calls on the activity. MSG_OCR_SUCCESS is only acted on
     * when its obj is a String.
     */
    private static class MessageHandler extends WeakHandler<FastScanOneDocumentActivity> {

        MessageHandler(FastScanOneDocumentActivity target) {
            super(target);
        }

        @Override
        protected void handleMessage(Message msg, FastScanOneDocumentActivity target) {
            if (LogUtils.isDebug()) {
                LogUtils.i(TAG, "handleMessage msg id:" + msg.what);
            }
            switch (msg.what) {
                case MSG_OCR_PROGRESS_START:
                    target.showProgress();
                    break;
                case MSG_OCR_SUCCESS:
                    if (msg.obj instanceof String) {
                        target.onOcrSuccess((String) msg.obj);
                    }
                    break;
                case MSG_OCR_FAILED:
                    // hideProgress re-enables the controls and then shows the no-result dialog.
                    target.hideProgress();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The second call reads back the flags the first call set, so the layout stays full screen
        // and the status bar also gets the light flag.
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The navigation bar color is changed only when this check returns false.
        if (!com.garberex.appcompat.darkmode.b_2.b(this)) {
            window.setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
        }
    }

    @Override
    public void onBackPressed() {
        // The shared temporary pictures are cleared before leaving, matching the back icon in
        // onClick.
        DocumentRepository.getInstance().clear();

        super.onBackPressed();
    }

    @Override
    protected void onShortcutBack() {
        shortcutManager.setAction("coloros.intent.action.DOCUMENT_SCANNER");
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Collapsed and hidden states always call onPanelChanged. Any other state calls it only when
     * it differs from the previous state.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
            SlidingUpPanelLayout.PanelState newState) {
        if (newState != SlidingUpPanelLayout.PanelState.COLLAPSED
                && newState != SlidingUpPanelLayout.PanelState.HIDDEN) {
            if (previousState != newState) {
                onPanelChanged();
            }
            return;
        }
        onPanelChanged();
    }

    public void onPanelChanged() {
    }

    /**
     * For the two handled request and result code pairs, both paths come from the first temporary
     * picture in the repository. For request code 2 with data, that data is passed on as this
     * activity's result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == 4
                || requestCode == 7 && resultCode == 5) {
            List<DocumentPicModel> mFileList =
                    DocumentRepository.getInstance().getTempPics();
            if (mFileList != null && mFileList.size() > 0 && mFileList.get(0) != null) {
                // The model's path becomes the filter source and its label becomes the cropped
                // picture, the same pairing that onSaveInstanceState keeps.
                mTempFilterPicPath = mFileList.get(0).getPath();
                mTempCutPicPath = mFileList.get(0).getLabel();
                // The old bitmap is recycled before setBitmap replaces it. The ImageView still
                // holds it until the new one is set.
                if (mBitmapTemp != null && !mBitmapTemp.isRecycled()) {
                    mBitmapTemp.recycle();
                }

                ImageView image = (ImageView) findViewById(R.id.iv_photo);
                setBitmap(image, mTempCutPicPath);
            } else {
                LogUtils.i(TAG, "onActivityResult,getTempDocumentPics is null");
            }
        } else if (requestCode == 2 && data != null) {
            setResult(2, data);
            finish();
            LogUtils.i(TAG, "FastScanOneDocumentActivity finish!");
        }
    }

    /**
     * The same keys as the intent extras are used, so onCreate can read either source the same
     * way.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(IntentExtra_OriginPath, mTempFilterPicPath);
        outState.putString(IntentExtra_DealedPath, mTempCutPicPath);
    }

    /**
     * Saved state wins over the intent, so after recreation the latest paths from the filter or
     * crop screen are kept.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_scan_pic);
        if (savedInstanceState != null) {
            LogUtils.i(TAG, "restore path");
            mTempFilterPicPath =
                    savedInstanceState.getString(IntentExtra_OriginPath);
            mTempCutPicPath = savedInstanceState.getString(IntentExtra_DealedPath);
        } else {
            mTempFilterPicPath = getPathExtra(IntentExtra_OriginPath);
            mTempCutPicPath = getPathExtra(IntentExtra_DealedPath);
        }
        mOcrViewModel = ViewModelProviders.of(this).get(DocumentOcrViewModel.class);
        // If either path is missing, the activity finishes before the views and observers are set
        // up. onDestroy therefore null-checks the LiveData fields.
        if (TextUtils.isEmpty(mTempFilterPicPath) || TextUtils.isEmpty(mTempCutPicPath)) {
            LogUtils.i(TAG, "Path para is wrong");
            showUnknownError();
            return;
        }
        // initViews also calls prepareOcr on the view model, before the observers are attached.
        initViews();
        initOcrViewModel();
    }

    static class SaveImageTask
            extends WeakAsyncTask<String, Void, Uri, FastScanOneDocumentActivity> {

        SaveImageTask(FastScanOneDocumentActivity target) {
            super(target);
        }

        @Override
        protected void onPreSave(FastScanOneDocumentActivity target) {

        }

        @Override
        protected Uri saveImage(FastScanOneDocumentActivity target, String... src) {
            Uri uri = null;
            if (null != src && src.length != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = FileUriUtils.getMediaUri(src[0]);
                } else {
                    String contentUri = FileUriUtils.getContentPath(target, src[0]);
                    if (!TextUtils.isEmpty(contentUri)) {
                        uri = Uri.parse(contentUri);
                    }
                }
            }
            return uri;
        }

        @Override
        protected void showSaveResult(FastScanOneDocumentActivity target, Uri mediaUri) {
            Drawable icon = AppUtils.getAppIcon(target, "com.coloros.gallery3d");
            if (null != mediaUri) {
                ToastUtils.show(target, icon, R.string.save_pic_to_aubum);
            } else {
                ToastUtils.show(target, icon, R.string.save_image_failed_13);
            }
        }
    }

    /**
     * Returns null when there is no intent or the key is empty, and when reading the extra throws.
     * The exception is only logged.
     */
    private String getPathExtra(String keyName) {
        String data = null;
        if (getIntent() == null || TextUtils.isEmpty(keyName)) {
            return data;
        }
        try {
            data = getIntent().getStringExtra(keyName);
        } catch (Exception e) {
            LogUtils.e(TAG, "getPathExtra error" + e);
        }
        return data;
    }

    private void showUnknownError() {
        ToastUtils.showToast(this, R.string.unknown_error);
        finish();
    }

    /**
     * The observers are removed and the fields set to null, so no later LiveData value reaches
     * this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (null != mBitmapTemp && !mBitmapTemp.isRecycled()) {
            mBitmapTemp.recycle();
        }
        if (mOcrBusyLiveData != null) {
            mOcrBusyLiveData.removeObservers(this);
            mOcrBusyLiveData = null;
        }
        if (mOcrResultLiveData != null) {
            mOcrResultLiveData.removeObservers(this);
            mOcrResultLiveData = null;
        }
        super.onDestroy();
    }

    /**
     * Filter and crop need a filter path, save needs a cropped path, and OCR always starts.
     * Unknown ids return false so the item is not consumed.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (!TextUtils.isEmpty(mTempFilterPicPath)) {
                    LogUtils.i(TAG, "tv_filter");
                    startOcrFilter();
                }
                return true;
            case R.id.action_cut:
                if (!TextUtils.isEmpty(mTempFilterPicPath)) {
                    LogUtils.i(TAG, "tv_cut");
                    startOcrCut();
                }
                return true;
            case R.id.action_ocr:
                startOcr();
                return true;
            case R.id.action_save:
                // Taps within CLICK_INTERVAL, 3000 ms, of the last one are swallowed but still
                // reported as handled.
                if (ClickUtils.isFastClick(CLICK_INTERVAL)) {
                    return true;
                }
                if (!TextUtils.isEmpty(mTempCutPicPath)) {
                    // A save already running is cancelled so only the newest task reports a
                    // result.
                    if (null != mSaveImageTask) {
                        mSaveImageTask.cancel(true);
                    }
                    mSaveImageTask = new SaveImageTask(this);
                    // The thread pool executor lets this task run alongside other AsyncTasks
                    // instead of waiting behind them on the serial executor.
                    mSaveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            mTempCutPicPath);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                DocumentRepository.getInstance().clear();
                finish();
                break;
            case R.id.ocr_language_picker:
                showLanguagePicker();
                break;
            case R.id.tv_filter:
                if (!TextUtils.isEmpty(mTempFilterPicPath)) {
                    LogUtils.i(TAG, "tv_filter");
                    startOcrFilter();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The scan rectangle spans the photo view's current width and height, with the scan line
     * height taken from the dp_100 dimension.
     */
    private void showProgress() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        int scanLineHeight = (int) getResources().getDimension(R.dimen.dp_100);
        mScannerLineView.setScanRect(mPhotoView.getWidth(), mPhotoView.getHeight(), 0, 0,
                scanLineHeight, scanLineHeight);
        mScannerLineView.setVisibility(View.VISIBLE);
        mScannerLineView.setKeepDrawing(true);
        mGrayFrameLayout.setVisibility(View.VISIBLE);
        // Controls stay disabled until hideProgress or onOcrSuccess turns them back on.
        setControlsEnabled(false);
    }

    /**
     * Used only on failure. After the animation is hidden, the no-result dialog is shown with null
     * arguments.
     */
    private void hideProgress() {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        setControlsEnabled(true);
        mScannerLineView.setKeepDrawing(false);
        mScannerLineView.setVisibility(View.GONE);
        mGrayFrameLayout.setVisibility(View.GONE);
        showNoResultDialog(null, null);
    }

    /**
     * The navigation bar is disabled by removing its listener, so taps on save, crop, filter or
     * OCR do nothing while OCR runs.
     */
    private void setControlsEnabled(boolean enabled) {
        mOcrLerLayout.setEnabled(enabled);

        mNavigationBar.setOnNavigationItemSelectedListener(enabled ? this : null);
    }

    /**
     * Hides the same views as hideProgress but shows no dialog. The navigation to the note editor
     * already happened in onOcrResult.
     */
    private void onOcrSuccess(String ocrText) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        setControlsEnabled(true);
        mIsOcrHappened = false;
        restoreShortDialog = true;
        mScannerLineView.setKeepDrawing(false);
        mScannerLineView.setVisibility(View.GONE);
        mGrayFrameLayout.setVisibility(View.GONE);
    }

    private void returnToNoteForResult(String ocrText) {
        if (TextUtils.isEmpty(ocrText)) {
            return;
        }
        if (!AppUtils.isNoteAvailable(this)) {
            ToastUtils.showToast(this, R.string.no_note);
            return;
        }
        Intent intent = new Intent("coloros.intent.action.ACTION_OCR_NOTE_RESULT");
        intent.putExtra("extra_ocr_result", ocrText);
        setResult(2, intent);
        finish();
        LogUtils.i(TAG, "FastScanOneDocument finish!");
    }

    /**
     * The bitmap is decoded at the view's size. Before the first layout that size is zero, so
     * decoding waits for a layout pass. A decode failure shows the unknown-error toast and
     * finishes the activity.
     */
    private void setBitmap(final ImageView image, final String photoPath) {
        if (image == null || TextUtils.isEmpty(photoPath)) {
            return;
        }
        if (image.getWidth() > 0 && image.getHeight() > 0) {
            mBitmapTemp = BitmapUtils
                    .decodeSampledBitmap(this, photoPath, image.getWidth(), image.getHeight());
            if (mBitmapTemp != null && !mBitmapTemp.isRecycled()) {
                image.setImageBitmap(mBitmapTemp);
            } else {
                LogUtils.e(TAG, "setBitmap mBitmap is null");
                showUnknownError();
            }
            return;
        }
        image.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself before retrying, so it fires once. If the
                        // view still has no size, the retry registers a new listener.
                        image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setBitmap(image, photoPath);
                    }
                });
    }

    private SaveImageTask mSaveImageTask;

    private void initViews() {
        findViewById(R.id.back_icon).setOnClickListener(this);
        mOcrLerLayout = (LinearLayout) findViewById(R.id.ocr_language_picker);
        mOcrLerLayout.setOnClickListener(this);
        mOcrLanguageText = (TextView) findViewById(R.id.ocr_language_text);
        // The view model's stored index selects the label shown in the language chip, and it is
        // also the index that OCR requests use.
        String languagesText[] = mOcrViewModel.getLanguages();
        mOcrLanguageIndex = mOcrViewModel.getLanguageIndex();
        mOcrLanguageText.setText(languagesText[mOcrLanguageIndex]);
        mPhotoView = (ImageView) findViewById(R.id.iv_photo);
        setBitmap(mPhotoView, mTempCutPicPath);
        mGrayFrameLayout = (FrameLayout) findViewById(R.id.fl_gray);
        mScannerLineView =
                (ScannerLineView) findViewById(R.id.scan_line_view);

        mNavigationBar = (COUINavigationView) findViewById(R.id.navigation_view);
        mNavigationBar.setOnNavigationItemSelectedListener(this);
        mOcrViewModel.prepareOcr();
    }

    /**
     * Opens a bottom sheet with a number picker over the language labels. The picker writes into
     * mTempOcrLanguageIndex, and only confirm commits that choice to the view model.
     */
    private void showLanguagePicker() {
        //获取BottomSheetDialog
        final COUIBottomSheetDialog sheetDialog =
                new COUIBottomSheetDialog(this, R.style.DefaultBottomSheetDialog_Old);
        View bottomSheet =
                LayoutInflater.from(this).inflate(R.layout.dialog_language_picker, null);
        final String[] languages = mOcrViewModel.getLanguages();
        mOcrLanguageIndex = mOcrViewModel.getLanguageIndex();
        // The pending choice is reset to the committed index each time, so a choice that was
        // cancelled earlier does not carry over.
        mTempOcrLanguageIndex = mOcrLanguageIndex;
        COUIToolbar bottomSheetTb =
                bottomSheet.findViewById(R.id.normal_bottom_sheet_toolbar);
        bottomSheetTb.setIsTitleCenterStyle(true);
        bottomSheetTb.setTitle(R.string.doc_scan_choose_language);
        COUINumberPicker numberPicker =
                bottomSheet.findViewById(R.id.popup_picker);
        numberPicker.setPickerRowNumber(3);
        numberPicker.setDisplayedValues(languages);
        numberPicker.setMinValue(0);
        // The selectable range is fixed at indices 0 through 8 of the languages array.
        numberPicker.setMaxValue(8);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(mOcrLanguageIndex);
        numberPicker.setOnValueChangedListener(this::onPickerValueChanged);
        sheetDialog.setContentView(bottomSheet);
        sheetDialog.E0().getDragView().setVisibility(View.INVISIBLE);
        bottomSheetTb.getMenu().findItem(R.id.menu_cancel).
                setOnMenuItemClickListener((item)
                        -> onCancelLanguagePick(sheetDialog, item));
        bottomSheetTb.getMenu().findItem(R.id.menu_confirm).
                setOnMenuItemClickListener((item)
                        -> onConfirmLanguagePick(sheetDialog, languages, item));
        // Window flags are applied before show so the sheet opens with them already in place.
        setupDialogWindow(sheetDialog);
        sheetDialog.show();
    }

    private void setupDialogWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // setFlags only changes the bits under the mask. With FLAG_LAYOUT_INSET_DECOR as the mask
        // and its complement as the value, this clears only that flag.
        window.setFlags(~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setStatusBarColor(Color.TRANSPARENT);

        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The light status bar flag is cleared so status bar icons are drawn light over the sheet.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // setNavigationBarContrastEnforced exists only from Android R, so it is guarded by the
            // version check.
            window.setNavigationBarContrastEnforced(false);
        }

        if (isFoldScreen()) {
            window.setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.language_picker_bg));
        } else {
            window.setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
        }
    }

    private static boolean onCancelLanguagePick(COUIBottomSheetDialog sheetDialog,
            MenuItem menuItem) {
        sheetDialog.dismiss();
        return true;
    }

    /**
     * Holds the picker choice until confirm. It starts at the committed index each time the
     * picker opens and follows every picked value.
     */
    private int mTempOcrLanguageIndex;

    private void onPickerValueChanged(COUINumberPicker picker, int oldValue, int newValue) {
        mTempOcrLanguageIndex = newValue;
    }

    /**
     * Dismisses the sheet first. Only a changed index is stored, sent to the view model and shown,
     * so confirming the same language does nothing more.
     */
    private boolean onConfirmLanguagePick(COUIBottomSheetDialog sheetDialog, String[] languages,
            MenuItem menuItem) {
        sheetDialog.dismiss();
        if (mTempOcrLanguageIndex != mOcrLanguageIndex) {
            mOcrLanguageIndex = mTempOcrLanguageIndex;
            mOcrViewModel.setLanguageIndex(mOcrLanguageIndex);
            mOcrLanguageText.setText(languages[mOcrLanguageIndex]);
        }
        return true;
    }

    private void startOcrFilter() {
        DocumentRouter.openFilter(this, mTempFilterPicPath, "1");
    }

    private void startOcrCut() {
        DocumentRouter.openCut(this, mTempFilterPicPath, "1");
    }

    /**
     * Always goes straight to runOcr with the index stored in mOcrLanguageIndex.
     */
    private void startOcr() {
        mOcrViewModel.getLanguageIndex();
        runOcr();
    }

    /**
     * The scan animation starts and the pending flag is set before the request, so a busy or
     * result change caused by the request sees the flag already set.
     */
    private void runOcr() {
        LogUtils.i(TAG, "ocr start,path=" + mTempCutPicPath);
        showProgress();
        mIsOcrHappened = true;
        startOcrRequest();
    }

    /**
     * From Android Q on, the path is turned into a Uri for the OCR service package when one can be
     * built. Otherwise the raw file path is sent.
     */
    private void startOcrRequest() {
        String path = mTempCutPicPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = FileUriUtils.getUriForPackage(this, path,
                    "com.coloros.ocrservice");
            if (uri != null) {
                path = uri.toString();
            }
        }
        mOcrViewModel.requestOcr(path, mOcrLanguageIndex);
    }
}
