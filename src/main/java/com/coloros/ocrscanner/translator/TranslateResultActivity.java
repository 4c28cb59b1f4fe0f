/*
 * Shows an OCR result beside its translation in a list, with bottom-navigation actions to
 * re-shoot, copy, edit or save. On a fresh start the OcrResult comes from the
 * "extra_ocr_translate" extra. After recreation, it and any edited text pair come from the
 * saved-state bundle. Editing opens a TranslateEditAlert that calls back into translateText. That
 * method stores the edited source and hands it to the ScanEngine translator. Results come back
 * through ResultTranslateListener, are posted to the main thread, stored in mTranslatedText and
 * pushed into the adapter.
 */
package com.coloros.ocrscanner.translator;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.ToolbarActivity;
import com.oplus.scanner.ui.main.CameraActivity;
import com.coloros.ocrscanner.utils.AppUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.oplus.scanner.common.utils.ThreadUtils;
import com.oplus.scanner.common.utils.ToastUtils;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.translate.engine.ITranslateListener;
import com.coloros.translate.engine.info.TranslateResult;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.coloros.ocrservice.OcrResult;

import scanengine.ScanEngine;

import java.util.HashMap;
import java.util.List;

/**
 * TranslateCallback is implemented because this activity passes itself to TranslateEditAlert.show,
 * which then calls translateText or onCancel.
 */
