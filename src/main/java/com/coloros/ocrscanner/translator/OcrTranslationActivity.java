/*
 * Shows a scanned image, runs OCR and translation on it through OcrTranslationViewModel, and draws
 * the translated text over the image. Startup reads the intent extras and subscribes to three
 * LiveData streams from the view model. It then waits for the first layout that gives the
 * translation view a non-zero size, loads the bitmap at that size and starts OCR. View-model
 * message types and result wrappers become MessageHandler messages, while the translation results
 * themselves are applied and rendered through ThreadUtils.postToWork, which posts a MSG_FINISH
 * that updates the bottom bar or shows an error and finishes. Rendering and onDestroy share
 * renderLock and the destroyed flag, and paused with renderPending defers showing a result until
 * onResume.
 */
package com.coloros.ocrscanner.translator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.base.OcrActivity;
import com.coloros.ocrscanner.repository.local.LanguageConfig;
import com.coloros.ocrscanner.translator.smooth.TranslationSmoother;
import com.coloros.ocrscanner.utils.AppUtils;
import com.oplus.scanner.common.utils.BitmapUtils;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.ocrscanner.utils.ConnectivityUtils;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.FileUriUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.oplus.scanner.common.utils.ThreadUtils;
import com.oplus.scanner.common.utils.ToastUtils;
import com.coloros.ocrscanner.utils.WeakHandler;
import com.coloros.ocrscanner.view.LanguagePicker;
import com.coloros.translate.engine.info.TranslateResult;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.coloros.ocrservice.OcrResult;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片翻译界面
 */
