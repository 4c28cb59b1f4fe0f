/*
 * Lets the user pick images from device media, page by page and filtered by directory, and returns
 * their absolute paths to the caller under "extra_pic_choose". Startup reads the selection cap. A
 * background load then fetches per-directory counts and the first page of all media, and the main
 * thread uses them to build the directory popup and fill the grid. Scrolling fetches further pages
 * in the background, and picking a directory restarts paging at page 0 for that directory. The
 * selection list is handed to the adapter, and a preview screen can send back either an edited
 * selection or a final confirmation.
 */
package com.coloros.ocrscanner.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.repository.local.album.AlbumHelper;
import com.coloros.ocrscanner.repository.local.album.MediaBean;
import com.coloros.ocrscanner.utils.LogUtils;
import com.oplus.scanner.common.utils.ThreadUtils;
import com.garberex.appcompat.darkmode.b_2;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.rotateview.COUIRotateView;
import com.garberex.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import media.ScanEngine;

public class PicChooseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Media count per directory name, including the all-media entry under AlbumHelper's
     * allDirName. The background load replaces the whole map, and it is read for popup labels and
     * paging limits.
     */
    private HashMap<String, Integer> dirCounts = new HashMap<>();
    /**
     * Directory names in popup order, with allDirName moved to index 0, so a popup position
     * indexes straight into this list.
     */
    private ArrayList<String> dirNames = new ArrayList<>();
    /**
     * Beans the user currently has selected, in selection order. The list is handed to the adapter
     * and to preview, and it is the source of the returned paths.
     */
    private ArrayList<MediaBean> selectedMedia = new ArrayList<>();
    private List<PopupListItem> dirItems; // choice dir
    private com.garberex.appcompat.poplist.COUIPopupListWindow dirPopup;
    private TextView tvChoiceDir;
    private COUIRecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    private LinearLayout loadingView;
    private View choiceDirLayout;
    private TextView tvPreview;
    private TextView tvOk;
    private TextView tvNoData;
    private RelativeLayout bottomLayout;
    private int selectedDirIndex;
    /**
     * Total item count of the directory being shown; loadPageIfNeeded stops requesting pages once
     * pageSize times the page number reaches it.
     */
    private int currentDirCount;
    /**
     * Selection cap; Integer.MAX_VALUE means no limit.
     */
    private int maxNum = Integer.MAX_VALUE;
    /**
     * Next page number to request: each request takes the current value and then increments it.
     */
    private int pageIndex = 0;// 0为第一页
    private int pageSize = 100;
    /**
     * Directory filter passed to the repository; an empty string stands for all media and matches
     * popup position 0.
     */
    private String currentDirName = "";
    private int spanCount;// 列数
    private static final int phoneSpanCount = 4;
    private static final int tabletSpanCount = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_choose);
        // initViews must run first because readMaxNumFromIntent configures mediaAdapter, which
        // initViews creates.
        initViews();
        readMaxNumFromIntent();
    }

    private void initViews() {
        applyTopInset(findViewById(R.id.toolbar));
        choiceDirLayout = findViewById(R.id.choice_dir_layout);
        tvPreview = findViewById(R.id.tv_preview);
        tvOk = findViewById(R.id.tv_ok);
        tvNoData = findViewById(R.id.tv_no_data);
        loadingView = findViewById(R.id.loadingView);
        bottomLayout = findViewById(R.id.choose_bottom_layout);
        recyclerView = findViewById(R.id.recycler_view);
        // The grid gets four columns when isFoldScreen() is true and eight otherwise.
        spanCount = isFoldScreen() ? phoneSpanCount : tabletSpanCount;
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.document_grid_spacing)));
        // Change animations are switched off and then the animator is removed altogether, so
        // per-item refreshes after a selection redraw in place.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(null);
        mediaAdapter = new MediaAdapter(this);
        mediaAdapter.setSelectedList(selectedMedia);
        recyclerView.setAdapter(mediaAdapter);
        recyclerView.addOnScrollListener(new OnRecyclerViewScrollListener() {
            @Override
            public void loadMore() {
                // Requests the page at pageIndex and then advances it. After the initial load
                // pageIndex is 1, so the first scroll-triggered load asks for page 1.
                int pageNum = pageIndex++;
                loadPageIfNeeded(pageNum, currentDirCount);
            }
        });
        // Selection changes keep selectedMedia and the buttons in step; refresh requests go to
        // refreshVisibleItems.
        mediaAdapter.setOnItemSelectListener(this::onItemSelectionChanged);
        mediaAdapter.setOnRefreshListener(() -> refreshVisibleItems());
        tvPreview.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * A missing extra, or a value of zero or less, leaves the cap unlimited; for example, -1
     * becomes Integer.MAX_VALUE. Loading starts only after the cap has reached the adapter.
     */
    private void readMaxNumFromIntent() {
        if (getIntent() != null) {
            maxNum = getIntent().getIntExtra("extra_pic_choose_max_num", Integer.MAX_VALUE);
        }
        if (maxNum <= 0) {
            maxNum = Integer.MAX_VALUE;
        }
        mediaAdapter.setMaxNum(maxNum);
        ThreadUtils.runInBackground(this::loadDirectories);
    }

    /**
     * Adds or removes the bean according to its selected flag, then relabels the preview button
     * with the count in parentheses. Both buttons are enabled only while something is selected.
     */
    private void onItemSelectionChanged(MediaBean bean, int pos) {
        if (bean.isSelected()) {
            selectedMedia.add(bean);
        } else {
            selectedMedia.remove(bean);
        }
        tvPreview.setText(String.format(Locale.getDefault(), "%s(%d)",
                getString(R.string.scanner_scan_preview), selectedMedia.size()));
        int selectedCount = selectedMedia.size();
        tvOk.setEnabled(selectedCount > 0);
        tvPreview.setEnabled(selectedCount > 0);
        // With maxNum 9, the ninth selection makes the adapter stop accepting new selections until
        // one is removed.
        mediaAdapter.setSelectable(selectedCount < maxNum);
    }

    /**
     * Rebinds using a range taken from the grid's first and last visible positions, instead of
     * notifying the whole data set.
     */
    private void refreshVisibleItems() {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        mediaAdapter.notifyItemRangeChanged(start, end);
    }

    @Override
    protected void onContentViewSet() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(1024); // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // The fullscreen-layout flag is set first and read back, so the 0x2000 bit below is
        // cleared or set on top of it depending on b_2.b(this).
        int uiVisibility = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(b_2.b(this)
                ? uiVisibility & ~0x2000 // remove light status bar
                : uiVisibility | 0x2000); // light status bar
        setSupportActionBar((COUIToolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 5 carry the bean list under "extra_pic_preview", and each
        // bean's selected flag says whether the user kept it.
        if (requestCode == 5) {
            if (data != null) {
                try {
                    @SuppressWarnings("unchecked")
                    ArrayList<MediaBean> mediaList =
                            (ArrayList<MediaBean>) data.getSerializableExtra("extra_pic_preview");
                    if (mediaList != null && mediaList.size() > 0) {
                        // Confirmed: only the beans still selected are returned to this activity's
                        // caller, and the activity then closes.
                        if (resultCode == RESULT_OK) {
                            ArrayList<String> pathList = new ArrayList<>();
                            for (MediaBean bean : mediaList) {
                                if (bean.isSelected()) {
                                    pathList.add(bean.getAbsolutePath());
                                }
                            }
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("extra_pic_choose", pathList);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (resultCode == 3) {
                            selectedMedia.clear();
                            for (MediaBean bean : mediaList) {
                                if (bean.isSelected()) {
                                    selectedMedia.add(bean);
                                }
                            }
                            if (mediaAdapter != null) {
                                mediaAdapter.notifyDataSetChanged();
                                int count = selectedMedia.size();
                                tvPreview.setText(String.format(Locale.getDefault(), "%s(%d)",
                                        getString(R.string.scanner_scan_preview), count));
                                tvOk.setEnabled(count > 0);
                                tvPreview.setEnabled(count > 0);
                                mediaAdapter.setSelectable(count < maxNum);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A bad or unexpected extra is logged and the result is ignored, so the
                    // current selection stays as it was.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on a background thread. The first page is requested with pageIndex 0, which then
     * advances to 1, and with currentDirName still empty, so it lists all media.
     */
    private void loadDirectories() {
        dirCounts = ScanEngine.getInstance().getRepository().loadDirectoryCounts(this);
        List<MediaBean> mediaBeans =
                ScanEngine.getInstance().getRepository().loadMediaPage(this, pageIndex++, pageSize, currentDirName);
        ThreadUtils.runOnMainThread(() -> onMediaLoaded(mediaBeans));
    }

    /**
     * With pageSize 100 and 250 items, page 2 starts at item 200 and is fetched, while page 3
     * would start at 300 and is skipped.
     */
    private void loadPageIfNeeded(int pageToLoad, int currentTotal) {
        if (pageSize * pageToLoad >= currentTotal) {
            return;
        }
        // The directory is captured now so that the loaded page can be checked against the
        // directory shown when it arrives.
        String dirName = currentDirName;
        ThreadUtils.runInBackground(() -> loadPage(pageToLoad, dirName));
    }

    private void loadPage(int page, String dirName) {
        List<MediaBean> mediaBeans =
                ScanEngine.getInstance().getRepository().loadMediaPage(this, page, pageSize, dirName);
        ThreadUtils.runOnMainThread(() -> {
            // A page that arrives after the user has switched directories is dropped, not mixed
            // into the new list.
            if (dirName.equals(currentDirName)) {
                applyPage(page, mediaBeans);
            }
        });
    }

    private void applyPage(int page, List<MediaBean> mediaBeans) {
        // Page 0 replaces the adapter data, which is how a directory switch clears the previous
        // grid. Later pages are appended, and only the new range is notified.
        if (page == 0) {
            mediaAdapter.setData(mediaBeans);
            mediaAdapter.notifyDataSetChanged();
        } else {
            int origin = mediaAdapter.getItemCount();
            mediaAdapter.addData(mediaBeans);
            mediaAdapter.notifyItemRangeInserted(origin, mediaBeans.size());
        }
    }

    private void onMediaLoaded(List<MediaBean> mediaBeans) {
        setupDirectorySpinner();
        // The all-media count decides whether anything is shown; it is unboxed from the map.
        int allCount = dirCounts.get(AlbumHelper.getInstance().allDirName);
        // No media at all: hide the grid, loader, bottom bar and directory chooser, and show the
        // empty message.
        if (allCount == 0) {
            choiceDirLayout.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            choiceDirLayout.setVisibility(View.GONE);
        } else {
            choiceDirLayout.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            tvNoData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Paging limits start from the all-media total because the first page was unfiltered.
            currentDirCount = allCount;
            int origin = mediaAdapter.getItemCount();
            mediaAdapter.addData(mediaBeans);
            mediaAdapter.notifyItemRangeInserted(origin, mediaBeans.size());
        }
    }

    private void setupDirectorySpinner() {
        // Builds the popup order: every directory from the counts, with allDirName removed and
        // then reinserted at index 0.
        dirNames.addAll(dirCounts.keySet());
        dirNames.remove(AlbumHelper.getInstance().allDirName);
        dirNames.add(0, AlbumHelper.getInstance().allDirName);
        tvChoiceDir = findViewById(R.id.tv_choice_dir);
        COUIRotateView ivChoiceArrow = findViewById(R.id.iv_choice_arrow);
        dirItems = new ArrayList<>();
        for (String name : dirNames) {
            // Labels read "name (count)", for example "Camera (42)"; the all-media label also
            // becomes the chooser's initial text.
            String item = name + " (" + dirCounts.get(name) + ")";
            dirItems.add(new PopupListItem(item, true));
            if (AlbumHelper.getInstance().allDirName.equals(name)) {
                tvChoiceDir.setText(item);
            }
        }
        dirPopup = new com.garberex.appcompat.poplist.COUIPopupListWindow(this);
        dirPopup.setItemList(dirItems);
        dirPopup.setDismissTouchOutside(true);
        dirPopup.setOnDismissListener(() -> dismissArrow(ivChoiceArrow));
        dirPopup.setOnItemClickListener(this::onDirectorySelected);
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.M7);
        choiceDirLayout.setOnClickListener((v) -> showDirectoryPopup(maxHeight, ivChoiceArrow, v));
    }

    private static void dismissArrow(COUIRotateView icon) {
        icon.g();
    }

    private void onDirectorySelected(AdapterView<?> parent, View view, int position, long id) {
        String dirName = dirNames.get(position);
        String display = dirName + " (" + dirCounts.get(dirName) + ")";
        tvChoiceDir.setText(display);
        if (!TextUtils.isEmpty(dirName)) {
            pageIndex = 0;
            // Position 0 is the all-media entry, so it maps to the empty filter that the initial
            // load used.
            currentDirName = position == 0 ? "" : dirName;
            int size = dirCounts.get(dirName);
            currentDirCount = size;
            // Paging restarts here: page 0 is requested, which replaces the grid, and pageIndex
            // becomes 1 for later scrolls.
            int pageNum = pageIndex++;
            loadPageIfNeeded(pageNum, size);
            LogUtils.debug("PicChooseRepository", "get more curPageIndex=" + pageIndex);
        }
        selectedDirIndex = position;
        dirPopup.dismiss();
    }

    private void showDirectoryPopup(int maxHeight, COUIRotateView coui, View view) {
        dirPopup.setContentHeight(maxHeight);
        dirPopup.show(choiceDirLayout);
        coui.g();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        // Returns true for every item, so the menu event counts as consumed even when it is not
        // home.
        return true;
    }

    @Override
    protected void onDestroy() {
        // A popup that is still showing is dismissed before the activity goes away, so its window
        // does not outlive the activity.
        if (dirPopup != null && dirPopup.isShowing()) {
            dirPopup.dismiss();
        }
        // Glide's in-memory image cache is emptied as the picker closes.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_preview) {
            // Preview receives the current selection list.
            DocumentRouter.openPreview(this, selectedMedia);
        } else if (viewId == R.id.tv_ok) {
            // Confirm returns the absolute paths of the selected beans, in selection order, under
            // the same extra that the preview-confirmation path uses.
            ArrayList<String> pathList = new ArrayList<>();
            for (MediaBean bean : selectedMedia) {
                pathList.add(bean.getAbsolutePath());
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra("extra_pic_choose", pathList);
            setResult(RESULT_OK, intent);
            // The result is set before leaving through onBackPressed, so the caller receives it.
            onBackPressed();
        }
    }
}
