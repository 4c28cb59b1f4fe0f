/*
 * Shows the result of a shopping image search as a slide-up panel over the captured picture.
 * onCreate reads the bitmap and any crop rect from the intent, sets up a separately inflated slide
 * layout and subscribes to two LiveData streams of ShoppingViewModel. A loading signal shows the
 * placeholder container, and a result either builds one tab per ShopGroup with a grid list or
 * shows a blank page carrying an error code. Picking a tab moves the crop box to that group's
 * rect, unless a rect came with the intent, and swaps the grid's data. The crop rect goes back
 * into the intent on save, so a recreated activity starts from it.
 */
package com.coloros.ocrscanner.shopping;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coloros.ocrscanner.R;
import com.oplus.scanner.common.utils.ApplicationHolder;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.objects.SlideGestureHelper;
import com.coloros.ocrscanner.repository.network.shopping.ShoppingResult;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.oplus.scanner.common.utils.ToastUtils;
import com.coloros.ocrscanner.widget.BlankPage;
import com.coloros.ocrscanner.widget.CropImageView;
import com.garberex.appcompat.darkmode.b_2;
import com.garberex.appcompat.tablayout.COUITabLayout;

import org.jetbrains.annotations.NotNull;

public class ShoppingResultActivity extends BaseActivity {
    private static final String TAG = "ShoppingResultActivity";

    private static final int SPAN_COUNT_NARROW = 2;

    private static final int SPAN_COUNT_WIDE = 3;

    /**
     * Alpha that onCreate gives the drag view when b_2.b(this) returns true.
     */
    private static final float DRAG_VIEW_ALPHA = 0.2f;

    /**
     * Set to true by onBackPressed once slideLayout exists; subclasses can read it.
     */
    protected boolean backHandled;

    private View dragView;

    private BlankPage blankPage;

    private CropImageView cropImageView;

    private View contentLayout;

    private COUITabLayout tabLayout;

    private COUIRecyclerView recyclerView;

    /**
     * Value of the "extra_bitmap_from" extra; finish uses a fade transition only when it is "0".
     */
    private String fromSource;

    /**
     * Collapsed height of resultContainer, read from a dimension in onCreate and used by
     * applySlideHeight when isUp is false.
     */
    private int netViewHeight;

    private View resultContainer;

    private LinearLayout slideLayout;

    /**
     * Expanded height: screen height minus the panel top margin, the title height and the M9
     * dimension, e.g. 2400 - 200 - 150 - 50 = 2000 px.
     */
    private int slideMaxHeight;

    private Rect cropRect;

    private ShoppingResult shoppingResult;

    private MutableLiveData<Bitmap> bitmapLiveData;

    private ShoppingViewModel viewModel;

    /**
     * Wait before the blank page becomes visible in showEmptyState.
     */
    private final long DELAY_MILLIS = 50L;

    /**
     * True when the intent carried "extra_bitmap_rect"; cropToRect then leaves that rect in place
     * instead of moving to a group's rect.
     */
    private boolean hasInitialRect = false;

    private SlideGestureHelper slideGestureHelper = null;