public class OcrTranslationActivity extends OcrActivity implements COUINavigationView.OnNavigationItemSelectedListener,
        LanguagePicker.LanguageChangeListener {

    private static final String TAG = "OcrTranslationActivity";

    /**
     * Message codes for MessageHandler; handleMessageType maps view-model message types 1, 3, 4, 5
     * and 6 onto MSG_RUNNING, MSG_TRANSLATE, MSG_OCR_SERVICE_ERROR, MSG_TRANSLATE_SERVICE_ERROR
     * and MSG_UNKNOWN_ERROR, while MSG_FINISH is posted only from the result path.
     */
    static final int MSG_RUNNING = 1;

    static final int MSG_FINISH = 2;

    static final int MSG_TRANSLATE = 3;

    static final int MSG_OCR_SERVICE_ERROR = 4;

    static final int MSG_TRANSLATE_SERVICE_ERROR = 5;

    static final int MSG_UNKNOWN_ERROR = 6;

    /**
     * Used as a delay in milliseconds, not as a message code: MSG_TRANSLATE is posted 50 ms later,
     * and restartOcr removes a pending one first so quick target-language changes collapse into
     * one translation.
     */
    static final int MSG_TRANSLATE_DELAY = 50;

    static final int MSG_RESERVED_8 = 8;

    static final int MSG_RESERVED_9 = 9;

    /**
     * Delay before the save-to-album toast, counted from the moment the image has been written.
     */
    private static final long RENDER_DELAY_MS = 400L;

    /**
     * Receives every MSG_* code; onDestroy drops all messages still queued at that point.
     */
    private final Handler handler = new MessageHandler(this);

    private final AtomicBoolean ocrStarted = new AtomicBoolean(false);

    /**
     * Set when a translation failed with no network or with error code 102, and cleared by
     * handleTranslateFinished; while it is set, onDisplayStateChanged restarts OCR once a network
     * is back instead of enabling the bottom bar.
     */
    private final AtomicBoolean offlineUnavailable = new AtomicBoolean(false);

    /**
     * The image being scanned: taken from the view model or decoded from scanImagePath, then
     * replaced by the copy fitted to the view size; it is recycled under renderLock in onDestroy.
     */
    private Bitmap bitmap;

    /**
     * Latest OCR result, refreshed from the view model with each translation result; a full OCR
     * restart nulls it, and the right button and renderPendingResult read null as no result.
     */
    private OcrResult ocrResult;

    private LanguagePicker languagePicker;

    private OcrTranslationView translationView;

    private View translate_title_layout;

    private View rootView;

    private COUINavigationView navigationView;

    private View navigationViewLine;

    private TranslateResultAlert translateResultAlert;

    /**
     * Intent extra extra_bitmap_from; the values "3" and "4" switch the right button to copy mode,
     * and "3" also gives finish a fade transition.
     */
    private String from;

    /**
     * Target language reported with the last MSG_FINISH; cleared before each new translation.
     */
    private String translatedTo;

    /**
     * 会话期间的源语言
     */
    private int languageFrom;

    /**
     * 会话期间的目标语言
     */
    private int languageTo;

    /**
     * 会话期间下拉中所选择结果的源语言，没有确定使用，确定后赋值给languageFrom
     */
    private int selectedFrom;

    /**
     * 会话期间下拉中所选择结果的目标语言，没有确定使用，确定后赋值给languageTo
     */
    private int selectedTo;

    /**
     * Intent extra, default 0, passed to resetLanguageVisibility when a result is shown.
     */
    private int cameraOrientation;

    /**
     * Last seen uiMode, so onConfigurationChanged reacts only when it really changes.
     */
    private int oldUiMode;

    /**
     * Last seen orientation, compared in onConfigurationChanged.
     */
    private int oldOrientation;

    private String scanImagePath;

    /**
     * Cached dark-mode state, flipped below API R when the bottom inset is reapplied.
     */
    private boolean oldDarkMode;

    /**
     * Time in ms from the view model's start time to the arrival of a translation result; used
     * only in logs.
     */
    private long transTime;

    /**
     * Time in ms spent in renderTranslatedImage; used only in logs.
     */
    private long renderTime;

    /**
     * Set true when a result is shown and false once the save button is used.
     */
    private boolean resultVisible = true;

    /**
     * Allows one clipboard copy per shown result; showTranslateResult re-arms it.
     */
    private boolean copyEnabled = true;

    /**
     * Taken from viewModel.isRenderEnabled() in handleTranslateFinished and reset by
     * clearRegionTranslations; it gates the compare dialog and the enabled state of the bottom
     * buttons.
     */
    private boolean translateSuccess;

    /**
     * 当前处于后台时OCR结果已准备好，等待回到前台后渲染译文
     */
    private boolean renderPending;

    /**
     * 是否处于后台
     */
    private boolean paused;

    /**
     * The three streams are kept so removeObservers can detach and drop them in onDestroy.
     */
    private MutableLiveData<Integer> messageTypeData;

    private MutableLiveData<Integer> errorDialogData;

    private MutableLiveData<OcrTranslationViewModel.TranslateResultWrapper> resultData;

    private OcrTranslationViewModel viewModel;

    /**
     * Context used for inflation and rendering; it is replaced with a configuration context on a
     * uiMode or orientation change, so views inflated later follow the new configuration.
     */
    private Context displayContext;

    /**
     * Set by a back press; MSG_FINISH is dropped while it is set, and the flag is cleared by that
     * drop or by onResume.
     */
    private boolean pressedBack;

    /**
     * Set at the start of onDestroy and read inside renderLock, so a render that has not yet
     * started skips a bitmap that is about to be recycled.
     */
    private boolean destroyed;

    /**
     * Guards rendering in handleTranslateResult against onDestroy recycling the view and bitmap;
     * both sides hold it for the whole operation.
     */
    private final Object renderLock = new Object();

    /**
     * Set when a result dialog is replaced on a uiMode change; the next dismiss callback clears it
     * instead of finishing the activity.
     */
    private boolean ignoreDialogDismiss;

    /**
     * Shared positive-button listener for the no-result dialogs; any click finishes the activity.
     */
    private DialogInterface.OnClickListener finishClickListener = (dialog, which) ->
            onFinishClick(dialog, which);

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // setFlags with FLAG_LAYOUT_INSET_DECOR as the mask and a value whose bit for it is
        // cleared removes only that flag and leaves all other window flags as they are.
        window.setFlags(~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setStatusBarColor(Color.TRANSPARENT);
        // 清除浅色状态栏标志，状态栏字体为浅色
        View decorView = window.getDecorView();
        // This call replaces all existing system UI flags, so the next line reads the result back
        // before clearing the light-status-bar bit.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setNavigationBarContrastEnforced(false);
        }
        // The navigation bar gets the bottom-bar color only when b_2.b(this) returns false.
        if (!com.garberex.appcompat.darkmode.b_2.b(this)) {
            window.setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
        }
    }

    @Override
    protected void onShortcutBack() {
        shortcutManager.setAction("coloros.intent.action.CAMERA_SCANNER");
    }

    /**
     * Recycles the current rendering, then picks between a translation-only rerun and a full OCR.
     * With onlyOcrRang true and the view model ready, stale translations are cleared and
     * MSG_TRANSLATE is rescheduled 50 ms out. Any other case drops ocrResult and runs OCR on
     * bitmap again.
     */
    void restartOcr(boolean onlyOcrRang) {
        if (translationView != null) {
            translationView.recycled();
        }
        if (onlyOcrRang && viewModel.isReady()) {
            clearRegionTranslations();
            handler.removeMessages(MSG_TRANSLATE);
            handler.sendEmptyMessageDelayed(MSG_TRANSLATE, MSG_TRANSLATE_DELAY);
        } else {
            ocrResult = null;
            viewModel.startOcr(bitmap);
        }
    }

    /**
     * 开始进入识别状态
     */
    @Override
    public void showOngoingDialog() {
        // Hides the whole bottom bar and starts the scan-line animation; dismissOngoingDialog
        // stops the scan part but does not bring the bar back.
        setBottomBarState(false, false);
        translationView.setScannerLineState(View.VISIBLE);
        translationView.setScanAnalyze(true);
    }

    /**
     * 清空译文
     */
    void clearRegionTranslations() {
        // Until the next MSG_FINISH the right button treats the result as failed; ocrType goes
        // back to 0, undoing the 1 set after a successful smoothing.
        translateSuccess = false;
        if (ocrResult != null && ocrResult.regions != null) {
            ocrResult.ocrType = 0;
            for (final OcrResult.OcrRegion region : ocrResult.regions) {
                region.translatedContent = null;
            }
        }
    }

    /**
     * 标识页面是否按过back键
     *
     * @param pressedBack 状态
     */
    public void setPressedBack(boolean pressedBack) {
        this.pressedBack = pressedBack;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition follows super.finish so the fade applies to this exit.
        if ("3".equals(from)) {
            overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast);
        }
    }

    @NonNull
    @Override
    public LayoutInflater getLayoutInflater() {
        // Inflates from displayContext, so inflation follows the latest uiMode after a
        // configuration change.
        return LayoutInflater.from(displayContext);
    }

    /**
     * Language changed.
     *
     * @param languageIndexFrom the language index from
     * @param languageIndexTo   the language index to
     */
    @Override
    public void onLanguageChanged(int languageIndexFrom, int languageIndexTo) {
        // Logs the committed pair before it is updated.
        if (LogUtils.isDebug()) {
            LogUtils.debug(TAG, "onLanguageChanged languageFrom:" + languageFrom
                    + ",languageTo:" + languageTo);
        }
        // Both the pending choice and the view model's copy are updated before deciding what to
        // rerun.
        selectedFrom = languageIndexFrom;
        selectedTo = languageIndexTo;
        viewModel.setSelectedFrom(languageIndexFrom);
        viewModel.setSelectedTo(languageIndexTo);
        // A new source language needs fresh OCR, so both languages are committed and OCR restarts;
        // a new target alone reruns translation on the existing OCR text. Example: committed 2→5,
        // picker reports 2→7, so only languageTo becomes 7 and restartOcr(true) runs. An unchanged
        // pair reruns nothing.
        if (selectedFrom != languageFrom) {
            languageFrom = selectedFrom;
            languageTo = selectedTo;
            restartOcr(false);
        } else if (selectedTo != languageTo) {
            languageTo = selectedTo;
            restartOcr(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Marked before super so a MSG_FINISH already on its way is ignored instead of showing a
        // result or error on a closing screen.
        pressedBack = true;
        if (viewModel != null) {
            viewModel.setDestroy(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug(TAG, "OcrTranslationActionActivity onConfigurationChanged");
        LogUtils.debug(TAG, "do change ui mode mOldUiMode is: " + oldUiMode
                + " and new is: " + newConfig.uiMode);
        // A uiMode change rebuilds the display context and swaps an open result dialog for a fresh
        // no-result dialog. ignoreDialogDismiss is set first, so a dismissal callback arriving
        // while it is set clears it instead of finishing. The language picker dialog is then
        // rebuilt.
        if (newConfig.uiMode != oldUiMode) {
            oldUiMode = newConfig.uiMode;
            displayContext = createConfigurationContext(newConfig);
            final boolean isDialogShowing = isResultDialogShowing();
            if (isDialogShowing) {
                ignoreDialogDismiss = true;
                dismissResultDialog();
                showNoResultDialog(finishClickListener,
                        dialog -> handleDialogDismissOnConfigChange(dialog));
            }
            languagePicker.rebuildDialog(this, this);
        }
        // An orientation change only refreshes displayContext; no OCR or translation is rerun.
        if (newConfig.orientation != oldOrientation) {
            oldOrientation = newConfig.orientation;
            displayContext = createConfigurationContext(newConfig);
            LogUtils.debug(TAG, "reTryOcrOrTranslate config current do nothing");
        }
        // Below API R the bottom inset is reapplied when dark mode flips, and the cached flag is
        // toggled to match.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (oldDarkMode != DisplayUtils.isDarkMode() && !isFinishing()) {
                applyBottomInset(rootView);
                oldDarkMode = !oldDarkMode;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: displayContext is set after setContentView and before initViews uses
        // it, parseIntent may take the bitmap from the view model, and the observers are in place
        // before the view model is initialized and the views start OCR.
        super.onCreate(savedInstanceState);
        LogUtils.debug("watch_config_change", " OcrTranslationActivity, onCreate");
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_ocr_translate);
        displayContext = this;
        viewModel = ViewModelProviders.of(this).get(OcrTranslationViewModel.class);
        LogUtils.debug(TAG, "mOcrTranslationViewModel.isDestroy: " + viewModel.isDestroy());
        // A view model can be retained across a configuration change, so its destroy flag, set by
        // onBackPressed or onDestroy, is cleared for this instance.
        viewModel.setDestroy(false);
        parseIntent();
        addObservers();
        viewModel.initialize();
        viewModel.registerCallbacks();
        viewModel.registerReceiver();
        initViews();
    }

    @Override
    public void onDestroy() {
        // Teardown order: flags first so result handling already in progress sees the activity as
        // gone, then view-model callbacks and queued messages, then dialogs, and last the view and
        // bitmap under renderLock.
        LogUtils.debug("watch_config_change", " OcrTranslationActivity onDestroy");
        viewModel.setDestroy(true);
        destroyed = true;
        viewModel.unregisterCallbacks();
        viewModel.release();
        handler.removeCallbacksAndMessages(null);
        if (translateResultAlert != null) {
            LogUtils.e(TAG, "activity is finish, dismiss dialog");
            translateResultAlert.close(true);
        }
        if (languagePicker != null && languagePicker.isDialogShowing()) {
            languagePicker.dismissDialog();
        }
        // Holding renderLock waits for a render in handleTranslateResult to complete, so neither
        // render draws from the bitmap while it is being recycled.
        synchronized (renderLock) {
            if (translationView != null) {
                translationView.recycled();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        if (languagePicker != null) {
            languagePicker.clearListener();
        }
        removeObservers();
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.button_left:
                // Taps within 1000 ms of the last one are swallowed and return true without
                // calling super.
                if (ClickUtils.isFastClick(1000L)) {
                    return true;
                }
                if (resultVisible) {
                    resultVisible = false;
                }
                // The result bitmap is fetched here and written on an AsyncTask thread; a null
                // bitmap skips saving, but the statistic is still recorded.
                final Bitmap resultBitmap = translationView.getResultBitmap();
                if (resultBitmap != null) {
                    AsyncTask.execute(() -> saveBitmapToAlbum(resultBitmap));
                }
                final HashMap<String, String> valuesSave = new HashMap<>();
                valuesSave.put("type", "1");
                StatisticsUtils.onEvent(this, "trans_result_click", valuesSave);
                break;
            case R.id.button_right:
                // For sources "3" and "4" the right button copies all region translations as text;
                // for other sources it opens the comparison dialog.
                if ("3".equals(from) || "4".equals(from)) {
                    // Only the first tap per shown result copies; later taps show the same toast
                    // without touching the clipboard. If the view model is not ready, nothing is
                    // copied and copyEnabled stays true.
                    if (copyEnabled) {
                        final HashMap<String, String> valuesCopy = new HashMap<>();
                        valuesCopy.put("type", "3");
                        StatisticsUtils.onEvent(this, "trans_result_click", valuesCopy);
                        if (viewModel.isReady()) {
                            // Each region's translatedContent gets its own line, in region order.
                            final StringBuilder sb = new StringBuilder();
                            for (final OcrResult.OcrRegion region : ocrResult.regions) {
                                sb.append(region.translatedContent).append("\n");
                            }
                            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            final ClipData clipData = ClipData.newPlainText(null, sb.toString());
                            clipboardManager.setPrimaryClip(clipData);
                            copyEnabled = false;
                            ToastUtils.showToast(this, R.string.toast_translate_copy);
                        }
                    } else {
                        ToastUtils.showToast(this, R.string.toast_translate_copy);
                    }
                } else {
                    // With no OCR text the screen reports the OCR failure and closes; a failed
                    // translation goes through showTranslateError, which also finishes.
                    if (ocrResult == null) {
                        ToastUtils.showToast(this, R.string.ocr_service_failed);
                        finish();
                    } else if (!translateSuccess) {
                        showTranslateError(0);
                    } else {
                        final HashMap<String, String> valuesTranslate = new HashMap<>();
                        valuesTranslate.put("type", "2");
                        StatisticsUtils.onEvent(this, "trans_result_click", valuesTranslate);
                        translateResultAlert = new TranslateResultAlert();
                        translateResultAlert.setOcrResult(ocrResult);
                        translateResultAlert.show(this);
                    }
                }
                break;
            default:
                break;
        }
        // The return value comes from the superclass's onOptionsItemSelected rather than a fixed
        // true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // handleTranslateFinished reads paused to defer showing a result until onResume.
        paused = true;
        translationView.setScanAnalyze(false);
        LogUtils.debug(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "onResume mRenderPausedResult:" + renderPending);
        paused = false;
        pressedBack = false;
        // Posted to the view, so it runs on a later turn of the message queue, after onResume
        // returns.
        translationView.post(this::renderPendingResult);
    }

    /**
     * 是否按过back键
     *
     * @return 状态
     */
    public boolean isPressedBack() {
        return pressedBack;
    }

    @Override
    public void dismissOngoingDialog() {
        translationView.setScanAnalyze(false);
        translationView.setScannerLineState(View.GONE);
    }

    protected void initViews() {
        // Baseline configuration values for onConfigurationChanged.
        oldUiMode = getResources().getConfiguration().uiMode;
        oldOrientation = getResources().getConfiguration().orientation;
        oldDarkMode = DisplayUtils.isDarkMode();
        rootView = findViewById(R.id.root_view);
        navigationView = findViewById(R.id.navigation_view);
        // Without a navigation bar, the bottom bar gets a 9 dp bottom margin.
        if (!DeviceUtils.DisplayHelper.hasNavigationBar(this)) {
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) navigationView.getLayoutParams();
            layoutParams.bottomMargin = DisplayUtils.dip2px(displayContext, 9.0F);
            navigationView.setLayoutParams(layoutParams);
        }
        navigationViewLine = findViewById(R.id.navigation_view_line);
        initLanguagePicker();
        navigationView.setOnNavigationItemSelectedListener(this);
        translationView = findViewById(R.id.view_ocr_translation);
        // Loading waits for the first layout pass that gives the view a non-zero size, because the
        // bitmap is decoded or scaled to that size; the listener removes itself, so this runs
        // once.
        translationView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = translationView.getWidth();
                        int height = translationView.getHeight();
                        if (width > 0 && height > 0) {
                            translationView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            bitmap = loadBitmap(width, height);
                            // A missing or recycled image cannot be scanned, so the user is told
                            // and the activity closes.
                            if (bitmap == null || bitmap.isRecycled()) {
                                LogUtils.debug(TAG, "mBitmap is null");
                                ToastUtils.showToast(displayContext, R.string.object_small_error);
                                finish();
                                return;
                            }
                            // Bitmaps in any other config are copied to a mutable ARGB_8888
                            // bitmap; ARGB_8888 and RGB_565 bitmaps are kept as they are.
                            if (!bitmap.getConfig().equals(Bitmap.Config.ARGB_8888)
                                    && !bitmap.getConfig().equals(Bitmap.Config.RGB_565)) {
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            translationView.setPicture(bitmap);
                            ocrStarted.set(true);
                            LogUtils.debug(TAG, "onGlobalLayout: exeOcrRunnable()");
                            showOngoingDialog();
                            viewModel.startOcr(bitmap);
                        }
                    }
                });
        // Display-state changes from the view drive the bottom bar and the retry after an offline
        // failure.
        translationView.setViewDisplayListener(visible -> onDisplayStateChanged(visible));
        applyBottomInset(rootView);
    }

    /**
     * Dismissing the no-result dialog closes the activity unless the dismissal comes during a
     * uiMode swap, which set ignoreDialogDismiss; the first dismissal consumes the flag.
     */
    private void handleDialogDismiss(DialogInterface dialog) {
        if (ignoreDialogDismiss) {
            ignoreDialogDismiss = false;
        } else {
            finish();
        }
    }

    /**
     * Observer of errorDialogData; the message is only logged. It stops the scan animation and
     * shows the no-result dialog, whose button and dismissal both finish the activity, apart from
     * the one dismissal covered by ignoreDialogDismiss.
     */
    private void showErrorDialog(Integer dialogMessage) {
        LogUtils.debug(TAG, "exe mShowErrorDialog.observe: "
                + dialogMessage);
        dismissOngoingDialog();
        showNoResultDialog(finishClickListener, dialog -> handleDialogDismiss(dialog));
    }

    /**
     * Runs through ThreadUtils.postToWork. It applies the translations to ocrResult, renders them,
     * and reports back with MSG_FINISH, carrying the target language in obj and any error code in
     * arg1. Each branch ends by posting one MSG_FINISH.
     */
    private void handleTranslateResult(OcrTranslationViewModel.TranslateResultWrapper wrapper) {
        final TranslateResult translateResult;
        // ocrResult is refreshed from the view model, replacing whatever the activity held.
        ocrResult = viewModel.getOcrResult();
        if (wrapper.success) {
            if (wrapper.translateResult != null) {
                LogUtils.debug(TAG, "translateResult not null");
                translateResult = wrapper.translateResult;
                transTime = System.currentTimeMillis() - viewModel.getStartTime();
                // Only an online result with non-empty raw text is smoothed.
                // TranslationSmoother.smooth gets ocrResult and that text, and on success ocrType
                // becomes 1 and the reported target is taken from ocrResult.translateLanguage.
                if (wrapper.online && !TextUtils.isEmpty(
                        translateResult.getRawText())) {
                    AppUtils.logInfo(TAG, "onResult translateResult:"
                            + translateResult.getRawText());
                    if (ocrResult != null && TranslationSmoother.smooth(
                            ocrResult,
                            translateResult.getRawText())) {
                        ocrResult.ocrType = 1;
                        translateResult.setTo(ocrResult.translateLanguage);
                        LogUtils.debug(TAG, "smooth is ok!, translate to:"
                                + translateResult.getTo());
                    } else {
                        LogUtils.debug(TAG, "smooth is failed!");
                    }
                } else {
                    LogUtils.debug(TAG, "onResult translateResult:" + translateResult);
                }
                // Rendering is skipped under low memory or when the view model disables it. The
                // finish message is still sent, and handleTranslateFinished then treats a disabled
                // render as a failure.
                if (!AppUtils.isLowMemory()) {
                    if (viewModel.isRenderEnabled()) {
                        LogUtils.debug(TAG, "exe smooth render");
                        viewModel.setStartTime(System.currentTimeMillis());
                        // Rendered under renderLock and only if onDestroy has not begun, since
                        // onDestroy recycles bitmap under the same lock.
                        synchronized (renderLock) {
                            if (!destroyed) {
                                translationView.renderTranslatedImage(displayContext, ocrResult,
                                        bitmap, translateResult.getTo());
                            }
                        }
                        renderTime = System.currentTimeMillis() - viewModel.getStartTime();
                    }
                }
                handler.obtainMessage(MSG_FINISH, translateResult.getTo()).sendToTarget();
                LogUtils.debug(TAG, "online smooth translate! language=" + translateResult.getTo()
                        + " ocrTime=" + viewModel.getOcrCostTime()
                        + " transTime=" + transTime
                        + " new renderTime=" + renderTime);
            } else if (wrapper.translateResultList != null
                    && wrapper.translateResultList.size() > 0) {
                LogUtils.debug(TAG, "translateResultList not null");
                transTime = System.currentTimeMillis() - viewModel.getStartTime();
                // List results map by index onto ocrResult.regions: result i fills region i with
                // its first translation, and a null or empty result leaves that region untouched.
                // Any exception, such as more results than regions, is logged and stops the loop,
                // and regions filled so far are kept.
                final List<TranslateResult> results = wrapper.translateResultList;
                // The first result's target language stands for the whole list.
                final String to = results.get(0).getTo();
                try {
                    int size = results.size();
                    for (int i = 0; i < size; i++) {
                        final OcrResult.OcrRegion region = ocrResult.regions.get(i);
                        final TranslateResult tempResult = results.get(i);
                        if (tempResult != null && tempResult.getTranslationList() != null
                                && tempResult.getTranslationList().size() > 0) {
                            region.translatedContent = tempResult.getTranslationList().get(0);
                            LogUtils.debug(TAG, "onResultList, ocrRegion[" + i + "].mSrcContent = "
                                    + region.content + " mTranContent=" + region.translatedContent);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e.getMessage());
                }
                if (!AppUtils.isLowMemory()) {
                    if (viewModel.isRenderEnabled()) {
                        LogUtils.debug(TAG, "exe onList render");
                        viewModel.setStartTime(System.currentTimeMillis());
                        synchronized (renderLock) {
                            if (!destroyed) {
                                translationView.renderTranslatedImage(displayContext, ocrResult, bitmap, to);
                            }
                        }
                        renderTime = System.currentTimeMillis() - viewModel.getStartTime();
                    }
                }
                handler.obtainMessage(MSG_FINISH, to).sendToTarget();
                LogUtils.debug(TAG, "offline ocr list translate! language=" + to
                        + " ocrTime=" + viewModel.getOcrCostTime()
                        + " transTime=" + transTime
                        + " new renderTime=" + renderTime);
            } else {
                // A success with no result still finishes, with no language and arg1 left at 0.
                LogUtils.e(TAG, "onResult, translateResult == null");
                final Message msg = handler.obtainMessage(MSG_FINISH);
                handler.sendMessage(msg);
            }
        } else {
            // translator error
            LogUtils.debug(TAG, "onError message:" + wrapper.errorMessage
                    + ",errorCode" + wrapper.errorCode);
            final Message msg = handler.obtainMessage(MSG_FINISH);
            // arg1 carries the translator's error code on to handleTranslateFinished.
            msg.arg1 = wrapper.errorCode;
            handler.sendMessage(msg);
        }
    }

    /**
     * Observer of resultData. A dead activity still gets a MSG_FINISH with no language, so the
     * result flow ends; otherwise the work moves off the observer callback.
     */
    private void handleResultWrapper(OcrTranslationViewModel.TranslateResultWrapper wrapper) {
        LogUtils.debug(TAG, "exe mTranslationResultWrapperData.observe()");
        if (!isActivityAlive()) {
            final Message msg = handler.obtainMessage(MSG_FINISH);
            handler.sendMessage(msg);
        } else {
            ThreadUtils.postToWork(() -> handleTranslateResult(wrapper));
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * After an offline failure, a restored network triggers a full OCR restart, while no network
     * only repeats the hint toast. Without that failure, the bottom bar follows the view's display
     * state.
     */
    private void onDisplayStateChanged(boolean show) {
        if (ConnectivityUtils.isNetworkConnected(this) && offlineUnavailable.get()) {
            restartOcr(false);
        } else if (offlineUnavailable.get()) {
            ToastUtils.showToast(this, CommonUtils.isNoNetwork() ? R.string.no_network
                    : R.string.guide_to_download_offline_package);
        } else {
            // Buttons are enabled only when the view reports itself shown and already holds a
            // bitmap.
            final boolean enabled = show && translationView.hasBitmap();
            setBottomBarState(true, enabled);
        }
    }

    private void onFinishClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Dismiss listener for the dialog reshown on a uiMode change; it follows the same rule as
     * handleDialogDismiss.
     */
    private void handleDialogDismissOnConfigChange(DialogInterface dialog) {
        if (ignoreDialogDismiss) {
            ignoreDialogDismiss = false;
        } else {
            finish();
        }
    }

    /**
     * Runs on the AsyncTask executor. A null return from FileUriUtils.saveBitmap, or a finishing
     * or destroyed activity, ends it without a toast; otherwise an app icon looked up by package
     * name goes into a toast posted 400 ms later.
     */
    private void saveBitmapToAlbum(Bitmap bitmap) {
        if (FileUriUtils.saveBitmap(ApplicationHolder.getApplication(), bitmap) == null || isFinishing()
                || isDestroyed()) {
            return;
        }
        final Drawable drawable = AppUtils.getAppIcon(getBaseContext(),
                "com.coloros.gallery3d");
        ThreadUtils.postDelayed(() -> showSaveToAlbumToast(drawable), RENDER_DELAY_MS);
    }

    private void showSaveToAlbumToast(Drawable iconDrawable) {
        ToastUtils.show(getBaseContext(), iconDrawable, R.string.save_pic_to_aubum);
    }

    /**
     * Called after resume. While there is no usable result the scan animation restarts, because
     * onPause stopped it; a result that arrived while paused is shown now, once.
     */
    private void renderPendingResult() {
        if (ocrResult == null || !translateSuccess) {
            translationView.setScanAnalyze(true);
        }
        if (renderPending) {
            renderPending = false;
            showTranslateResult();
        }
    }

    /**
     * Detaches all three streams and nulls them, so a second call does nothing.
     */
    private void removeObservers() {
        if (messageTypeData != null) {
            messageTypeData.removeObservers(this);
            messageTypeData = null;
        }
        if (errorDialogData != null) {
            errorDialogData.removeObservers(this);
            errorDialogData = null;
        }
        if (resultData != null) {
            resultData.removeObservers(this);
            resultData = null;
        }
    }

    /**
     * Main outcome handler for MSG_FINISH. Success here means only that the view model allows
     * rendering; the error code matters only when rendering is off or the view holds no bitmap,
     * and then showTranslateError closes the screen. Example: rendering on, bitmap shown, activity
     * paused, so renderPending is set and onResume shows the result.
     */
    private void handleTranslateFinished(int errorCode, String to) {
        translatedTo = to;
        translate_title_layout.setVisibility(View.VISIBLE);
        dismissOngoingDialog();
        translateSuccess = viewModel.isRenderEnabled();
        // Reaching this point clears any earlier offline failure flag.
        offlineUnavailable.set(false);
        setBottomBarState(true, translateSuccess);
        if (languagePicker != null) {
            languagePicker.setPopupEnable(true);
        }
        if (translateSuccess && translationView.hasBitmap()) {
            if (paused) {
                renderPending = true;
            } else {
                showTranslateResult();
            }
        } else {
            showTranslateError(errorCode);
        }
    }

    /**
     * Draws the result through resetLanguageVisibility, re-arms the save and copy flags, and sets
     * the inherited restoreShortDialog flag.
     */
    private void showTranslateResult() {
        translationView.resetLanguageVisibility(ocrResult, bitmap, cameraOrientation);
        resultVisible = true;
        copyEnabled = true;
        this.restoreShortDialog = true;
        final HashMap<String, String> values = new HashMap<>();
        values.put("type", "1");
        StatisticsUtils.onEvent(this, "show_trans_result", values);
    }

    private void clearTranslatedTo() {
        // clear this.translatedTo
        translatedTo = null;
    }

    /**
     * Start time for transTime, which handleTranslateResult measures against when the result
     * arrives.
     */
    private void recordStartTime() {
        viewModel.setStartTime(System.currentTimeMillis());
    }

    /**
     * With enable false, the picker, bar and divider become INVISIBLE, so layout keeps their
     * space. With enable true they are shown, and both buttons are enabled or disabled together
     * with matching icons and text color. Nothing happens until initViews has found all three
     * views.
     */
    private void setBottomBarState(boolean enable, boolean translateEnable) {
        if (navigationView == null || languagePicker == null || navigationViewLine == null) {
            return;
        }
        if (enable) {
            languagePicker.setVisibility(View.VISIBLE);
            navigationView.setVisibility(View.VISIBLE);
            navigationViewLine.setVisibility(View.VISIBLE);
            final MenuItem baseItem = navigationView.getMenu().findItem(R.id.button_left);
            if (!translateEnable) {
                if (baseItem != null) {
                    baseItem.setEnabled(false);
                    baseItem.setIcon(R.drawable.ic_save_img_disable);
                }
                final MenuItem item = navigationView.getMenu().findItem(R.id.button_right);
                if (item != null) {
                    item.setEnabled(false);
                    updateMenuItemIcon(item, false);
                }
                navigationView.setItemTextColor(ColorStateList.valueOf(
                        getColor(R.color.white_alpha15)));
            } else {
                if (baseItem != null) {
                    baseItem.setEnabled(true);
                    baseItem.setIcon(R.drawable.ic_save_img);
                }
                final MenuItem item = navigationView.getMenu().findItem(R.id.button_right);
                if (item != null) {
                    item.setEnabled(true);
                    updateMenuItemIcon(item, true);
                }
                navigationView.setItemTextColor(ColorStateList.valueOf(getColor(
                        R.color.coui_color_primary_neutral_dark)));
            }
        } else {
            languagePicker.setVisibility(View.INVISIBLE);
            navigationView.setVisibility(View.INVISIBLE);
            navigationViewLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All three observers are bound to this activity's lifecycle; removeObservers detaches them in
     * onDestroy.
     */
    private void addObservers() {
        LogUtils.debug(TAG, "addObserver()");
        messageTypeData = viewModel.getMessageTypeData();
        messageTypeData.observe(this, messageTypeData -> handleMessageType(messageTypeData));
        errorDialogData = viewModel.getErrorDialogData();
        errorDialogData.observe(this, dialogMessage -> showErrorDialog(dialogMessage));
        resultData = viewModel.getResultData();
        resultData.observe(this, translateResult -> handleResultWrapper(translateResult));
    }

    /**
     * Every path ends with finish. No connection, or error code 102, is reported as a network or
     * offline-package problem and sets offlineUnavailable; other codes get the generic failure
     * toast, which is skipped when the activity is already going away.
     */
    private void showTranslateError(int errorCode) {
        if (!ConnectivityUtils.isNetworkConnected(this) || errorCode == 102) {
            String msg = getString(CommonUtils.isNoNetwork() ? R.string.no_network
                    : R.string.guide_to_download_offline_package);
            ToastUtils.showToast(this, msg);
            offlineUnavailable.set(true);
        } else {
            LogUtils.debug(TAG, "translate error, code: " + errorCode);
            if (!isActivityAlive()) {
                //if activity is not alive, just close it.
                finish();
                return;
            }
            ToastUtils.showToast(this, R.string.translation_service_failed_13);
        }
        finish();
    }

    /**
     * The rerun of the translation is handed to viewModel.reset().
     */
    private void restartTranslation() {
        viewModel.reset();
    }

    /**
     * A file path wins, and the file is decoded sampled to the view size. Otherwise the bitmap
     * taken from the view model in parseIntent is scaled; with neither, the null return makes
     * initViews finish.
     */
    private Bitmap loadBitmap(int width, int height) {
        if (!TextUtils.isEmpty(scanImagePath)) {
            return BitmapUtils.decodeSampledBitmap(this, scanImagePath, width, height);
        } else if (bitmap != null) {
            return BitmapUtils.scaleBitmap(bitmap, width, height);
        }
        return null;
    }

    /**
     * An empty path means the image comes from the view model instead; the orientation defaults to
     * 0.
     */
    private void parseIntent() {
        final Intent intent = getIntent();
        scanImagePath = intent.getStringExtra("extra_scan_image_path");
        from = intent.getStringExtra("extra_bitmap_from");
        cameraOrientation = intent.getIntExtra("extra_camera_orientation",
                0);
        if (TextUtils.isEmpty(scanImagePath)) {
            bitmap = viewModel.getScanBitmap();
        }
        LogUtils.debug(TAG, "handleIntent  mFrom=" + from + "  mOrientation=" + cameraOrientation);
    }

    /**
     * Starts the committed and pending selections equal, limits the pickers to the range from
     * LanguageConfig, and registers this activity as listener last, after the initial languages
     * are set.
     */
    private void initLanguagePicker() {
        translate_title_layout = findViewById(R.id.translate_title_layout);
        languagePicker = findViewById(R.id.translate_language_picker);
        languageFrom = viewModel.getLanguageFrom();
        languageTo = viewModel.getLanguageTo();
        selectedFrom = languageFrom;
        selectedTo = languageTo;
        final LanguageConfig config = viewModel.getLanguageConfig();
        languagePicker.setPickerRange(config.minValue, config.maxValue);
        languagePicker.refreshPickers();
        languagePicker.setLanguages(languageFrom, languageTo, true);

        View backView = findViewById(R.id.back_icon);
        if (backView != null) {
            backView.setOnClickListener(view -> onBackClick(view));
        }
        languagePicker.setLanguageChangeListener(this);
    }

    /**
     * The right button's icon and title depend on the source: copy for "3" and "4", compare
     * otherwise; enabled picks the normal or the disabled icon.
     */
    private void updateMenuItemIcon(MenuItem item, boolean enabled) {
        if ("3".equals(from) || "4".equals(from)) {
            item.setIcon(enabled ? R.drawable.ic_right_copy
                    : R.drawable.ic_right_copy_disable);
            item.setTitle(R.string.menu_translate_copy);
        } else {
            item.setIcon(enabled ? R.drawable.ic_trans_img_trans_text_drawable
                    : R.drawable.ic_trans_img_trans_text_drawable_disable);
            item.setTitle(R.string.compare_translate_result);
        }
    }

    /**
     * destroyed covers the span between the start of onDestroy and super.onDestroy, when
     * isDestroyed() still returns false.
     */
    private boolean isActivityAlive() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    /**
     * Observer of messageTypeData. The Integer is unboxed by the switch; values other than 1, 3,
     * 4, 5 and 6 are ignored. Type 3 waits MSG_TRANSLATE_DELAY ms and is not deduplicated here,
     * unlike in restartOcr.
     */
    private void handleMessageType(Integer messageTypeData) {
        LogUtils.debug(TAG, "exe mMessageTypeData.observe: "
                + messageTypeData);
        switch (messageTypeData) {
            case 1:
                handler.sendEmptyMessage(MSG_RUNNING);
                break;
            case 4:
                handler.sendEmptyMessage(MSG_OCR_SERVICE_ERROR);
                break;
            case 3:
                handler.sendEmptyMessageDelayed(MSG_TRANSLATE, MSG_TRANSLATE_DELAY);
                break;
            case 5:
                handler.sendEmptyMessage(MSG_TRANSLATE_SERVICE_ERROR);
                break;
            case 6:
                handler.sendEmptyMessage(MSG_UNKNOWN_ERROR);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity through WeakHandler and turns each MSG_* code into a call on it.
     */
    private static class MessageHandler extends WeakHandler<OcrTranslationActivity> {

        MessageHandler(OcrTranslationActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, @NonNull OcrTranslationActivity activity) {
            switch (msg.what) {
                case MSG_RUNNING:
                    LogUtils.debug(TAG, "handleMessage MSG_RUNNING");
                    activity.showOngoingDialog();
                    break;
                case MSG_TRANSLATE:
                    LogUtils.debug(TAG, "handleMessage MSG_TRANSLATE");
                    // Order: scan animation, start time, cleared target language, then
                    // viewModel.reset().
                    activity.showOngoingDialog();
                    activity.recordStartTime();
                    activity.clearTranslatedTo();
                    activity.restartTranslation();
                    break;
                case MSG_FINISH:
                    LogUtils.debug(TAG, "handleMessage MSG_FINISH");
                    // A back press since the result was posted drops this result once and clears
                    // the flag.
                    if (activity.isPressedBack()) {
                        LogUtils.debug(TAG, "handleMessage MSG_FINISH ignore by press back");
                        activity.setPressedBack(false);
                        break;
                    }
                    // obj is null on the failure paths, so language may be null.
                    String language = msg.obj instanceof String ? (String) msg.obj : null;
                    activity.handleTranslateFinished(msg.arg1, language);
                    break;
                // OCR failure: toast and close.
                case MSG_OCR_SERVICE_ERROR:
                    LogUtils.debug(TAG, "handleMessage MSG_OCR_SERVICE_ERROR");
                    activity.dismissOngoingDialog();
                    ToastUtils.showToast(activity, R.string.ocr_service_failed);
                    activity.finish();
                    break;
                // Translation failure takes the error path with code 0, which also closes the
                // screen.
                case MSG_TRANSLATE_SERVICE_ERROR:
                    LogUtils.debug(TAG, "handleMessage MSG_TRANSLATE_SERVICE_ERROR");
                    activity.dismissOngoingDialog();
                    activity.showTranslateError(0);
                    break;
                // Unknown errors close the screen without a toast.
                case MSG_UNKNOWN_ERROR:
                    LogUtils.debug(TAG, "handleMessage MSG_UNKNOWN_ERROR");
                    activity.dismissOngoingDialog();
                    activity.finish();
                    break;
                default:
                    // do nothing
            }
        }
    }
}
