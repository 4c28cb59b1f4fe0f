/*
 * Shows OCR text passed in the launching intent in an EditText, joined into one spanned string
 * with image dividers, and lets the user copy, share, save to a notes app, hand edited segments
 * back by local broadcast, or switch into an edit mode. Bottom navigation taps arrive in
 * onNavigationItemSelected. Entering edit mode snapshots originalText, hides the navigation and
 * swaps in the edit toolbar menu; menu_save or back leave it, and back also restores the snapshot.
 * Text changes set textChanged and refresh which items are enabled, and pushEditedText splits the
 * text on SEPARATOR to recover the segments. Edit-mode state survives recreation through the
 * instance-state bundle, with the length filter lifted while text is put back.
 */
package com.coloros.ocrscanner.document;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.SystemBarHelper;
import com.coloros.ocrscanner.base.ToolbarActivity;
import com.coloros.ocrscanner.utils.AppUtils;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.FeatureUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.oplus.scanner.common.utils.ToastUtils;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;

import java.util.ArrayList;
import java.util.List;

public class ScanOcrResultActivity extends ToolbarActivity
        implements COUINavigationView.f_2 {
    private static final int EDIT_TITLE_DELAY_MILLIS = 200;
    private static final int NAV_SHOW_DELAY_MILLIS = 300;
    /**
     * Copy taps within this many milliseconds of the last accepted copy are ignored in
     * onNavigationItemSelected.
     */
    private static final int COPY_INTERVAL_MILLIS = 2500;
    /**
     * Positions of the bottom navigation items, read by index in initViews, so the menu resource
     * must list copy, edit, pick up, save and share in this order.
     */
    private static final int OPTION_0 = 0;
    private static final int OPTION_1 = 1;
    private static final int OPTION_2 = 2;
    private static final int OPTION_3 = 3;
    private static final int OPTION_4 = 4;
    /**
     * Cap enforced by CharLimitFilter on typed or pasted input; text set through withoutFilters,
     * and the initial intent text, can exceed it.
     */
    private static final int MAX_TEXT_LENGTH = 20000;
    private static final String EDIT_TEXT_EDIT_KEY = "edit_text_edit";
    private static final String ORIGINAL_TEXT_KEY = "edit_text_ori";
    private static final String EDIT_MODE_KEY = "edit_mode";
    private static final String TAG = "ScanOcrResultActivity";
    /**
     * Appended after every segment but the last: its leading space carries the divider ImageSpan
     * in buildSpannedText, and pushEditedText splits on the whole string.
     */
    private static final String SEPARATOR = " \n\n";
    private COUINavigationView navigationView;
    private EditText editText;
    private ScrollView contentScrollView;
    private boolean scanMultiple;
    private boolean edited;
    private Menu menu;

    private MenuItem editItem;
    private MenuItem shareItem, copyItem, pickUpItem, saveItem;

    /**
     * Becomes true on the first change after the watcher is attached in initViews, so the initial
     * setText does not count; while false, pushEditedText sends nothing.
     */
    private boolean textChanged = false;

    /* 文档模式 */
    private boolean documentOnly;

    /**
     * Text captured when edit mode starts; back in edit mode puts it back, and it is saved under
     * ORIGINAL_TEXT_KEY.
     */
    private CharSequence originalText;
    /**
     * Bottom padding reserved under the text while the navigation view is shown.
     */
    private int navHeight;
    /**
     * Lets postNavLayoutOnce post its layout request only once, since nothing sets it back to
     * true.
     */
    private boolean needsLayout = true;
    private long lastCopyTime;

    /**
     * Skips null or empty segments, ends each segment with a newline, and after each segment but
     * the last appends SEPARATOR with the divider drawable over its space. Example: ["ab","cd"]
     * gives "ab\n \n\ncd\n" with the image at index 3. The test uses the index, so if the last
     * entry is empty the segment before it still ends with a divider. A null or empty list gives
     * an empty builder.
     */
    private SpannableStringBuilder buildSpannedText(ArrayList<String> contents) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (contents != null && contents.size() > 0) {
            int size = contents.size();
            for (int i = 0; i < size; i++) {
                String text = contents.get(i);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }

                if (!text.endsWith("\n")) {
                    text += "\n";
                }

                SpannableString spannableString;
                // 分割线
                if (i < size - 1) {
                    spannableString = new SpannableString(text + SEPARATOR);
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_line_ocr);
                    // An ImageSpan draws its drawable within its bounds, so they are set to the
                    // intrinsic size first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), text.length(),
                            text.length() + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString = new SpannableString(text);
                }
                builder.append(spannableString);
            }
        }
        return builder;

    }

    /**
     * Text is set before the watcher and CharLimitFilter are attached, so the intent content
     * neither marks the text as changed nor is cut to MAX_TEXT_LENGTH. The five navigation items
     * are then cached by position and their visibility decided.
     */
    private void initViews() {
        navHeight = (int) getResources().getDimension(R.dimen.color_bottom_tool_navigation_height);

        contentScrollView = findViewById(R.id.content_view);
        editText = findViewById(R.id.edit_text);

        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> contents = intent.getStringArrayListExtra
                    ("extra_ocr_content");
            documentOnly = intent.getBooleanExtra("extra_ocr_document_only", false);
            editText.setText(buildSpannedText(contents));
            // Places the cursor after the last character.
            editText.setSelection(editText.getText().length());
            if (contents != null && contents.size() > 0) {
                // Set whenever at least one segment arrived, even if every segment is empty.
                restoreShortDialog = true;
            }
            // Defaults to true when the extra is absent, so copy is shown unless the caller says
            // otherwise.
            scanMultiple = intent.getBooleanExtra("scan_multiple", true);
        }

        editText.addTextChangedListener(new TextChangeWatcher());

        editText.setFilters(new InputFilter[]{new CharLimitFilter(this, MAX_TEXT_LENGTH)});
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setOnNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();
        MenuItem item = menu.getItem(OPTION_0);
        copyItem = item;
        // In document-only mode copy, edit, pick up and share keep the visibility from the menu
        // resource; otherwise edit, pick up and share are shown and copy follows scanMultiple.
        if (!documentOnly) {
            item.setVisible(scanMultiple);
        }
        item = menu.getItem(OPTION_1);
        editItem = item;
        if (!documentOnly) {
            item.setVisible(true);
        }

        item = menu.getItem(OPTION_2);
        pickUpItem = item;
        if (!documentOnly) {
            item.setVisible(true);
        }

        item = menu.getItem(OPTION_3);
        saveItem = item;
        // Save ignores documentOnly: hidden when the note feature is off, shown when a notes app
        // is available, otherwise left as the menu resource defines it.
        if (FeatureUtils.isNoteDisabled()) {
            item.setVisible(false);
        } else if (AppUtils.isNoteAvailable(this)) {
            item.setVisible(true);
        }

        item = menu.getItem(OPTION_4);
        shareItem = item;
        if (!documentOnly) {
            item.setVisible(true);
        }

        // Needs every item cached above, since updateMenuState uses them without null checks.
        updateMenuState();

    }

    private void setEditTitle() {
        toolbar.setTitle(R.string.edit);
    }

    // Runs the action with the edit text's length filter off, so restored text is not cut.
    private void withoutFilters(Runnable action) {
        InputFilter[] filters = editText.getFilters();
        editText.setFilters(new InputFilter[0]);
        action.run();
        // Puts back the same array, so the original CharLimitFilter instance stays in place.
        editText.setFilters(filters);
    }

    private void requestNavLayout() {
        navigationView.requestLayout();
    }

    /**
     * Posted by finishEditing on Android Q and earlier, after a fixed delay that lets the IME
     * close.
     */
    private void showNavigation() {
        navigationView.setVisibility(View.VISIBLE);
        postNavLayoutOnce();
        applyBottomInset();
    }

    /**
     * Posts requestLayout to run later on the view's message queue, and only on the first call.
     */
    private void postNavLayoutOnce() {
        if (needsLayout) {
            navigationView.post(this::requestNavLayout);
            needsLayout = false;
        }
    }

    /**
     * Empty content returns silently and a missing notes app gives a toast. In document-only mode
     * the text goes back to the caller with result code 2 and the activity finishes; otherwise the
     * note action is started, pinned to the package from AppUtils.getNotePackage when that is
     * non-empty, and a start failure is only logged.
     */
    private void saveToNote(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (!AppUtils.isNoteAvailable(this)) {
            ToastUtils.show(this, R.string.no_note);
            return;
        }
        if (documentOnly) {
            Intent i = new Intent("coloros.intent.action.ACTION_OCR_NOTE_RESULT");
            i.putExtra("extra_ocr_result", content);
            setResult(2, i);
            finish();
            LogUtils.debug(TAG, "ScanOcrResultActivity finish!");
        } else {
            Intent saveOcrIntent = new Intent("action.nearme.note.textnote");
            String app = AppUtils.getNotePackage(this);
            if (!TextUtils.isEmpty(app)) {
                saveOcrIntent.setPackage(app);
            }
            saveOcrIntent.putExtra("extra_ocr_result", content);
            try {
                startActivity(saveOcrIntent);
            } catch (Exception e) {
                LogUtils.error(TAG, "saveNote no activity found to start! "
                        + e.getMessage());
            }
        }
    }

    /**
     * Sends the current text, split back into segments, to local receivers, but only after some
     * change. Example: "ab\n \n\ncd\n" splits into "ab\n" and "cd\n"; the newline added by
     * buildSpannedText stays. If the user deleted part of a separator, the two segments arrive
     * merged, and String.split drops trailing empty strings.
     */
    private void pushEditedText() {
        if (!textChanged) {
            return;
        }

        try {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(editText.getText());
            stringBuilder.clearSpans();
            String text = stringBuilder.toString();
            String[] contents = text.split(SEPARATOR);
            ArrayList<String> arrayList = new ArrayList<>(contents.length);
            for (int i = 0; i < contents.length; i++) {
                arrayList.add(contents[i]);
            }
            Intent intent = new Intent("coloros.intent.action.OCR_RESULT_CHANGE");
            intent.putStringArrayListExtra("extra_ocr_content", arrayList);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.debug(TAG, "save text when edit error!");
        }
    }

    /**
     * Leaves edit mode: edits are disabled, the toolbar menu is cleared and the navigation
     * reappears, right away if the IME is hidden or once it has gone otherwise.
     */
    private void finishEditing() {
        applySelectionMode(false);
        editText.setEnabled(false);
        menu.clear();

        WindowInsetsCompat rootWindowInsets = ViewCompat.getRootWindowInsets(contentScrollView);
        boolean imeVisible = rootWindowInsets != null
                && rootWindowInsets.isVisible(WindowInsetsCompat.Type.ime());
        if (imeVisible) {
            // Show the navigation view only after the IME has gone
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                // On Q and earlier the code waits a fixed NAV_SHOW_DELAY_MILLIS instead of
                // watching the IME animation.
                navigationView.postDelayed(this::showNavigation, NAV_SHOW_DELAY_MILLIS);
            } else {
                // The callback is never removed from the edit text, so every later IME animation
                // end also reaches onEnd; the selectionMode check stops it from showing the
                // navigation while editing.
                ViewCompat.setWindowInsetsAnimationCallback(editText, new WindowInsetsAnimationCompat.Callback(
                        WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                    @Override
                    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
                        super.onEnd(animation);
                        if (!selectionMode
                                && animation.getTypeMask()
                                == WindowInsetsCompat.Type.ime()) {
                            navigationView.setVisibility(View.VISIBLE);
                            postNavLayoutOnce();
                            applyBottomInset();
                        }
                    }

                    @Override
                    @NonNull
                    public WindowInsetsCompat onProgress(
                            @NonNull WindowInsetsCompat insets,
                            @NonNull List<WindowInsetsAnimationCompat> runningAnimations
                    ) {
                        // Insets pass through unchanged; only the end of the animation matters
                        // here.
                        return insets;
                    }
                });

            }
        } else {
            navigationView.setVisibility(View.VISIBLE);
            postNavLayoutOnce();
            applyBottomInset();
        }
        toolbar.setTitle(R.string.menu_doc_scan_ocr);
    }

    /**
     * In selection mode the bottom padding is dropped and, on Q and later, the navigation bar
     * turns transparent; otherwise navHeight is reserved so text is not hidden under the
     * navigation view, and the bar is white.
     */
    private void applyBottomInset() {
        if (contentScrollView != null) {
            contentScrollView.setPaddingRelative(contentScrollView.getPaddingStart(), contentScrollView.getPaddingTop(),
                    contentScrollView.getPaddingEnd(),
                    (selectionMode) ? 0 : navHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (selectionMode) {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(),
                            R.color.coui_transparence));
                } else {
                    getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(),
                            R.color.coui_color_white));
                }
            }
        }
    }

    /**
     * Empty text disables edit, save and share. With text, save is enabled while edit and share
     * stay disabled in document-only mode. Copy and pick up are never changed here.
     */
    private void updateMenuState() {
        if (TextUtils.isEmpty(editText.getText())) {
            editItem.setEnabled(false);
            saveItem.setEnabled(false);
            shareItem.setEnabled(false);
        } else {
            editItem.setEnabled(!documentOnly);
            saveItem.setEnabled(true);
            shareItem.setEnabled(!documentOnly);
        }
    }

    @Override
    protected void onShortcutBack() {
        // Sets result code 7, the same code as a plain back press, before launching the document
        // scanner.
        setResult(7, null);
        shortcutManager.launch("coloros.intent.action.DOCUMENT_SCANNER");
    }

    @Override
    public void onBackPressed() {
        // Back in edit mode reverts to the snapshot. The filter is lifted because the snapshot can
        // be longer than MAX_TEXT_LENGTH when the intent text was. The revert itself counts as a
        // change, so textChanged becomes true.
        if (selectionMode) {
            finishEditing();
            if (null != originalText) {
                withoutFilters(() -> editText.setText(originalText));
            }
        } else {
            setResult(7, null);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_text_edit);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SystemBarHelper.setup(this);
        }
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so edit mode and finishEditing can clear it and inflate into it. When selectionMode
        // is already set at this point, the edit menu replaces the default one.
        this.menu = menu;
        if (selectionMode) {
            applySelectionMode(selectionMode);
            applyBottomInset();
            this.menu.clear();
            getMenuInflater().inflate(R.menu.menu_doc_recongnize_result_edit, this.menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean shouldApplyContentTopPadding() {
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Read once per tap; the save dialog's listener uses this value, so text typed while the
        // dialog is open is not saved.
        String result = editText.getText().toString();
        int id = item.getItemId();
        switch (id) {
            case R.id.navigation_copy:
                // Example: a copy accepted at t ignores taps until t+2500 and accepts one at
                // t+2600. Math.abs also blocks taps when the clock has moved back by less than the
                // interval.
                if (Math.abs(System.currentTimeMillis() - lastCopyTime) < COPY_INTERVAL_MILLIS) {
                    return true;
                }

                // Updated before the emptiness check, so the empty-content toast is throttled as
                // well.
                lastCopyTime = System.currentTimeMillis();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        ClipboardManager clip =
                                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the edit text's contents rather than the result string.
                        ClipData clipData = ClipData.newPlainText(null,
                                editText.getText());
                        clip.setPrimaryClip(clipData);
                        ToastUtils.showShort(getBaseContext(),
                                R.string.tip_copy);
                    } catch (SecurityException e) {
                        LogUtils.debug(TAG, "navigation copy error=" + e.toString());
                    }
                } else {
                    ToastUtils.showShort(getBaseContext(), R.string.empty_content);
                }
                break;
            case R.id.navigation_share:
                if (ClickUtils.isFastClick()) {
                    return true;
                }
                if (!TextUtils.isEmpty(result)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, result);
                    intent.setType("text/plain");
                    try {
                        startActivity(Intent.createChooser(intent,
                                getString(R.string.scanner_scan_share)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(this, R.string.unknown_error);
                    }
                }
                break;
            case R.id.navigation_pick_up:
                // Broadcasts the edited segments before finishing with result code 12.
                pushEditedText();
                AppUtils.onPickUp(this);
                setResult(12);
                finish();
                break;
            case R.id.navigation_save:
                if (ClickUtils.isFastClick()) {
                    return true;
                }
                // Document-only mode saves straight to the note flow, without the choice dialog
                // below.
                if (documentOnly) {
                    saveToNote(result);
                    break;
                }
                String[] scanMore = new String[1];
                scanMore[0] = getString(R.string.scanner_scan_note_menu);
                com.garberex.appcompat.dialog.a_2 dialog =
                        new com.garberex.appcompat.dialog.a_2(this,
                                R.style.COUIAlertDialog_Bottom);
                dialog.setMessage(getString(R.string.scanner_scan_saveto_note));
                dialog.setItems(scanMore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the first and only item saves; cancel and other dismissals do
                        // nothing.
                        if (which == 0) {
                            saveToNote(result);
                        }
                    }
                });
                dialog.setNegativeButton(R.string.action_cancel, null);
                dialog.show();
                break;
            case R.id.navigation_edit:
                applySelectionMode(true);
                applyBottomInset();
                // Snapshot restored by back; saved in onSaveInstanceState while edit mode lasts.
                originalText = editText.getText().subSequence(
                        0, editText.getText().length());
                // Relies on onCreateOptionsMenu having stored menu.
                menu.clear();
                getMenuInflater().inflate(R.menu.menu_doc_recongnize_result_edit, menu);
                navigationView.setVisibility(View.GONE);
                toolbar.setTitle(R.string.edit);
                editText.setEnabled(true);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                // Leaves edit mode and keeps the edited text, unlike back, which reverts it.
                finishEditing();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // The edit text's own saved text is restored without the length filter too.
        withoutFilters(() -> super.onRestoreInstanceState(savedInstanceState));

        // The flag is only present when edit mode was active at save time, so getBoolean returns
        // false otherwise. The title is applied through a post delayed by EDIT_TITLE_DELAY_MILLIS
        // rather than directly.
        if (savedInstanceState.getBoolean(EDIT_MODE_KEY)) {
            applySelectionMode(true);
            applyBottomInset();
            originalText = savedInstanceState.getCharSequence(ORIGINAL_TEXT_KEY);
            LogUtils.debug(TAG, originalText.toString());
            navigationView.setVisibility(View.GONE);
            toolbar.postDelayed(this::setEditTitle, EDIT_TITLE_DELAY_MILLIS);
            // Puts back the edited text at any length, since the filter is lifted.
            withoutFilters(() -> editText.setText(savedInstanceState.getCharSequence(EDIT_TEXT_EDIT_KEY)));
            editText.setEnabled(true);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing extra is saved outside edit mode, so a restored screen shows the normally saved
        // text and navigation.
        if (selectionMode) {
            outState.putBoolean(EDIT_MODE_KEY, selectionMode);
            outState.putCharSequence(ORIGINAL_TEXT_KEY, originalText);
            outState.putCharSequence(EDIT_TEXT_EDIT_KEY,
                    editText.getText().subSequence(0, editText.getText().length()));
        }
    }

    /**
     * Marks the text as changed and refreshes the enabled items after every edit.
     */
    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            textChanged = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!edited) {
                edited = true;
            }
            // The watcher is attached before initViews caches the items, so a change in that
            // window must not reach updateMenuState.
            if (editItem != null && saveItem != null && shareItem != null) {
                updateMenuState();
            }
        }
    }

    /**
     * Caps the length of the resulting text at maxLength, trimming or rejecting the incoming
     * source; returning null keeps the source unchanged under the InputFilter contract.
     */
    private class CharLimitFilter implements InputFilter {
        private int maxLength;
        private Context context;

        public CharLimitFilter(Context context, int maxLength) {
            this.context = context;
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // The replaced range dstart..dend is leaving, so it does not count toward the current
            // length.
            int currentLength = dest.length() - (dend - dstart);
            int remainingLength = maxLength - currentLength;
            // No room is left: a toast is shown and the insertion is rejected.
            if (remainingLength <= 0) {
                Toast.makeText(context.getApplicationContext(), R.string.ocr_text_count_alert
                        , Toast.LENGTH_SHORT)
                        .show();
                return "";
            } else if (remainingLength < (end - start)) {
                // Example: maxLength 20000, dest 19998 chars, nothing replaced, a paste of 5
                // chars: remainingLength is 2, so only the first 2 chars are kept.
                int endRange = start + remainingLength;
                // A high surrogate as the last kept char is dropped so a surrogate pair is never
                // split; if that leaves nothing, the insertion is rejected with a toast.
                if (Character.isHighSurrogate(source.charAt(endRange - 1))) {
                    if (--endRange == start) {
                        Toast.makeText(context.getApplicationContext(), R.string.ocr_text_count_alert
                                , Toast.LENGTH_SHORT)
                                .show();
                        return "";
                    }
                }
                return source.subSequence(start, endRange);
            }
            return null;
        }
    }


}
