/*
 * Shows the document's pictures in a horizontal pager with a dot indicator. The user can crop,
 * filter or delete the page on screen, then finish with result code 6 and the current position.
 * Pictures come from PicturesEditViewModel into a local list that the pager adapter also holds.
 * The view model's current-position LiveData is the shared cursor: page selection writes it, and
 * the observer set in bindViews copies it into currentPosition, which every button reads. onCreate
 * must call bindViews before setupViewPager, because loading the pictures needs pageIndicator and
 * the pager.
 */
package com.coloros.ocrscanner.document;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.DocumentRepository;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.garberex.appcompat.darkmode.b_2;
import com.garberex.appcompat.dialog.a_2;
import com.garberex.appcompat.indicator.COUIPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PicturesEditActivity extends BaseActivity implements View.OnClickListener {
    private static final int DEFAULT_POSITION = 0;
    private static final String TAG = "PicturesEditActivity";
    private View cutView;
    private View deleteView;
    private View editMenuLayout;
    private View filterView;
    /**
     * Starting page. It is taken from the intent, then overridden by any position the view model
     * already holds, and reset to 0 when it lies past the end of the list.
     */
    private int initialPosition;
    private int pictureCount;
    /**
     * The page the buttons act on; only onPositionChanged writes it, from the view model's
     * LiveData.
     */
    private int currentPosition;
    private COUIPageIndicator pageIndicator;
    private DocumentPageAdapter pageAdapter;
    private PicturesEditViewModel viewModel;
    private ViewPager2 viewPager;
    /**
     * The same list is passed to DocumentPageAdapter, so removals here change what the adapter
     * shows.
     */
    private List<DocumentPicModel> pictures;

    /**
     * The local list drops the entry only when the index is in range, but the index is always
     * forwarded to the view model so both copies remove the same position.
     */
    private void removePicture(int index) {
        if (pictures != null && !pictures.isEmpty() && index < pictures.size()) {
            pictures.remove(index);
        }
        viewModel.removePicture(index);
    }

    private void setupViewPager() {
        // Runs before the adapter is built so the adapter receives the filled list.
        loadPictures();

        pageAdapter = new DocumentPageAdapter(pictures, this);
        viewPager.setAdapter(pageAdapter);

        // Clamps a stale start page: with 3 pictures a position of 5 becomes 0, and with an empty
        // list 0 >= 0 also resets to 0.
        if (initialPosition >= pictures.size()) {
            initialPosition = PicturesEditActivity.DEFAULT_POSITION;
        }
        // false jumps without a scroll animation. The view model is seeded too, so the observer
        // sets currentPosition even if no page-selected callback follows.
        viewPager.setCurrentItem(initialPosition, false);
        viewModel.setCurrentPosition(initialPosition);
        // Forwards scroll events to the dot indicator and records each selected page in the view
        // model, which then updates currentPosition through the observer.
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
                viewModel.setCurrentPosition(position);
            }
        });
    }

    /**
     * Appends the view model's pictures to the existing list rather than replacing it; it runs
     * once per onCreate, through setupViewPager.
     */
    private void loadPictures() {
        if (pictures == null) {
            pictures = new ArrayList<>();
        }

        pictures.addAll(viewModel.getPictures());
        pictureCount = pictures.size();

        // With no pictures the activity is asked to finish, but this method and setupViewPager
        // still run to the end with an empty list.
        if (pictureCount == 0) {
            finish();
        }
        pageIndicator.setDotsCount(pictureCount);
    }

    private void bindViews() {
        viewPager = findViewById(R.id.doc_viewpage);
        pageIndicator = findViewById(R.id.cpi_indicator);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.finish_btn).setOnClickListener(this);
        editMenuLayout = findViewById(R.id.edit_menu_layout);
        cutView = findViewById(R.id.tv_cut);
        filterView = findViewById(R.id.tv_filter);
        deleteView = findViewById(R.id.tv_delete);
        cutView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Observed with this activity as owner, so updates arrive only while it is started, and
        // the current value is delivered once the observer becomes active.
        viewModel.getCurrentPosition().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                onPositionChanged(integer);
            }
        });
    }

    /**
     * Deletes the page at currentPosition after the user confirms; a null list or an out-of-range
     * position does nothing.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (pictures == null || currentPosition >= pictures.size()) {
            return;
        }

        removePicture(currentPosition);
        pictureCount = pictures.size();
        pageIndicator.L();
        // Tells the pager that only the removed slot changed, so later pages shift down without a
        // full rebind.
        pageAdapter.notifyItemRemoved(currentPosition);

        // Pushes every remaining label back into the adapter because indices after the removed one
        // moved down; for example, deleting page 1 of 3 moves the old page 2 to index 1.
        for (int index = 0; index < pictures.size(); index++) {
            pageAdapter.updateItem(index, pictures.get(index).getLabel());
        }

        // Once the last picture is gone, delete is disabled and the empty-state view replaces the
        // pager and the edit menu.
        if (pictureCount == 0) {
            deleteView.setEnabled(false);
            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.INVISIBLE);
            editMenuLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void onPositionChanged(int position) {
        currentPosition = position;
        pageIndicator.setCurrentPosition(position);
    }

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Lays content out fullscreen under a hidden status bar; sticky immersive mode lets a
        // swipe reveal the bars briefly.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        int uiOptions = decorView.getSystemUiVisibility();
        boolean isDarkMode = b_2.b(this);
        if (isDarkMode) {
            uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 清除浅色状态栏标志
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 设置浅色状态栏标志
        }
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.general_result_bg));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_edit);

        // getInt returns 0 when the extra is absent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialPosition = extras.getInt("recognize_edit_page");
        }

        viewModel = new ViewModelProvider(this).get(PicturesEditViewModel.class);
        // A non-null position already held by the view model takes precedence over the intent
        // extra; for example, an extra of 3 with a stored 1 opens page 1.
        Integer currentPosition = viewModel.getCurrentPosition().getValue();
        if (currentPosition != null) {
            initialPosition = currentPosition;
        }

        // The views and the position observer must exist before setupViewPager touches
        // pageIndicator and viewPager.
        bindViews();
        setupViewPager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "mCurrentPosition = " + currentPosition);

        // 4: returned from cut page, 5: returned from filter page
        if ((resultCode == 4 || resultCode == 5) && pageAdapter != null
                && currentPosition < pictures.size()) {
            // Rebinds only the current page, with its label as the payload, after a result code of
            // 4 or 5; other pages keep their bound state.
            pageAdapter.notifyItemChanged(currentPosition, pictures.get(currentPosition).getLabel());
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the repository singleton and releases the adapter before the default back
        // handling finishes the activity; onDestroy releases the adapter again.
        DocumentRepository.getInstance().clear();
        if (pageAdapter != null) {
            pageAdapter.release();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that follows the previous one too closely, so a double tap on finish does
        // not save twice.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.cancel_btn:
                onBackPressed();
                break;
            case R.id.finish_btn:
                // Commits the edits in the view model before returning result code 6 with the page
                // the user was on, under "current_position".
                viewModel.saveEdits();
                Intent intent = new Intent();
                intent.putExtra("current_position", currentPosition);
                setResult(6, intent);
                finish();
                break;
            case R.id.tv_delete:
                // The dialog offers a delete button wired to onDeleteConfirmed and a cancel button
                // wired to ignoreDialogClick.
                new a_2(this, R.style.COUIAlertDialog_Bottom)
                        .setNeutralButton(R.string.scanner_shop_delete_text,
                                (dialog, which) -> onDeleteConfirmed(dialog, which))
                        .setNegativeButton(R.string.historic_select_cancel,
                                (dialog, which) -> ignoreDialogClick(dialog, which)).show();
                break;
            case R.id.tv_cut:
                // Guards against a position past the end after deletions; a picture with an empty
                // path opens nothing.
                if (currentPosition < pictures.size()) {
                    String path = pictures.get(currentPosition).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        DocumentRouter.startCutActivity(this, path, "0");
                    }
                }
                break;
            case R.id.tv_filter:
                if (currentPosition < pictures.size()) {
                    String path = pictures.get(currentPosition).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        DocumentRouter.startFilterActivity(this, path, "0");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing, so cancel leaves the list untouched.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {}

    @Override
    protected void onDestroy() {
        // Releasing here also covers exits that skip onBackPressed, such as finishing through the
        // finish button.
        if (pageAdapter != null) {
            pageAdapter.release();
        }
        super.onDestroy();
    }
}
