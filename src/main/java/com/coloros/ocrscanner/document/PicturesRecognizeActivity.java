/*
 * Shows the scanned document pages in a swipeable pager and lets the user crop, filter, recognize,
 * delete or save the current page, and pick the recognition language. onCreate reads the launch
 * extras, obtains DocumentViewModel, observes its loading and result LiveData, builds the views,
 * then copies the view model's page list into docModels for the pager adapter. Recognition runs
 * from startOcr through viewModel.recognize; the result comes back through ocrResultLiveData, is
 * appended to ocrResults and opened on the result screen via DocumentRouter. Pages edited on other
 * screens are merged back in onActivityResult. A local broadcast keeps ocrResults in step with
 * text edited elsewhere, and ocrResults, currentPosition and continueAddDoc survive recreation
 * through the instance-state bundle.
 */
package com.coloros.ocrscanner.document;

import org.jetbrains.annotations.NotNull;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.base.OcrActivity;
import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.coloros.ocrscanner.utils.AppUtils;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.FileUriUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.oplus.scanner.common.utils.ToastUtils;
import com.coloros.ocrscanner.utils.WeakAsyncTask;
import com.coloros.ocrscanner.widget.ScannerLineView;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.darkmode.b_2;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.garberex.appcompat.picker.COUINumberPicker;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.coloros.ocrservice.OcrResult;
import scanengine.ScanEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also serves as the bottom navigation listener; setInteractionEnabled detaches it while
 * recognition runs, so navigation taps are ignored during that time.
 */
