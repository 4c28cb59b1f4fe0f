/*
 * Shows one document picture with a horizontal strip of filter choices. On save it writes the
 * chosen bitmap to a new file, makes that path the picture's label, and returns result code 5.
 * onCreate fetches the picture from PicturesFilterViewModel, maps its stored index to filterType,
 * builds filterList from the string array and FILTER_TYPES, and sets up views, which asks the view
 * model to compute the filters. Only then does it observe the preview and filter-list LiveData.
 * filtersReady stays false until the filter list first arrives, and filter taps are ignored before
 * then. currentBitmap is shared by the preview, the tap handler and save, and onDestroy recycles
 * it with every filter bitmap.
 */
package com.coloros.ocrscanner.document;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.COUILinearLayoutManager;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.repository.local.document.DocumentPicModel;
import com.coloros.ocrscanner.repository.local.document.FilterItem;
import com.oplus.scanner.common.utils.BitmapUtils;
import com.coloros.ocrscanner.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PicturesFilterActivity extends BaseActivity implements View.OnClickListener {
    private static final int ENTRANCE_TYPE_DEFAULT = 1;
    private static final int ENTRANCE_TYPE_OTHER = 2;
    /**
     * Filter type codes by menu position, paired with the names in R.array.scan_enhance_type;
     * index 0 holds -1, the code a picture carries before any filter is applied.
     */
    private static final int[] FILTER_TYPES = new int[]{-1, 1, 2, 3, 4, 5, 8};
    /**
     * FILTER_WIDTH and FILTER_HEIGHT are the target size passed to decodeSampledBitmap for the
     * preview.
     */
    private static final int FILTER_HEIGHT = 1250;
    /**
     * Each save gets a new file named from the current milliseconds, raised past the last used
     * value when needed so that two saves never share a name.
     */
    private static final String FILTER_FILE_FORMAT = "scan_filter_%d.jpg";
    /**
     * Static, so the rising sequence holds across every instance of this activity within the
     * process.
     */
    private static long lastFilterStamp;
    private static final int FILTER_WIDTH = 1080;
    private static final String TAG = "PicturesFilterActivity";
    private Bitmap currentBitmap;
    private MutableLiveData<Bitmap> bitmapLiveData;
    private float cornerRadius;
    private COUIRecyclerView filterMenu;
    /**
     * The menu position whose type equals filterType, used to scroll the strip to it; it stays 0
     * when no type matches.
     */
    private int selectedIndex;
    private int filterType;
    private FilterAdapter filterAdapter;
    private List<FilterItem> filterList;
    private MutableLiveData<List<FilterItem>> filterListLiveData;
    private ImageView picView;
    private DocumentPicModel picture;
    /**
     * Gates filter taps in FilterAdapter until the filter-list LiveData first fires.
     */
    private boolean filtersReady;
    private View selectedLabel;
    /**
     * Stays "0" when the intent carries no entrance key or an empty one.
     */
    private String entranceType = "0";
    private View selectedIcon;
    private PicturesFilterViewModel viewModel;

    private void observeLiveData() {
        bitmapLiveData = viewModel.getPreviewBitmap();
        // Observing after setupViews still delivers any value the view model set meanwhile,
        // because LiveData hands its latest value to a newly active observer.
        bitmapLiveData.observe(this, (Bitmap bitmap) -> onBitmapChanged(bitmap));
        filterListLiveData = viewModel.getFilterList();
        filterListLiveData.observe(this, (List<FilterItem> filters) -> onFiltersChanged(filters));
    }

    private String saveFilteredBitmap(Bitmap image) {
        // For example, if the clock reads 5000 and the last stamp was also 5000, the stamp becomes
        // 5001, giving scan_filter_5001.jpg instead of reusing the name.
        long stamp = Math.max(System.currentTimeMillis(), lastFilterStamp + 1);
        lastFilterStamp = stamp;
        String fileName = String.format(FILTER_FILE_FORMAT, stamp);
        // The view model's file store supplies the directory; only the file name is built here.
        String savePath = viewModel.getFileStore().getFilePath(fileName);
        BitmapUtils.saveBitmap(image, savePath);
        return savePath;
    }

    /**
     * Builds one FilterItem per name and records the one that matches filterType. FILTER_TYPES is
     * indexed by name position, so the string array may hold at most seven names.
     */
    private void loadFilterItems() {
        cornerRadius = getResources().getDimension(R.dimen.M11);

        String[] filterNames = getResources().getStringArray(R.array.scan_enhance_type);
        filterList = new ArrayList<>();
        for (int index = 0; index < filterNames.length; index += 1) {
            FilterItem filterItem = new FilterItem();
            filterItem.type = FILTER_TYPES[index];
            filterItem.name = filterNames[index];
            filterList.add(filterItem);

            // For example, a picture with no filter gets filterType 1 in onCreate, so the entry at
            // index 1 becomes selectedIndex.
            if (filterType == filterItem.type) {
                selectedIndex = index;
            }
        }
    }

    private void setupViews() {
        picView = findViewById(R.id.iv_photo);
        findViewById(R.id.scan_filter_back).setOnClickListener(this);
        findViewById(R.id.scan_filter_save).setOnClickListener(this);
        filterMenu = findViewById(R.id.filter_image_menu);
        LinearLayoutManager manager = new COUILinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterMenu.setLayoutManager(manager);
        filterAdapter = new FilterAdapter();
        filterAdapter.setFilters(filterList);
        filterMenu.setAdapter(filterAdapter);
        // Scrolls the strip so the current filter is in view when the screen opens.
        filterMenu.smoothScrollToPosition(selectedIndex);

        // picture is non-null whenever onCreate gets here. The preview is shown first, then
        // filters are requested with the same list the adapter holds.
        if (picture != null) {
            loadPreviewBitmap();
            viewModel.loadFilters(picture, filterList);
        }
    }

    private void onBitmapChanged(Bitmap image) {
        currentBitmap = image;

        // A null or recycled bitmap is stored but not shown, so the previous image stays on
        // screen.
        if (currentBitmap != null) {
            if (!currentBitmap.isRecycled()) {
                picView.setImageBitmap(currentBitmap);
            }
        }
    }

    /**
     * Resubmits the activity's own filterList rather than the delivered list, so new thumbnails
     * appear only through the FilterItem objects already held there. The full refresh rebinds
     * every row.
     */
    private void onFiltersChanged(List<FilterItem> filters) {
        filterAdapter.setFilters(filterList);
        filterAdapter.notifyDataSetChanged();
        filtersReady = true;
    }

    /**
     * After a tap, currentBitmap can be the same object as a filter's bitmap. Recycling it first
     * makes the later isRecycled check skip that filter, so no bitmap is recycled twice.
     */
    private void releaseBitmaps() {
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }

        if (filterList != null) {
            if (filterList.size() > 0) {
                for (int index = 0; index < filterList.size(); index += 1) {
                    FilterItem filterItem = filterList.get(index);

                    if (filterItem != null) {
                        if (filterItem.bitmap != null) {
                            if (!filterItem.bitmap.isRecycled()) {
                                filterItem.bitmap.recycle();
                                filterItem.bitmap = null;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaches both observers and drops the references during onDestroy.
     */
    private void removeObservers() {
        if (bitmapLiveData != null) {
            bitmapLiveData.removeObservers(this);
            bitmapLiveData = null;
        }

        if (filterListLiveData != null) {
            filterListLiveData.removeObservers(this);
            filterListLiveData = null;
        }
    }

    /**
     * Moves the selected state to the given thumbnail so only one is selected; passing the already
     * selected view does nothing.
     */
    private void selectIconView(View view) {
        if (selectedIcon == view) {
            return;
        }
        view.setSelected(true);

        if (selectedIcon != null) {
            selectedIcon.setSelected(false);
        }
        selectedIcon = view;
    }

    /**
     * Applies the same single-selection rule to the filter labels.
     */
    private void selectLabelView(View view) {
        if (selectedLabel == view) {
            return;
        }
        view.setSelected(true);

        if (selectedLabel != null) {
            selectedLabel.setSelected(false);
        }
        selectedLabel = view;
    }

    private void loadPreviewBitmap() {
        // The picture's label is used as the path to decode, sampled toward 1080 by 1250.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(getApplicationContext(),
                picture.getLabel(), FILTER_WIDTH, FILTER_HEIGHT);
        picView.setImageBitmap(bitmap);
        currentBitmap = bitmap;

        // -1: no filter applied yet
        if (-1 == picture.getIndex()) {
            // Only a picture with no filter applied hands its decoded bitmap to the view model as
            // the origin.
            viewModel.setOriginBitmap(bitmap);
        }
    }

    @Override
    protected void onContentViewSet() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Uses the same fullscreen immersive flags as the edit screen but leaves the status bar
        // icon style alone.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.general_result_bg));
    }

    @Override
    public void onClick(View v) {
        LogUtils.debug(TAG, "onClick");
        switch (v.getId()) {
            case R.id.scan_filter_back:
                finish();
                break;
            case R.id.scan_filter_save:
                // Saves whatever currentBitmap holds: the decoded preview if no filter was tapped,
                // otherwise the tapped filter's bitmap. filterType is stored as the picture's
                // index for the next visit.
                picture.setLabel(saveFilteredBitmap(currentBitmap));
                picture.setIndex(filterType);
                // Code 5 is one of the two codes PicturesEditActivity.onActivityResult checks
                // before refreshing the current page.
                setResult(5, null);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_filter);
        // The view model is created first because loadPicture comes from it.
        viewModel = new ViewModelProvider(this).get(PicturesFilterViewModel.class);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String filePath = bundle.getString("extra_scan_image_path");
            String entranceKey = bundle.getString("extra_entrance_key");

            if (!TextUtils.isEmpty(entranceKey)) {
                entranceType = entranceKey;
            }
            LogUtils.debug(TAG, "onCreate::mEntranceType is: " + entranceType);

            // A null picture finishes the activity without building any views.
            picture = viewModel.loadPicture(entranceType, filePath);

            if (picture != null) {
                filterType = picture.getIndex();
                // A picture with no filter yet opens with type 1 preselected rather than the -1
                // entry.
                if (filterType == -1) {
                    filterType = 1;
                }

                // Order matters: filterList must exist before setupViews hands it to the adapter,
                // and the views must exist before the observers update them.
                loadFilterItems();
                setupViews();
                observeLiveData();
            } else {
                LogUtils.debug(TAG, "mTempFilterPicBean is null");
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        releaseBitmaps();
        removeObservers();
        super.onDestroy();
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        /**
         * The adapter's own copy of the filters; only a non-empty list replaces it.
         */
        private List<FilterItem> items;

        FilterAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Ignored until filtersReady is set. After that it moves both selection marks to this row,
         * records its type and shows its bitmap in the preview.
         */
        private void onItemClicked(FilterViewHolder holder, final FilterItem item, View view) {
            if (filtersReady) {
                selectLabelView(holder.label);
                selectIconView(holder.thumbnail);
                filterType = item.type;
                currentBitmap = item.bitmap;
                picView.setImageBitmap(currentBitmap);
            } else {
                LogUtils.debug(TAG, "filter not init");
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, final int position) {
            final FilterItem item = items.get(position);
            if (item == null) {
                return;
            }

            holder.label.setText(item.name);

            if (item.bitmap != null) {
                // Each bound row with a bitmap writes it to a new file through saveFilteredBitmap
                // and loads the rounded thumbnail from that path. The isDestroyed check stops
                // loads once the activity is gone.
                if (!isDestroyed()) {
                    BitmapUtils.loadRoundImage(
                            holder.thumbnail,
                            saveFilteredBitmap(item.bitmap),
                            cornerRadius,
                            0);
                }
            }

            // Reapplies the selection marks to the row matching filterType, so a row scrolled back
            // into view shows its mark again.
            if (filterType == item.type) {
                selectIconView(holder.thumbnail);
                selectLabelView(holder.label);
            }
            // The lambda captures this holder and item, so a click acts on the row as it was last
            // bound.
            holder.itemView.setOnClickListener(view -> onItemClicked(holder, item, view));
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pic_filter, parent, false);
            return new FilterViewHolder(itemView);
        }

        /**
         * A null or empty list leaves the current items unchanged.
         */
        public void setFilters(List<FilterItem> newFilters) {
            if (newFilters != null && newFilters.size() > 0) {
                items.clear();
                items.addAll(newFilters);
            }
        }

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView label;

            public FilterViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.pic_filter_iv);
                label = itemView.findViewById(R.id.pic_filter_tv);
            }
        }
    }
}
