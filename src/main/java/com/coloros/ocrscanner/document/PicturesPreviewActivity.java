/*
 * Pages through the album pictures passed in the intent, lets the user mark each one selected, and
 * returns the whole list. Each MediaBean carries its own selected flag. The adapter's listener
 * writes the flag for the page at currentPosition, and updateSelectionCount recounts all flags to
 * label and enable the identify button. The list goes back under "extra_pic_preview", with
 * RESULT_OK from the button or code 3 on back or up. Selection flags survive recreation through a
 * boolean array saved in onSaveInstanceState and reapplied in onCreate before the pager is built.
 */
package com.coloros.ocrscanner.document;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager2.widget.ViewPager2;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.repository.local.album.MediaBean;
import com.coloros.ocrscanner.view.ClassifyTextView;
import com.garberex.appcompat.darkmode.b_2;
import com.garberex.appcompat.indicator.COUIPageIndicator;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;

import theme.ThemeColorUtils;

/**
 * 文档图片预览页面.
 */
public class PicturesPreviewActivity extends BaseActivity implements View.OnClickListener {
    private static final int DEFAULT_MODE = 1;
    private static final String KEY_SELECTED = "selected";
    private static final String LEFT_PAREN = "(";
    private static final String RIGHT_PAREN = ")";
    private ViewPager2 viewPager;
    private View divider;
    private int pictureCount;
    /**
     * The page the selection listener writes to; it starts at 0 and follows onPageSelected.
     */
    private int currentPosition;
    private ArrayList<MediaBean> pictures;
    private COUIPageIndicator pageIndicator;
    private ClassifyTextView identifyButton;

    private void setupPager() {
        // Runs before the adapter exists, so the button text already reflects flags restored in
        // onCreate.
        updateSelectionCount();
        pictureCount = pictures.size();
        pageIndicator.setDotsCount(pictureCount);
        updateTitle();
        PicturesPreviewAdapter adapter = new PicturesPreviewAdapter(this, pictures);
        // A toggle from a page is applied to the bean at currentPosition, then the count is
        // redone.
        adapter.setOnSelectChangeListener(selected -> applySelection(selected));
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.setAdapter(adapter);
        // Keeps the indicator dots in step with swipes and tracks the selected page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                pageIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                pageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageIndicator.onPageSelected(position);
                onPageChanged(position);
            }
        });
    }

    private void setupToolbar() {
        COUIToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        applyTopInset(findViewById(R.id.abl));
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        pageIndicator = findViewById(R.id.cpi_indicator);
        identifyButton = findViewById(R.id.identify_btn);
        identifyButton.setOnClickListener(this);
        viewPager = findViewById(R.id.doc_viewpage);
        divider = findViewById(R.id.line);

        // setForceDarkAllowed exists from Android Q onward; with false, the divider keeps its own
        // colours under forced dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            divider.setForceDarkAllowed(false);
        }
    }

    private void applySelection(boolean selected) {
        setCurrentSelected(selected);
        updateSelectionCount();
    }

    /**
     * Recounts the selected beans each time rather than keeping a running total, so the label
     * stays right after any toggle or restore.
     */
    private void updateSelectionCount() {
        if (pictures == null) {
            return;
        }
        int selectedCount = 0;

        for (int index = 0; index < pictures.size(); index++) {
            if (pictures.get(index).isSelected()) {
                selectedCount++;
            }
        }

        // For example, 3 selected shows the complete label followed by "(3)" and enables the
        // button; 0 shows the bare label, greyed and disabled.
        if (selectedCount > 0) {
            identifyButton.setTextColor(ThemeColorUtils.getAttrColor(this,
                    R.attr.couiColorPrimary, 0));
            identifyButton.setEnabled(true);
            identifyButton.setText(getString(R.string.scanner_scan_complete)
                    + LEFT_PAREN + selectedCount + RIGHT_PAREN);
        } else {
            identifyButton.setTextColor(getColor(R.color.coui_textinput_stroke_color_disabled));
            identifyButton.setEnabled(false);
            identifyButton.setText(getString(R.string.scanner_scan_complete));
        }
    }

    private void onPageChanged(int position) {
        // A null bean leaves currentPosition and the indicator where they were.
        if (pictures.get(position) == null) {
            return;
        }
        currentPosition = position;
        pageIndicator.setCurrentPosition(position);
    }

    private void updateTitle() {
        // The count is formatted as a string into the page-unit resource; for example, 4 pictures
        // fills in "4".
        String pageCount = "" + pictureCount;
        String title = String.format(getResources()
                        .getString(R.string.scanner_scan_common_page_unit), pageCount);
        // Relies on the action bar installed by setupToolbar, which onCreate runs before
        // setupPager calls this.
        getSupportActionBar().setTitle(title);
    }

    private void setCurrentSelected(boolean selected) {
        pictures.get(currentPosition).setSelected(selected);
    }

    @Override
    protected void onContentViewSet() {
        View decorView = getWindow().getDecorView();
        // Replaces all earlier system UI flags with layout-fullscreen alone, before the light
        // status bar flag is added or cleared.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);

        int uiOptions = decorView.getSystemUiVisibility();
        boolean isDarkMode = b_2.b(this);
        if (isDarkMode) {
            uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 清除浅色状态栏标志
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 设置浅色状态栏标志
        }
        decorView.setSystemUiVisibility(uiOptions);
        COUIToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Code 3 marks a plain back, distinct from RESULT_OK from the identify button; both carry
        // the current selection flags.
        intent.putExtra("extra_pic_preview", pictures);
        setResult(3, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.identify_btn) {
            Intent intent = new Intent();
            intent.putExtra("extra_pic_preview", pictures);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);

        if (getIntent() != null) {
            // The extra must be an ArrayList, otherwise the cast fails; a missing extra leaves
            // null, which the next check replaces.
            pictures = (ArrayList<MediaBean>)
                    getIntent().getSerializableExtra("extra_pic_preview");
        }

        if (pictures == null) { // 兜底，避免后续进行null check
            pictures = new ArrayList<>();
        }

        if (savedInstanceState != null) {
            // Flags are matched by index, so the list from the intent must hold at least as many
            // beans as the saved array; for example, [true, false, true] selects beans 0 and 2.
            boolean[] isSelects = savedInstanceState.getBooleanArray(KEY_SELECTED);
            if (isSelects != null && isSelects.length > 0) {
                int length = isSelects.length;
                for (int index = 0; index < length; index++) {
                    pictures.get(index).setSelected(isSelects[index]);
                }
            }
        }

        // setupToolbar binds the indicator, button and pager that setupPager then uses.
        setupToolbar();
        setupPager();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, marking it handled even when nothing was done.
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores one flag per bean in list order, which onCreate reads back by index.
        boolean[] hasSelect = new boolean[pictures.size()];

        for (int i = 0; i < pictures.size(); i++) {
            hasSelect[i] = pictures.get(i).isSelected();
        }
        outState.putBooleanArray(KEY_SELECTED, hasSelect);
        super.onSaveInstanceState(outState);
    }
}