public class PicturesRecognizeActivity extends OcrActivity implements COUINavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "PicturesRecognizeActivity";
    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; KEY_CURRENT_POSITION is also
     * read from the result intent in parseCurrentPage.
     */
    private static final String KEY_RESULT = "result";
    private static final String KEY_CURRENT_POSITION = "current_position";
    private static final String KEY_CONTINUE_ADD_DOC = "continue_add_doc";
    /**
     * Delay in milliseconds before the recognition failure dialog is posted on the main looper.
     */
    private static final int POST_DELAY_MILLIS = 200;
    /**
     * Debounce window shared by startOcr's own timestamp check and the ClickUtils
     * fast-double-click checks.
     */
    private static final long CLICK_INTERVAL_MILLIS = 1000;
    private static final int MAX_PAGES = 10;
    /**
     * Indices into the bottom navigation menu: updateMenuVisibility keeps only the ROLE_SECOND
     * item visible, and initViews shows the ROLE_FOURTH item only in multi-page mode.
     */
    private static final int ROLE_NONE = 0;
    private static final int ROLE_FIRST = 1;
    private static final int ROLE_SECOND = 2;
    private static final int ROLE_THIRD = 3;
    private static final int ROLE_SAVE = 3;
    private static final int ROLE_FOURTH = 4;
    /**
     * Marker passed as the second parameter to ImageLoadTask; when present, a successful save
     * finishes the activity and returns the Uri instead of showing a toast.
     */
    private static final String FROM_DOC_VAULT = "fromDocVault";
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ADD = 1;
    private static final int ACTION_UPDATE = ACTION_ADD + 1;
    private static final int ACTION_SHOW = ACTION_ADD;

    // 全部页面数组
    private List<DocumentPicModel> docModels;
    /**
     * Created once in setupViewPager over docModels; later changes to that list must be followed
     * by a notify call on this adapter.
     */
    private DocumentPageAdapter adapter;

    // 页数
    private int pageCount;
    // 点阵
    private COUIPageIndicator pageIndicator;
    // 识别中的扫描线
    private ScannerLineView scanLineView;
    // ViewPage
    private ViewPager2 viewPager;

    /**
     * Holds the page list that docModels is copied from; removeDocAt and onActivityResult keep the
     * two lists aligned by index.
     */
    private DocumentViewModel viewModel;
    private MutableLiveData<Boolean> loadingLiveData;
    private MutableLiveData<DocumentViewModel.ResultState> ocrResultLiveData;
    /**
     * Every successful recognition is appended here, and the whole list is handed to the result
     * screen, so it keeps all pages recognized so far; ocrResultReceiver rewrites or trims it when
     * the text is edited elsewhere.
     */
    private ArrayList<OcrResult> ocrResults = new ArrayList<>();
    private boolean isRecognizeNote;
    private boolean scanDocVault;
    /**
     * Becomes true when the launch extras lack the key, but stays false if the intent carries no
     * extras at all.
     */
    private boolean scanMultiple;
    // 标识是否已执行 onRestore()
    private boolean restored;
    // 当前文档页码
    private int currentPosition;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Timestamp of the last accepted startOcr call, used only by its debounce check.
     */
    private long lastClickTime = 0;
    // 识别结果页返回后继续添加文档的状态
    private boolean continueAddDoc;
    // 图片保存任务引用（用于取消）
    private ImageLoadTask currentSaveTask;
    // 确认弹窗引用
    private AlertDialog confirmDialog;

    private COUINavigationView navigationView;
    private LinearLayout languagePicker;
    private TextView languageText;
    private int languageIndex;
    private FrameLayout grayLayout;
    /**
     * Found in onCreateOptionsMenu; it is disabled while a save task runs and enabled again in
     * showSaveResult.
     */
    private MenuItem saveMenuItem;

    /**
     * Styles the language bottom sheet's window before it is shown; the navigation bar color
     * depends on whether the inherited isFoldScreen check reports a fold screen.
     */
    private void applyDialogWindowStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        window.addFlags(256);
        window.setFlags(~65536, 65536);
        window.addFlags(128);
        window.setStatusBarColor(0);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(1024);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~8192);
        if (Build.VERSION.SDK_INT >= 30) {
            window.setNavigationBarContrastEnforced(false);
        }
        if (isFoldScreen()) {
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.language_picker_bg));
        } else {
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
        }
    }

    /**
     * initDocList must run first so docModels exists and the indicator has its dot count before
     * the adapter is attached.
     */
    private void setupViewPager() {
        initDocList();
        if (docModels != null) {
            adapter = new DocumentPageAdapter(docModels, this);
            viewPager.setAdapter(adapter);
            // Forwards every pager scroll event to the dot indicator and, on page selection,
            // updates currentPosition so actions index the visible page.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    pageIndicator.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    pageIndicator.onPageSelected(position);
                    setPosition(position);
                }
            });
            // In single-page mode there is nothing to swipe to, so overscroll is turned off on the
            // pager's first child, the inner list view.
            if (!scanMultiple) {
                View recyclerView = viewPager.getChildAt(0);
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }
    }

    /**
     * Needs viewModel to be set already, because the language label is read from it; onCreate
     * therefore calls this after creating the view model.
     */
    private void initViews() {
        pageIndicator = findViewById(R.id.cpi_indicator);
        viewPager = findViewById(R.id.doc_viewpage);
        grayLayout = findViewById(R.id.fl_gray);
        scanLineView = findViewById(R.id.scan_line_view);
        if (!scanMultiple) {
            pageIndicator.setVisibility(View.GONE);
        }
        View back = findViewById(R.id.back_icon);
        back.setOnClickListener(this::onBackClicked);
        languagePicker = findViewById(R.id.ocr_language_picker);
        languagePicker.setOnClickListener(this::onLanguagePickerClicked);
        languageText = findViewById(R.id.ocr_language_text);
        String[] languages = viewModel.getLanguages();
        languageIndex = viewModel.getLanguageIndex();
        // languageIndex comes from the view model and must lie within the languages array, or this
        // lookup throws.
        languageText.setText(languages[languageIndex]);
        viewModel.loadLanguages();
        navigationView = findViewById(R.id.navigation_view);
        // 设置导航底部按钮展示样式
        if (DeviceUtils.DisplayHelper.isPad(this)) {// 平板
            navigationView.setItemLayoutType(1);
        } else {
            navigationView.setItemLayoutType(0);
        }
        // The ROLE_FOURTH item is shown only when several pages are being scanned.
        navigationView.getMenu().getItem(ROLE_FOURTH).setVisible(scanMultiple);
        navigationView.setOnNavigationItemSelectedListener(this);
        // The bottom inset is applied only on API 30 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            applyBottomInset(findViewById(R.id.content));
        }
    }

    /**
     * Starts recognition of the page at currentPosition; the result arrives asynchronously through
     * ocrResultLiveData and onOcrResultReceived.
     */
    private void startOcr() {
        long currentTimeMillis = System.currentTimeMillis();
        // Math.abs also rejects a click when the clock has moved backwards; for example, clicks at
        // 1000 ms and 1500 ms differ by 500, which is under 1000, so the second returns here.
        if (Math.abs(currentTimeMillis - lastClickTime) < CLICK_INTERVAL_MILLIS) {
            return;
        }
        // Swiping stays off until handleOcrResult or one of the dialog dismiss callbacks turns it
        // back on.
        viewPager.setUserInputEnabled(false);
        lastClickTime = currentTimeMillis;
        if (docModels != null && currentPosition < docModels.size()) {
            int rectWidth = (int) getResources().getDimension(R.dimen.dp_100);
            int rectHeight = (int) getResources().getDimension(R.dimen.dp_100);
            // Places a 100dp by 100dp scan rectangle at the top-left of the pager's current bounds
            // for the animated scan line.
            scanLineView.setScanRect(viewPager.getWidth(), viewPager.getHeight(), 0, 0, rectWidth, rectHeight);
            scanLineView.setVisibility(View.VISIBLE);
            scanLineView.setKeepDrawing(true);
            grayLayout.setVisibility(View.VISIBLE);
            // The gray overlay and the disabled controls stay in place until onOcrResultReceived
            // or onLoadingChanged(false).
            setInteractionEnabled(false);
            String label = docModels.get(currentPosition).getLabel();
            // On Android Q and later, the page's label is turned into a Uri for the OCR service
            // package; if none can be made, the raw label is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri imageUri = FileUriUtils.getUriForPackage(this, label, "com.coloros.ocrservice");
                if (imageUri != null) {
                    label = imageUri.toString();
                }
            }
            viewModel.recognize(label, languageIndex);
        }
    }

    /**
     * Only re-enables the controls when loading ends; disabling is done in startOcr.
     */
    private void onLoadingChanged(Boolean loading) {
        if (!loading) {
            setInteractionEnabled(true);
        }
    }

    /**
     * The scan overlay is removed before either branch runs, so both success and failure leave the
     * page visible again.
     */
    private void onOcrResultReceived(DocumentViewModel.ResultState state) {
        scanLineView.setKeepDrawing(false);
        scanLineView.setVisibility(View.GONE);
        grayLayout.setVisibility(View.GONE);
        OcrResult ocrResult = state.result;
        setInteractionEnabled(true);
        if (state.success && ocrResult != null) {
            LogUtils.debug(TAG, "ocrResult = " + ocrResult.toString());
            handleOcrResult(ocrResult);
        } else {
            // The failure dialog is posted POST_DELAY_MILLIS (200 ms) later on the main looper,
            // not shown at once.
            new Handler(getMainLooper()).postDelayed(this::showOcrFailureDialog, POST_DELAY_MILLIS);
        }
    }

    /**
     * Any open dialog is closed first. Empty or null text counts as no result and shows a dialog
     * whose dismissal restores swiping; otherwise the result is appended and the result screen
     * opens with the whole accumulated list.
     */
    private void handleOcrResult(OcrResult ocrResult) {
        dismissOngoingDialog();
        if (ocrResult == null || TextUtils.isEmpty(ocrResult.text)) {
            showNoResultDialog(null, this::onEmptyResultDismissed);
        } else {
            ocrResults.add(ocrResult);
            DocumentRouter.openResult(this, isRecognizeNote, ocrResults, scanMultiple);
            // Any pending continue-adding state ends once a new page has been recognized and the
            // result screen reopened.
            if (continueAddDoc) {
                continueAddDoc = false;
            }
            viewPager.setUserInputEnabled(true);
        }
    }

    /**
     * Rebuilds the picker on each call from the view model's current index; pendingLanguageIndex
     * starts equal to it, so confirming without scrolling applies nothing.
     */
    private void showLanguagePicker() {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(this, R.style.DefaultBottomSheetDialog_Old);
        View root = LayoutInflater.from(this).inflate(R.layout.dialog_language_picker, null);
        String[] languages = viewModel.getLanguages();
        languageIndex = viewModel.getLanguageIndex();
        pendingLanguageIndex = languageIndex;
        COUIToolbar toolbar = root.findViewById(R.id.normal_bottom_sheet_toolbar);
        toolbar.setIsTitleCenterStyle(true);
        toolbar.setTitle(R.string.doc_scan_choose_language);
        COUINumberPicker picker = root.findViewById(R.id.popup_picker);
        picker.setPickerRowNumber(3);
        picker.setDisplayedValues(languages);
        picker.setMinValue(0);
        // The range 0 to 8 matches the nine cases handled by getLanguageCode.
        picker.setMaxValue(8);
        picker.setWrapSelectorWheel(false);
        picker.setValue(languageIndex);
        picker.setOnValueChangedListener(this::onLanguagePicked);
        dialog.setContentView(root);
        dialog.E0().getDragView().setVisibility(View.INVISIBLE);
        // Cancel only dismisses; the pending value is reset the next time the picker opens.
        toolbar.getMenu().findItem(R.id.menu_cancel).setOnMenuItemClickListener(item -> onLanguageCancelClicked(dialog, item));
        toolbar.getMenu().findItem(R.id.menu_confirm).setOnMenuItemClickListener(item -> onLanguageConfirmClicked(dialog, languages, item));
        applyDialogWindowStyle(dialog);
        dialog.show();
    }

    /**
     * The picked value is always recorded as pending. Cancel simply dismisses, so
     * nothing is applied.
     */
    private void onLanguagePicked(COUINumberPicker picker, int oldVal, int newVal) {
        pendingLanguageIndex = newVal;
    }

    private static boolean onLanguageCancelClicked(COUIBottomSheetDialog dialog, MenuItem item) {
        dialog.dismiss();
        return true;
    }

    private int pendingLanguageIndex;

    /**
     * Applies the pending index only when it differs, updating the view model and the label. The
     * statistics event is sent on every confirm, changed or not; for example, a pending index of 2
     * is reported as "JP".
     */
    private boolean onLanguageConfirmClicked(COUIBottomSheetDialog dialog, String[] languages, MenuItem item) {
        dialog.dismiss();
        if (pendingLanguageIndex != languageIndex) {
            languageIndex = pendingLanguageIndex;
            viewModel.setLanguageIndex(languageIndex);
            languageText.setText(languages[languageIndex]);
        }
        Map<String, String> statProperties = new HashMap<>();
        statProperties.put("language", getLanguageCode(languageIndex));
        StatisticsUtils.onEvent(this, "document_switch_language", statProperties);
        return true;
    }

    /**
     * Maps a picker index to the statistics language code; 0 and any index outside 1 to 8 give
     * "CH".
     */
    private String getLanguageCode(int index) {
        switch (index) {
            case 1:
                return "EN";
            case 2:
                return "JP";
            case 3:
                return "KR";
            case 4:
                return "FR";
            case 5:
                return "ES";
            case 6:
                return "IT";
            case 7:
                return "DE";
            case 8:
                return "HI";
            case 0:
            default:
                return "CH";
        }
    }

    /**
     * Swiping is handled separately through setUserInputEnabled; this covers the language button,
     * pager clicks and the navigation listener.
     */
    private void setInteractionEnabled(boolean enabled) {
        languagePicker.setEnabled(enabled);
        viewPager.setEnabled(enabled);
        viewPager.setClickable(enabled);
        navigationView.setOnNavigationItemSelectedListener(enabled ? this : null);
    }

    /**
     * Observers are tied to this activity's lifecycle, so callbacks arrive only while it is
     * active.
     */
    private void observeViewModel() {
        loadingLiveData = viewModel.getLoadingLiveData();
        loadingLiveData.observe(this, this::onLoadingChanged);
        ocrResultLiveData = viewModel.getOcrResultLiveData();
        ocrResultLiveData.observe(this, this::onOcrResultReceived);
    }

    /**
     * Fields are nulled after removal so a second call does nothing.
     */
    private void unobserveViewModel() {
        if (loadingLiveData != null) {
            loadingLiveData.removeObservers(this);
            loadingLiveData = null;
        }
        if (ocrResultLiveData != null) {
            ocrResultLiveData.removeObservers(this);
            ocrResultLiveData = null;
        }
    }

    /**
     * Hides every navigation item except the ROLE_SECOND index; in multi-page mode onPause makes
     * them all visible again.
     */
    private void updateMenuVisibility() {
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            navigationView.getMenu().getItem(i).setVisible(i == ROLE_SECOND);
        }
    }

    /**
     * Appends the view model's pages rather than replacing them, then sizes the indicator and
     * selects page 0. With no pages, finish is requested.
     */
    private void initDocList() {
        if (docModels == null) {
            docModels = new ArrayList<>();
        }
        docModels.addAll(viewModel.getDocList());
        pageCount = docModels.size();
        if (pageCount == 0) {
            finish();
        }
        pageIndicator.setDotsCount(pageCount);
        setPosition(0);
    }

    /**
     * The dialog is built once and reused; the isShowing check prevents a second copy on repeated
     * back presses.
     */
    private void showGiveUpDialog() {
        if (confirmDialog == null) {
            confirmDialog = new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
                    .setMessage(R.string.scanner_scan_give_up_all)
                    .setNeutralButton(R.string.scanner_scan_abandon, this::onGiveUpConfirmed)
                    .setNegativeButton(R.string.historic_select_cancel, PicturesRecognizeActivity::onGiveUpCancelled)
                    .create();
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private static void onGiveUpCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Only after a state restore is the repository's selected list copied into the result under
     * "RepoDocList"; in every case the activity finishes with RESULT_OK.
     */
    private void onGiveUpConfirmed(DialogInterface dialog, int which) {
        CopyOnWriteArrayList<? extends Parcelable> selectedRepoDocList = DocumentRepository.getInstance().getSelectedList();
        Intent resultIntent = new Intent();
        if (restored && selectedRepoDocList != null && !selectedRepoDocList.isEmpty()) {
            ArrayList<Parcelable> repoSelectedList = new ArrayList<>(selectedRepoDocList);
            resultIntent.putParcelableArrayListExtra("RepoDocList", repoSelectedList);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Aligns currentPosition with the pager's current item before an action indexes docModels.
     */
    private void syncCurrentPosition() {
        if (viewPager == null) {
            LogUtils.error(TAG, "mColorViewPage is null，return");
            return;
        }
        int currentPage = viewPager.getCurrentItem();
        if (currentPosition != currentPage) {
            currentPosition = currentPage;
        }
    }

    /**
     * Disables save until showSaveResult runs and cancels any earlier task before starting
     * another. In vault mode FROM_DOC_VAULT is passed as the second parameter so the result is
     * returned to the caller.
     */
    private void startSaveTask() {
        if (docModels != null && currentPosition < docModels.size()) {
            if (saveMenuItem != null) {
                saveMenuItem.setEnabled(false);
            }
            DocumentPicModel model = docModels.get(currentPosition);
            if (currentSaveTask != null) {
                currentSaveTask.cancel(true);
            }
            currentSaveTask = new ImageLoadTask(this);
            if (scanDocVault) {
                currentSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model.getLabel(), FROM_DOC_VAULT);
            } else {
                currentSaveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, model.getLabel());
            }
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to the activity; the activity is
     * handed to saveImage and showSaveResult by WeakAsyncTask.
     */
    private static class ImageLoadTask extends WeakAsyncTask<String, Void, Uri, PicturesRecognizeActivity> {
        private boolean fromDocVault = false;

        ImageLoadTask(PicturesRecognizeActivity activity) {
            super(activity);
        }

        @Override
        protected Uri saveImage(PicturesRecognizeActivity activity, String... params) {
            // Recorded during saveImage and read later in showSaveResult to choose between
            // returning the Uri and showing a toast.
            fromDocVault = params != null && params.length > 1 && params[1].equals(FROM_DOC_VAULT);
            if (params == null || params.length == 0) {
                return null;
            }
            // On Q and later a media Uri is looked up for the label; earlier versions parse the
            // content path, and an empty path gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return FileUriUtils.getMediaUri(params[0]);
            } else {
                String uriString = FileUriUtils.getContentPath(activity, params[0]);
                return TextUtils.isEmpty(uriString) ? null : Uri.parse(uriString);
            }
        }

        /**
         * Save is re-enabled whether or not a Uri was found; a null Uri shows the failure toast
         * with the gallery app's icon.
         */
        @Override
        protected void showSaveResult(PicturesRecognizeActivity activity, Uri uri) {
            if (activity.saveMenuItem != null) {
                activity.saveMenuItem.setEnabled(true);
            }
            if (uri != null) {
                if (fromDocVault) {
                    activity.finishWithUri(uri);
                } else {
                    Drawable iconDrawable = AppUtils.getAppIcon(activity.getBaseContext(), "com.coloros.gallery3d");
                    ToastUtils.show(activity.getBaseContext(), iconDrawable, R.string.save_pic_to_aubum);
                }
            } else {
                Drawable iconDrawable = AppUtils.getAppIcon(activity.getBaseContext(), "com.coloros.gallery3d");
                ToastUtils.show(activity.getBaseContext(), iconDrawable,
                        R.string.save_image_failed_13);
            }
        }

        @Override
        protected void onPreSave(PicturesRecognizeActivity activity) {
        }
    }

    /**
     * Returns the saved image's Uri as the data of a RESULT_OK intent.
     */
    private void finishWithUri(Uri uri) {
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void updateTitle() {
        String title = String.format(getResources().getString(R.string.scanner_scan_common_page_unit), +pageCount + "");
        getSupportActionBar().setTitle(title);
    }

    /**
     * Removes the same index from the local list and from the view model's list, checking the
     * bounds of each separately so they stay aligned by position.
     */
    private void removeDocAt(int currentPosition) {
        // 从当前页面列表中删除
        if (docModels != null && !docModels.isEmpty() && currentPosition < docModels.size()) {
            docModels.remove(currentPosition);
        }
        // 从 DocumentViewModel 中删除
        if (viewModel != null && viewModel.getDocList() != null && !viewModel.getDocList().isEmpty()
                && currentPosition < viewModel.getDocList().size()) {
            viewModel.getDocList().remove(currentPosition);
        }
    }

    /**
     * Keeps the indicator dot in step with currentPosition.
     */
    private void setPosition(int position) {
        currentPosition = position;
        pageIndicator.setCurrentPosition(position);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Restores the swiping that startOcr turned off once the failure dialog closes.
     */
    private void onOcrDialogDismissed(DialogInterface dialog) {
        viewPager.setUserInputEnabled(true);
    }

    private void showOcrFailureDialog() {
        dismissOngoingDialog();
        showNoResultDialog(null, this::onOcrDialogDismissed);
    }

    /**
     * Restores swiping after the empty-result dialog closes, like the failure path.
     */
    private void onEmptyResultDismissed(DialogInterface dialog) {
        viewPager.setUserInputEnabled(true);
    }

    private void onLanguagePickerClicked(View view) {
        showLanguagePicker();
    }

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(1024);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
        // The navigation bar color is set only when b_2.b(this) returns false.
        if (!b_2.b(this)) {
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
        }
    }

    /**
     * Merges changes made on other screens. Result codes 4 and 5 replace only the current page
     * from the view model and redraw it. If the view model has no pages left, the activity
     * finishes. Code 6 reloads every page, and request 9 either clears the recognition results
     * (code 7) or moves to the next page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        LogUtils.debug(TAG, "mCurrentPosition = " + currentPosition);
        if (resultCode == 4 || resultCode == 5) {
            ScanEngine.getInstance().getRecognizer().stopScan();
            // The early return applies only when both lists have the index; otherwise execution
            // continues to the general handling below.
            if (adapter != null && currentPosition < docModels.size() && currentPosition < viewModel.getDocList().size()) {
                docModels.set(currentPosition, viewModel.getDocList().get(currentPosition));
                adapter.notifyItemChanged(currentPosition);
                return;
            }
        }
        List<DocumentPicModel> docList = viewModel.getDocList();
        if (docList == null || docList.isEmpty()) {
            finish();
            return;
        }
        // Example: the adapter had 5 items and the view model now holds 3, so pageIndicator.L() is
        // called twice before the list is copied again and the page from the intent is selected.
        if (resultCode == 6) {
            int currentPage = resultIntent != null ? parseCurrentPage(resultIntent, docList.size()) : 0;
            int oldItemCount = adapter.getItemCount();
            while (docList.size() < oldItemCount) {
                pageIndicator.L();
                oldItemCount--;
            }
            docModels.clear();
            docModels.addAll(docList);
            adapter.notifyDataSetChanged();
            pageIndicator.setCurrentPosition(currentPage);
            viewPager.setCurrentItem(currentPage, false);
            int pageCount = docModels.size();
            if (this.pageCount != pageCount) {
                this.pageCount = pageCount;
            }
        } else if (requestCode == 9) {
            // With code 7, all recognition results are discarded and the adapter is given fresh
            // paths built from every page's label.
            if (resultCode == 7) {
                ocrResults.clear();
                int docSize = docList.size();
                ArrayList<String> paths = new ArrayList<>(docSize);
                for (DocumentPicModel docModel : docList) {
                    paths.add(docModel.getLabel());
                }
                adapter.updatePaths(paths);
            } else {
                // Code 12 enters continue-adding mode, which changes back behavior and trims the
                // navigation menu.
                if (resultCode == 12) {
                    continueAddDoc = true;
                    updateMenuVisibility();
                }
                // Moves to the next page unless already on the last one; for example, position 1
                // of 3 pages goes to 2, while position 2 stays.
                if (adapter != null && currentPosition < adapter.getItemCount() - 1) {
                    currentPosition++;
                    viewPager.setCurrentItem(currentPosition, false);
                }
            }
        }
    }

    /**
     * Clamps the page from the intent to the last index, so with 3 pages a value of 5 becomes 2;
     * any exception while reading gives 0.
     */
    private static int parseCurrentPage(Intent resultIntent, int docListSize) {
        try {
            int currentPage = resultIntent.getIntExtra(KEY_CURRENT_POSITION, 0);
            if (currentPage > docListSize - 1) {
                currentPage = docListSize - 1;
            }
            return currentPage;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * In continue-adding mode, back reopens the result screen with the accumulated results instead
     * of asking whether to give up.
     */
    @Override
    public void onBackPressed() {
        if (continueAddDoc) {
            DocumentRouter.openResult(this, isRecognizeNote, ocrResults, scanMultiple);
            syncCurrentPosition();
            continueAddDoc = false;
        } else {
            showGiveUpDialog();
        }
    }

    @Override
    public void onConfigurationChanged(@NotNull @NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug("watch_config_change", TAG + " onConfigurationChanged()");
    }

    /**
     * Order matters: the view model is needed by observeViewModel and initViews, and initViews
     * must find the pager and indicator before setupViewPager uses them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LogUtils.debug("watch_config_change", TAG + " onCreate()");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isRecognizeNote = extras.getBoolean("recognize_note", false);
            scanDocVault = extras.getBoolean("scan_docvault", false);
            scanMultiple = extras.getBoolean("scan_multiple", true);
        }
        setContentView(R.layout.activity_pic_recognize);
        viewModel = ViewModelProviders.of(this).get(DocumentViewModel.class);
        observeViewModel();
        initViews();
        setupViewPager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Unregistered in onDestroy.
        localBroadcastManager.registerReceiver(ocrResultReceiver, new IntentFilter("coloros.intent.action.OCR_RESULT_CHANGE"));
        Map<String, String> statProperties = new HashMap<>();
        // Statistics type "2" marks multi-page mode and "1" single-page mode.
        statProperties.put("type", scanMultiple ? "2" : "1");
        StatisticsUtils.onEvent(this, "document_result", statProperties);
    }

    // 接收 ocr 结果内容变化的广播
    private BroadcastReceiver ocrResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                ArrayList<String> arrayList = intent.getStringArrayListExtra("extra_ocr_content");
                if (arrayList == null || arrayList.size() == 0) {
                    ocrResults.clear();
                    return;
                }
                if (arrayList.size() == ocrResults.size()) {
                    for (int i = 0; i < ocrResults.size(); i++) {
                        ocrResults.get(i).text = arrayList.get(i);
                    }
                } else if (arrayList.size() < ocrResults.size()) {
                    Iterator<OcrResult> iterator = ocrResults.iterator();
                    Iterator<String> stringIterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        if (stringIterator.hasNext()) {
                            OcrResult ocrResult = iterator.next();
                            ocrResult.text = stringIterator.next();
                        } else {
                            iterator.next();
                            iterator.remove();
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.debug(TAG, "Recognize update error!");
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_document_recognize, menu);
        // Kept so startSaveTask and showSaveResult can toggle the save action.
        saveMenuItem = menu.findItem(R.id.action_save);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending save, releases the adapter, the scan engine and Glide's memory cache,
     * closes the give-up dialog and overlay, then detaches the observers and the receiver before
     * the superclass call.
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug("watch_config_change", TAG + " onDestroy()");
        restored = false;
        if (currentSaveTask != null) {
            currentSaveTask.cancel(true);
            currentSaveTask = null;
        }
        if (adapter != null) {
            adapter.release();
        }
        ScanEngine.getEngine().release();
        Glide.get(ApplicationHolder.getApplication()).clearMemory();
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        scanLineView.setVisibility(View.GONE);
        grayLayout.setVisibility(View.GONE);
        unobserveViewModel();
        localBroadcastManager.unregisterReceiver(ocrResultReceiver);
        super.onDestroy();
    }

    /**
     * Each page action first syncs currentPosition with the pager. Crop and filter open the page's
     * path with page id "0" and are skipped when the path is empty; delete and save are debounced.
     * Unknown items return false.
     */
    @Override // COUINavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        Map<String, String> statProperties = new HashMap<>();
        if (id == R.id.action_cut) {
            // 裁剪
            statProperties.put("type", "1");
            syncCurrentPosition();
            if (currentPosition < docModels.size()) {
                String pageId = "0";
                String path = docModels.get(currentPosition).getPath();
                if (!TextUtils.isEmpty(path)) {
                    DocumentRouter.openCut(PicturesRecognizeActivity.this, path, pageId);
                }
            }
            StatisticsUtils.onEvent(this, "document_result_click", statProperties);
        } else if (id == R.id.action_filter) {
            // 滤镜
            statProperties.put("type", "2");
            syncCurrentPosition();
            if (currentPosition < docModels.size()) {
                String pageId = "0";
                String path = docModels.get(currentPosition).getPath();
                if (!TextUtils.isEmpty(path)) {
                    DocumentRouter.openFilter(PicturesRecognizeActivity.this, path, pageId);
                }
            }
            StatisticsUtils.onEvent(this, "document_result_click", statProperties);
        } else if (id == R.id.action_ocr) {
            // ocr
            syncCurrentPosition();
            startOcr();
            statProperties.put("type", "3");
            StatisticsUtils.onEvent(this, "document_result_click", statProperties);
        } else if (id == R.id.action_delete) {
            // 删除
            if (ClickUtils.isFastDoubleClick(CLICK_INTERVAL_MILLIS)) {
                return true;
            }
            syncCurrentPosition();
            // Deletion happens only after the user confirms, in onDeleteConfirmed.
            new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
                    .setNeutralButton(R.string.scanner_shop_delete_text, this::onDeleteConfirmed)
                    .setNegativeButton(R.string.historic_select_cancel, PicturesRecognizeActivity::onDeleteCancelled)
                    .show();
        } else if (id == R.id.action_save) {
            // 保存
            if (ClickUtils.isFastDoubleClick(CLICK_INTERVAL_MILLIS)) {
                return true;
            }
            syncCurrentPosition();
            startSaveTask();
            statProperties.put("type", "4");
            StatisticsUtils.onEvent(this, "document_result_click", statProperties);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Removes the current page from both lists and recounts pages, then calls pageIndicator.L()
     * once if it still has dots. The adapter is fully refreshed and every remaining label is
     * rebound by index, and deleting the last page finishes the activity.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (docModels == null || currentPosition >= docModels.size()) {
            return;
        }
        removeDocAt(currentPosition);
        pageCount = docModels.size();
        if (pageIndicator != null && pageIndicator.getDotsCount() >= 1) {
            pageIndicator.L();
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < docModels.size(); i++) {
            adapter.updateItem(i, docModels.get(i).getLabel());
        }
        if (pageCount == 0) {
            finish();
        }
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
    }

    /**
     * Handles toolbar actions. Save is debounced with the shared interval, edit with the
     * ClickUtils default, and home behaves like back; every case still falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                if (ClickUtils.isFastDoubleClick(CLICK_INTERVAL_MILLIS)) {
                    return true;
                }
                startSaveTask();
                break;
            case R.id.action_edit:
                if (ClickUtils.isFastDoubleClick()) {
                    return true;
                }
                DocumentRouter.openEdit(PicturesRecognizeActivity.this, currentPosition);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * In multi-page mode every navigation item is made visible again, undoing the trimming done by
     * updateMenuVisibility.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (scanMultiple) {
            for (int i = 0; i < navigationView.getMenu().size(); i++) {
                navigationView.getMenu().getItem(i).setVisible(true);
            }
        }
    }

    /**
     * Sets restored, which onGiveUpConfirmed checks before returning the repository list. Saved
     * results are appended, and the position and continue-adding mode are restored, reapplying the
     * trimmed menu when that mode is on.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restored = true;
        ArrayList<OcrResult> ocrResults = savedInstanceState.getParcelableArrayList(KEY_RESULT);
        if (ocrResults != null && !ocrResults.isEmpty()) {
            for (OcrResult ocrResult : ocrResults) {
                this.ocrResults.add(ocrResult);
            }
        }
        currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION, 0);
        continueAddDoc = savedInstanceState.getBoolean(KEY_CONTINUE_ADD_DOC, false);
        if (continueAddDoc) {
            updateMenuVisibility();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Results are copied into a new ArrayList, which putParcelableArrayList requires.
        ArrayList<OcrResult> ocrResults = new ArrayList<>();
        for (int i = 0; i < this.ocrResults.size(); i++) {
            ocrResults.add(this.ocrResults.get(i));
        }
        outState.putParcelableArrayList(KEY_RESULT, ocrResults);
        outState.putInt(KEY_CURRENT_POSITION, currentPosition);
        outState.putBoolean(KEY_CONTINUE_ADD_DOC, continueAddDoc);
    }
}