public class TranslateResultActivity extends ToolbarActivity
        implements COUINavigationView.f_2, TranslateCallback {

    private static final String TAG = "TranslateResultActivity";
    /**
     * Keys for the three fields written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_OCR_RESULT = "key_ocr_result";
    private static final String KEY_MODIFY_OCR_TEXT = "key_modify_ocr_text";
    private static final String KEY_MODIFY_RESULT_TEXT = "key_modify_result_text";

    private View mContentView;
    private COUINavigationView mNavigationView;
    private TranslateResultAdapter mAdapter;
    private ResultTranslateListener mTranslateListener;
    private TranslateEditAlert mTranslateEditor;
    private OcrResult mOcrResult;
    /**
     * Source text last sent for translation; it is set only when the text is not blank.
     */
    private String mModifiedOcrText;
    /**
     * Last translation received; it is written only on the main thread, in updateResult.
     */
    private String mTranslatedText;

    @Override
    protected void onShortcutBack() {
        finish();
    }

    private void setupViews(boolean fromIntent) {
        mNavigationView = findViewById(R.id.navigation_view);
        if (CommonUtils.shouldHideSave()) {
            MenuItem menuItem = mNavigationView.getMenu().findItem(R.id.menu_translate_save);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }
        mContentView = findViewById(R.id.content);
        mNavigationView.setOnNavigationItemSelectedListener(this);
        Intent intent = getIntent();
        // Reads the intent extra only when no saved state held the OcrResult key; otherwise
        // mOcrResult was already restored in onCreate.
        if (fromIntent) {
            mOcrResult = intent.getParcelableExtra("extra_ocr_translate");
        }
        if (null != mOcrResult) {
            // restoreShortDialog is inherited from the base class and is set only when an OCR
            // result exists.
            restoreShortDialog = true;
        }
        ListView listView = findViewById(R.id.content_view);
        mAdapter = new TranslateResultAdapter(this);
        // An edited pair takes precedence only when both strings are non-empty. For example, after
        // a retranslation and a rotation both come back from the bundle, and the adapter shows
        // them instead of the original OcrResult.
        if (!TextUtils.isEmpty(mModifiedOcrText) && !TextUtils.isEmpty(mTranslatedText)) {
            mAdapter.setTexts(mModifiedOcrText, mTranslatedText);
        } else {
            mAdapter.setOcrResult(mOcrResult);
        }
        listView.setAdapter(mAdapter);
        mTranslateListener = new ResultTranslateListener();
        // Window padding is applied only on API 30 (Android R) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            applyWindowPadding(mContentView, true, true);
        }
    }

    /**
     * Flags "1" to "4" stand for remake, copy, edit and save, as passed in
     * onNavigationItemSelected.
     */
    private void reportClick(String flag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", flag);
        StatisticsUtils.onEvent(this, "check_result_click", map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    protected int getExtraTopOffset() {
        // The base value is computed but discarded; the offset is always the M6 dimension in
        // pixels.
        super.getExtraTopOffset();
        Resources res = getResources();
        return res.getDimensionPixelSize(R.dimen.M6);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_result);
        boolean fromIntent = true;
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes KEY_OCR_RESULT, even as null. So any recreated
            // instance restores from the bundle and skips the intent.
            fromIntent = !savedInstanceState.containsKey(KEY_OCR_RESULT);
            mOcrResult = savedInstanceState.getParcelable(KEY_OCR_RESULT);
            mModifiedOcrText = savedInstanceState.getString(KEY_MODIFY_OCR_TEXT);
            mTranslatedText = savedInstanceState.getString(KEY_MODIFY_RESULT_TEXT);
        }
        setupViews(fromIntent);
    }

    @Override
    public void onDestroy() {
        if (null != mTranslateEditor) {
            // Closes an edit alert opened from this screen so it does not outlive the activity.
            mTranslateEditor.close(true);
        }
        // Results still in flight are dropped by the isFinishing/isDestroyed check in
        // updateResult.
        mTranslateListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_translate_remake) {
            reportClick("1");
            Intent intent = new Intent(this, CameraActivity.class);
            // SINGLE_TOP with CLEAR_TOP brings an existing CameraActivity to the front and removes
            // the activities above it, including this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (itemId == R.id.menu_translate_copy) {
            reportClick("2");
            ClipboardManager clipboard =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                if (null != clipboard) {
                    // Copies the adapter's current translation as plain text with no label.
                    ClipData clipData = ClipData.newPlainText(null, mAdapter.getTranslatedText());
                    clipboard.setPrimaryClip(clipData);
                }
                // The toast shows whenever no exception is thrown, even if the clipboard service
                // was null.
                ToastUtils.show(this, R.string.toast_translate_copy);
            } catch (Exception e) {
                LogUtils.debug(TAG, "translate copy error=" + e.toString());
            }
        } else if (itemId == R.id.menu_translate_edit) {
            reportClick("3");
            // A new alert is built on each tap, replacing the reference that onDestroy closes.
            mTranslateEditor = new TranslateEditAlert();
            mTranslateEditor.show(this, mAdapter.getOcrResult(), this);
        } else if (itemId == R.id.menu_translate_save) {
            reportClick("4");
            AppUtils.saveText(this, mAdapter.getTranslatedText());
        }
        // The base call only finishes for the home id, so for these items it just returns true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable(KEY_OCR_RESULT, mOcrResult);
        outState.putString(KEY_MODIFY_OCR_TEXT, mModifiedOcrText);
        outState.putString(KEY_MODIFY_RESULT_TEXT, mTranslatedText);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void translateText(@NonNull String text) {
        // The trimmed copy is used only to test for blank input; the untrimmed text is stored and
        // translated. A value such as "   " finishes the activity instead.
        String result = text.trim();
        if (!TextUtils.isEmpty(result)) {
            mModifiedOcrText = text;
            // Translation is asynchronous; the outcome arrives on mTranslateListener.
            ScanEngine.getInstance().getTranslator().translate(text, mTranslateListener);
        } else {
            finish();
        }
    }


    /**
     * Binder stub callbacks may run off the main thread, so UI updates are posted through
     * ThreadUtils.runOnMainThread.
     */
    private class ResultTranslateListener extends ITranslateListener.Stub {

        private void updateResult(String result) {
            // Guards against touching the adapter after the activity has started closing.
            if (isFinishing() || isDestroyed()) {
                LogUtils.debug(TAG, "updateTranslateResult ignore by ui finish");
                return;
            }
            mTranslatedText = result;
            // Pairs the new translation with the source text held in mModifiedOcrText when the
            // update runs.
            mAdapter.updateTranslation(mModifiedOcrText, result);
            mAdapter.notifyDataSetChanged();
        }

        private void handleResult(@Nullable TranslateResult data) {
            // Only the first translation is used. A null or empty result makes no change, so the
            // previous translation stays on screen.
            if (null != data && data.getTranslationList().size() > 0) {
                String result = data.getTranslationList().get(0);
                LogUtils.debug(TAG, "updateTranslateResult::result is: " + result);
                ThreadUtils.runOnMainThread(() -> this.updateResult(result));
            }
        }

        @Override
        public void onError(String source, int code) {
            LogUtils.debug(TAG, "TranslateListener onError:" + source);
            // Errors go through handleResult(null), which leaves the display untouched.
            handleResult(null);
        }

        @Override
        public void onResult(TranslateResult data) {
            LogUtils.debug(TAG, "TranslateListener onResult:" + data);
            handleResult(data);
        }

        @Override
        public void onResultList(List<TranslateResult> data) {
            LogUtils.debug(TAG, "TranslateListener list");
            // Only the first result in the list is applied.
            if (null != data && !data.isEmpty()) {
                LogUtils.debug(TAG, "onResultList TranslateResult:" + data.get(0));
                handleResult(data.get(0));
            }
        }

        @Override
        public void onTranslateStart() {

        }
    }
}