    /**
     * Whether the result list gets a callback that finishes this activity
     */
    protected boolean shouldFinishOnEmpty() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.activity_shopping_result;
    }

    /**
     * When a subclass returns false, applySlideHeight leaves resultContainer's height alone but
     * still runs the unfold adjustment.
     */
    protected boolean shouldAdjustHeight() {
        return true;
    }

    /**
     * Does nothing below API 29. From API 30 it draws behind the system bars and pads the sliding
     * layout for the nav bar only with button navigation; on API 29 it uses the fullscreen layout
     * flag instead.
     */
    @Override
    protected void onContentViewSet() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setNavigationBarContrastEnforced(false);
                window.setDecorFitsSystemWindows(false);
                if (!DisplayUtils.isGestureNavigation()) {
                    applyBottomInset(findViewById(R.id.sliding_layout));
                }
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Clearing the light-status-bar flag keeps status bar icons light against the
            // transparent bar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // The nav bar is transparent only on fold screens with gesture navigation; otherwise a
            // solid color fills it.
            if (isFoldScreen()) {
                if (DisplayUtils.isGestureNavigation()) {
                    window.setNavigationBarColor(ContextCompat.getColor(this, R.color.coui_transparence));
                } else {
                    window.setNavigationBarColor(ContextCompat.getColor(this, R.color.language_picker_bg));
                }
            } else {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.document_edit_bottom_bg));
            }
        }
    }

    @Override
    protected void onShortcutBack() {
        shortcutManager.setShortcutAction("coloros.intent.action.SHOPPING_SCANNER");
    }

    /**
     * Picks slideMaxHeight for up and netViewHeight for down; layout params are set again only
     * when the height changes, which avoids a needless layout pass.
     */
    protected void applySlideHeight(boolean isUp) {
        int height = isUp ? slideMaxHeight : netViewHeight;
        if (shouldAdjustHeight()) {
            ViewGroup.LayoutParams layoutParams = resultContainer.getLayoutParams();
            if (layoutParams.height != height) {
                layoutParams.height = height;
                resultContainer.setLayoutParams(layoutParams);
            }
        }
        adjustViewHeightOnUnFold();
    }

    protected Bitmap getBitmap() {
        return viewModel.getBitmap();
    }

    @Override
    public void finish() {
        super.finish();
        // Comparing from the literal side makes a missing extra (null) simply skip the transition.
        if ("0".equals(fromSource)) {
            overridePendingTransition(R.anim.coui_fade_in_fast, R.anim.coui_fade_out_fast);
        }
    }

    /**
     * Called from the result observer with non-null results. On success it hides the placeholder
     * and blank page, rebuilds the tabs from the groups and loads the first tab; otherwise it
     * shows the empty state.
     */
    public void showResult(ShoppingResult result) {
        if (isFinishing() || isDestroyed()) {
            LogUtils.debug(TAG, "onLoaded activity is finish");
            return;
        }
        // Both lists must be non-empty. Every position below groups.size() must also have an entry
        // in resultMaps, because selectTab reads resultMaps by tab index.
        if (result != null && !result.resultMaps.isEmpty() && !result.groups.isEmpty()) {
            shoppingResult = result;
            contentLayout.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            blankPage.setVisibility(View.GONE);
            tabLayout.B0();
            if (shoppingResult != null && shoppingResult.groups != null) {
                for (ShoppingResult.ShopGroup group : shoppingResult.groups) {
                    tabLayout.Z(tabLayout.y0().w(getString(group.supplierId)));
                }
                // Fills the grid for the first group straight away, before any tab callback fires.
                selectTab(0);
            }
            try {
                tabLayout.setTabMode(1);
                tabLayout.requestLayout();
            } catch (Exception ex) {
                LogUtils.error(TAG, "notifyDataSetChanged exception: " + ex.getMessage());
                // A failure while switching tab mode closes the activity rather than leaving a
                // half-built panel.
                finish();
            }
            restoreShortDialog = true;
            return;
        }

        LogUtils.debug(TAG, "shoppingResult is isEmpty");
        contentLayout.setVisibility(View.GONE);
        // A null result gives error code 0 to the blank page; otherwise the result's resultCount
        // is passed.
        showEmptyState(result != null ? result.resultCount : 0);
    }

    /**
     * The network state and text are set at once, while visibility waits DELAY_MILLIS on the blank
     * page's own message queue.
     */
    private void showEmptyState(int errorCode) {
        resultContainer.setVisibility(View.GONE);

        // Resize the blank page on unfolded screens
        adjustViewHeightOnUnFold();

        blankPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                blankPage.setVisibility(View.VISIBLE);
            }
        }, DELAY_MILLIS);
        blankPage.updateNetworkState(errorCode, R.string.shopping_no_product);
    }

    /**
     * Driven by needLoadingLiveData being true: resultContainer serves as the loading area, so it
     * is the only one of the three views shown.
     */
    public void showPlaceholder() {
        contentLayout.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        blankPage.setVisibility(View.GONE);
    }

    /**
     * Views are looked up in slideLayout, not the activity content, because slideLayout is
     * inflated without a parent; this must run after slideLayout is assigned in onCreate.
     */
    private void initViews() {
        contentLayout = slideLayout.findViewById(R.id.content_layout);

        tabLayout = (COUITabLayout) slideLayout.findViewById(R.id.couiTablayout);
        tabLayout.Y(new COUITabLayout.d_2() {
            @Override
            public void a(COUITabLayout.g_2 tab) {
                // The value from tab.f() is used as the index into the groups and resultMaps
                // lists.
                selectTab(tab.f());
            }

            @Override
            public void b(COUITabLayout.g_2 tab) {
            }

            @Override
            public void c(COUITabLayout.g_2 tab) {
            }
        });

        recyclerView = (COUIRecyclerView) slideLayout.findViewById(R.id.recycler_view);
    }

    /**
     * Works only when no rect came from the intent and the crop view still has a live background
     * bitmap; the group's rect is passed with the result's imageWidth and imageHeight to
     * ShoppingResult.scaleRect before it becomes the crop rect.
     */
    public void cropToRect(ShoppingResult result, Rect rect) {
        if (!hasInitialRect && cropImageView != null && cropImageView.getBgBitmap() != null
            && !cropImageView.getBgBitmap().isRecycled()) {
            Rect bestRect = ShoppingResult.scaleRect(
                cropImageView.getBgBitmap(),
                rect,
                result.imageWidth,
                result.imageHeight);
            cropImageView.setCropRect(bestRect);
        }
    }

    @Override
    public void onBackPressed() {
        if (slideLayout != null) {
            // Records the press, then closes the activity as usual.
            backHandled = true;
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Navigation mode may change while the activity lives, so the nav bar color and bottom inset
     * are set again before the configuration goes to super.
     */
    @Override
    public void onConfigurationChanged(@NotNull @NonNull Configuration newConfig) {
        LogUtils.debug("watch_config_change", "ShoppingResultActivity,  onConfigurationChanged()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (DisplayUtils.isGestureNavigation()) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.coui_transparence));
            } else {
                getWindow()
                    .setNavigationBarColor(ContextCompat.getColor(this, R.color.language_picker_bg));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    applyBottomInset(findViewById(R.id.sliding_layout));
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * setContentView must come before the findViewById calls, and the view model must exist before
     * it is set as the crop and refresh listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("watch_config_change", "shoppingResultActivity onCreate");
        setContentView(getLayoutId());
        netViewHeight = getResources()
            .getDimensionPixelSize(R.dimen.shopping_view_net_height);
        slideMaxHeight =
            DisplayUtils.getScreenHeight() - getResources()
                .getDimensionPixelSize(R.dimen.bottom_panel_margin_top)
                - getResources().getDimensionPixelSize(R.dimen.result_title_height) - getResources()
                .getDimensionPixelSize(R.dimen.M9);

        dragView = findViewById(R.id.drag_view);
        if (b_2.b(this)) {
            if (dragView != null) {
                dragView.setAlpha(DRAG_VIEW_ALPHA);
            }
        }

        // Inflated without a parent; SlideGestureHelper attaches it in initSlideHelper, and the
        // result views are found inside it.
        slideLayout =
            (LinearLayout) getLayoutInflater().inflate(R.layout.slide_shop_layout, null);
        cropImageView = findViewById(R.id.iv_photo);
        viewModel = new ViewModelProvider(this).get(ShoppingViewModel.class);
        cropImageView.setOnCropChangedListener(viewModel);
        resultContainer = slideLayout.findViewById(R.id.result_container);
        blankPage = slideLayout.findViewById(R.id.blankPage);
        blankPage.setOnRefreshListener(viewModel);
        initViews();
        initSlideHelper();

        Intent intent = getIntent();
        fromSource = intent.getStringExtra("extra_bitmap_from");
        // Present on first launch from the caller or after onSaveInstanceState wrote it back into
        // the intent.
        if (intent.hasExtra("extra_bitmap_rect")) {
            cropRect = intent.getParcelableExtra("extra_bitmap_rect");
            hasInitialRect = true;
        }
        Bitmap bitmap = getBitmap();
        // A missing or recycled bitmap shows an error toast and finishes; observers are still
        // registered afterwards.
        if (bitmap == null || bitmap.isRecycled()) {
            LogUtils.debug(TAG, "onCreate bitmap is bad, finish!");
            ToastUtils.show(this, R.string.unknown_error);
            finish();
        } else {
            viewModel.setBitmap(bitmap);
            FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) cropImageView.getLayoutParams();
            layoutParams.width = bitmap.getWidth();
            layoutParams.height = bitmap.getHeight();
            // Small images are centered in the top half: screen 2000, bitmap height 600 < 1000
            // gives (1000 - 600) / 2 = 200. Larger images get the status bar height on fold
            // screens, else 0.
            layoutParams.topMargin =
                bitmap.getHeight() < DisplayUtils.getScreenHeight() / 2 ? (DisplayUtils.getScreenHeight() / 2
                    - bitmap.getHeight()) / 2 : (isFoldScreen()) ? DisplayUtils.getStatusBarHeight(this) : 0;
            cropImageView.setIsFirstShopping(true);
            cropImageView.setImageData(bitmap, cropRect, false);
        }
        observeViewModel();
    }

    /**
     * Both LiveData fields are checked for null and observed with this activity as owner, so
     * updates stop after onDestroy.
     */
    private void observeViewModel() {
        if (viewModel.resultLiveData != null) {
            viewModel.resultLiveData.observe(this, result -> {
                handleResult(result);
            });
        }
        if (viewModel.needLoadingLiveData != null) {
            viewModel.needLoadingLiveData.observe(this, needLoading -> {
                handleLoading(needLoading);
            });
        }
    }

    private void handleResult(ShoppingResult result) {
        if (result != null) {
            showResult(result);
        }
    }

    /**
     * A false value is ignored; the placeholder is hidden by showResult or showPlaceholder's
     * counterparts, not here.
     */
    private void handleLoading(Boolean needLoading) {
        if (needLoading) {
            showPlaceholder();
        }
    }

    /**
     * The view model is released and observers removed before super, and Glide's memory cache for
     * the whole application is cleared afterwards.
     */
    @Override
    public void onDestroy() {
        viewModel.release();
        LogUtils.debug("watch_config_change", "shoppingResultActivity onDestroy");
        removeObservers();
        super.onDestroy();
        Glide.get(ApplicationHolder.getApplication()).clearMemory();
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Prefers the view model's current crop rect over the one from the intent, so a recreated
     * activity restores the user's last crop.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        getIntent().putExtra("extra_bitmap_rect", viewModel.getCropRect() != null ? viewModel.getCropRect() : cropRect);
    }

    private void removeObservers() {
        if (bitmapLiveData != null) {
            bitmapLiveData.removeObservers(this);
            bitmapLiveData = null;
        }
        if (viewModel.resultLiveData != null) {
            viewModel.resultLiveData.removeObservers(this);
        }
        if (viewModel.needLoadingLiveData != null) {
            viewModel.needLoadingLiveData.removeObservers(this);
        }
    }

    /**
     * Builds the adapter and grid once, on the first call, and reuses it for later tabs, replacing
     * only its data.
     */
    private void selectTab(int position) {
        if (shoppingResult != null && position < shoppingResult.groups.size()) {
            ShoppingResult.ShopGroup group = shoppingResult.groups.get(position);
            if (group != null) {
                if (shoppingResult.needCrop && group.rect != null) {
                    cropToRect(shoppingResult, group.rect);
                }
            }
        }
        ShoppingAdapter adapter;
        if (recyclerView.getAdapter() == null) {
            // Small screens get 2 columns, others 3.
            int spanCount = DeviceUtils.DisplayHelper.isSmallScreen(this) ? SPAN_COUNT_NARROW : SPAN_COUNT_WIDE;
            LogUtils.debug(TAG, "span: " + spanCount);
            GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int itemPosition) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // View type 1 fills the whole row, e.g. 3 spans out of 3; every other item
                    // takes one column.
                    if (adapter != null && adapter.getItemViewType(itemPosition) == 1) {
                        return layoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
            recyclerView.setLayoutManager(layoutManager);
            // Only when shouldFinishOnEmpty is true does the adapter get a callback, and that
            // callback checks the activity is still alive before finishing.
            Runnable finishCallback = shouldFinishOnEmpty() ? () -> {
                if (!isFinishing() && !isDestroyed()) {
                    finish();
                }
            } : null;
            adapter = new ShoppingAdapter(this, shouldFinishOnEmpty(), finishCallback);
            recyclerView.setAdapter(adapter);
        } else {
            adapter = (ShoppingAdapter) recyclerView.getAdapter();
        }
        if (shoppingResult != null && adapter != null) {
            adapter.setData(shoppingResult.resultMaps.get(position));
            adapter.notifyDataSetChanged();
            // Posted so the scroll runs after the list has handled the data change.
            recyclerView.post(() -> scrollToTop());
        }
    }

    /**
     * Dismissing the slide panel finishes the activity. Touches the helper passes on go to the
     * crop image's parent, whose return value reports whether they were consumed.
     */
    private void initSlideHelper() {
        slideGestureHelper = new SlideGestureHelper(this);
        slideGestureHelper.attachTo(slideLayout);
        slideGestureHelper.setCallback(new SlideGestureHelper.Callback() {
            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public boolean dispatchTouchToBackground(@NotNull MotionEvent event) {
                return ((ViewGroup) cropImageView.getParent()).dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Only on unfolded displays, the blank page gets the dp_200 height; layout params are set
     * again only when it differs.
     */
    private void adjustViewHeightOnUnFold() {
        if (DeviceUtils.DisplayHelper.isUnfolded(this)) {
            ViewGroup.LayoutParams layoutParams = blankPage.getLayoutParams();
            int emptyViewHeightOnUnFold = getResources()
                .getDimensionPixelSize(R.dimen.dp_200);
            if (layoutParams.height != emptyViewHeightOnUnFold) {
                LogUtils.debug(TAG, "updateViewHeightOnUnFold");
                layoutParams.height = emptyViewHeightOnUnFold;
                blankPage.setLayoutParams(layoutParams);
            }
        }
    }
}
