/*
 * Edit screen for OCR text. The text arrives in the "extra_ocr_region_text" extra and is shown in
 * an editable box. Saving returns the edited text under the same extra with result code 8. The
 * home button closes the screen without setting a result. Both exits run the shared transition
 * before finish().
 */
package com.coloros.ocrscanner.translator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.ToolbarActivity;
import com.coloros.ocrscanner.utils.ActivityTransitionHelper;

public class TranslateEditActivity extends ToolbarActivity {
    private static final int DEFAULT_VALUE = 5;
    private static final String TAG = "TranslateEditActivity";
    private EditText mInputBox;

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        Window window = getWindow();
        // Runs after the content view is attached, so the window exists; the navigation bar takes
        // the transparent theme color.
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.coui_transparence));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_translate_result_editor);
        mInputBox = findViewById(R.id.et_input_box);
        mInputBox.addTextChangedListener(new EmptyTextWatcher());
        toolbar.setTitle(R.string.edit_ocr_text);
        applySelectionMode(true);
        String content = getIntent().getStringExtra("extra_ocr_region_text");
        // Without the extra, the box keeps whatever initial text the layout gives it.
        if (null != content) {
            mInputBox.setText(content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_translate_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The transition helper gets the decor view before finish(), so the exit animation
            // starts from the current screen.
            ActivityTransitionHelper.getInstance().finishWithTransition(getWindow().getDecorView());
            finish();
        } else if (itemId == R.id.menu_save) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("extra_ocr_region_text", mInputBox.getText().toString());
            // The code is 8, not RESULT_OK, so a caller must compare resultCode against 8 to read
            // the edited text.
            setResult(8, resultIntent);
            ActivityTransitionHelper.getInstance().finishWithTransition(getWindow().getDecorView());
            finish();
        }
        // Returns true for every item, even ones not matched above, so no menu event reaches the
        // base class.
        return true;
    }

    private class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
