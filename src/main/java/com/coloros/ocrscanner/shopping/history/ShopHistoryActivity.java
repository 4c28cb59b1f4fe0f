/*
 * Shows the shopping scan history as a grid in which date header rows span the full width, and
 * lets the user select and delete records. onCreate sets up the views and calls loadHistory.
 * loadHistory queries the repository on a background thread and posts the list to onHistoryLoaded
 * on the UI thread, which stores it, recounts the non-header rows and then either builds the
 * RecyclerView or pushes the data to the existing adapter. Select mode can be entered from the
 * options menu or by a long press; it swaps in a menu with a select-all checkbox and slides up the
 * bottom bar that holds the delete item. The adapter's selection callbacks and the checkbox
 * listener drive each other, and m_suppressCheckChange swallows the checkbox events that the code
 * raises itself.
 */
package com.coloros.ocrscanner.shopping.history;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.ActionMenuView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.ToolbarActivity;
import com.coloros.ocrscanner.repository.local.shopping.history.ShopHistoryRecord;
import com.coloros.ocrscanner.repository.local.shopping.history.ShopHistoryRepository;
import com.oplus.scanner.common.utils.ClickUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.StatusBarUtils;
import com.oplus.scanner.common.utils.ThreadUtils;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * toolbar, selectionMode, applySelectionMode, applyWindowPadding and isPortrait are not declared
 * here, so they come from ToolbarActivity, which holds the toolbar and the selection-mode state
 * this class reads and changes.
 */
public class ShopHistoryActivity extends ToolbarActivity {
    private static final String TAG = "ShopHistoryActivity";
    private static final int MODE_NORMAL = 0;
    /**
     * setupRecyclerView picks one of these column counts once, by orientation; a date header fills
     * every column and a record takes one.
     */
    private static final int SPAN_COUNT_PORTRAIT = 4;
    private static final int SPAN_COUNT_LANDSCAPE = 6;
    private static final int STATE_SHOWN = 1;
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_SELECTED = 1;
    private static final int STATE_ALL = 1;
    private static final int STATE_NONE = 0;

    // v_ variables for UI objects
    private COUIRecyclerView v_recyclerView;
    /**
     * Stays null until the first load result arrives, and most paths test it first, so menu
     * actions taken before then do nothing.
     */
    private HistoryAdapter v_adapter;
    /**
     * Set in onCreateOptionsMenu, then cleared and re-inflated in place to switch between the edit
     * menu and the select menu.
     */
    private Menu v_optionsMenu;
    private COUINavigationView v_navigationView;
    /**
     * First item of the bottom navigation menu; updateDeleteButton redraws its enabled state and
     * tinted icon.
     */
    private MenuItem v_deleteMenuItem;
    private TextView v_noDataView;
    private LottieAnimationView v_emptyAnimView;
    /**
     * Action view of the select-all item; it exists only after setupSelectMenu has run, which the
     * selection callbacks assume.
     */
    private COUICheckBox v_selectAllCheckBox;

    // m_ variables for member state
    private List<ShopHistoryRecord> m_historyItems;
    private int m_spanCount;
    /**
     * Number of rows that are not date headers; it decides whether the select entry is enabled and
     * whether select-all has covered every row.
     */
    private int m_deletableCount;
    /**
     * Raised just before the code sets the checkbox state itself, so the listener call that
     * follows is ignored once; onSelectAllStateChanged lowers it again.
     */
    private boolean m_suppressCheckChange;
    /**
     * True from onRestart until that reload is applied; it makes onHistoryLoaded use refreshData
     * instead of setData and skip disabling the delete button.
     */
    private boolean m_reloadPending;
    /**
     * Pointer count of the last touch seen by the RecyclerView's intercept hook.
     */
    private int m_pointerCount = 0;
    private ShopHistoryRepository m_historyRepository;
    private HistoryGridDecoration m_gridDecoration;
    private PathInterpolator m_interpolator =
            new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    private static final int ANIM_DURATION_MS = 300;
    private static final int TOOLBAR_PADDING_DP = 44;


    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        // The transparent bar colour set here is the browse-state colour; updateBottomBar switches
        // between it and white.
        getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(),
                R.color.coui_transparence));
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves selection instead of closing: the edit menu returns, its
        // select entry enabled only if deletable rows exist, and the adapter drops its selection
        // mode.
        if (selectionMode) {
            applySelectionMode(false);
            if (v_adapter != null) {
                showEditMenu(m_deletableCount > 0);
                v_adapter.exitSelectMode();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the icon fresh from the vector resource on each call. When b_2.b(this) is true,
     * enabled uses white; otherwise it uses the normal navigation colour; disabled uses the same
     * disable colour in both cases.
     */
    private void updateDeleteButton(boolean enable) {
        v_deleteMenuItem.setEnabled(enable);
        VectorDrawableCompat vectorDrawableCompat =
                VectorDrawableCompat.create(getResources(), R.drawable.ic_shopping_history_delete, getTheme());
        // If the drawable can't be created, the enabled state has already changed but the old icon
        // stays.
        if (vectorDrawableCompat == null) {
            LogUtils.debug(TAG, "vectorDrawableCompat is null");
            return;
        }
        if (com.garberex.appcompat.darkmode.b_2.b(this)) {
            if (enable) {
                vectorDrawableCompat.setTint(getColor(R.color.coui_color_white));
            } else {
                vectorDrawableCompat.setTint(
                        getColor(R.color.color_navigation_item_disable_color));
            }
        } else if (enable) {
            vectorDrawableCompat.setTint(getColor(R.color.color_navigation_item_normal_color));
        } else {
            vectorDrawableCompat.setTint(getColor(R.color.color_navigation_item_disable_color));
        }
        v_deleteMenuItem.setIcon(vectorDrawableCompat);
    }

    private void enterSelectMode(boolean isLongPress) {
        setupSelectMenu();
        updateBottomBar(true, isLongPress);
    }

    /**
     * Requires v_optionsMenu to be set by onCreateOptionsMenu first, because it is cleared without
     * a null check.
     */
    private void setupSelectMenu() {
        setSubtitleHint(false);
        applySelectionMode(true);
        v_optionsMenu.clear();
        getSupportActionBar().setTitle(getString(R.string.select_item));
        getMenuInflater().inflate(R.menu.menu_shopping_history_select, v_optionsMenu);
        MenuItem choiceItem = v_optionsMenu.findItem(R.id.chioce_all);
        if (choiceItem != null) {
            View menuItemActionView = choiceItem.getActionView();
            // Drops the action view's own padding and gives it an end margin from a dimension
            // resource instead.
            menuItemActionView.setPaddingRelative(0, 0, 0, 0);
            ActionMenuView.LayoutParams actionMenuLayoutParams = (ActionMenuView.LayoutParams) menuItemActionView.getLayoutParams();
            actionMenuLayoutParams.setMarginEnd(getResources()
                    .getDimensionPixelOffset(R.dimen.toolbar_checkbox_margin));
            menuItemActionView.setLayoutParams(actionMenuLayoutParams);

            // Each inflation of the select menu yields a new action view, so the listener has to
            // be attached again each time.
            v_selectAllCheckBox = (COUICheckBox) choiceItem.getActionView();
            if (v_selectAllCheckBox == null) {
                return;
            }
            v_selectAllCheckBox.setOnStateChangeListener((cuiCheckBox, stateInt) -> onSelectAllStateChanged(cuiCheckBox, stateInt));
        }
    }

    /**
     * Looks the item up before enabling it, so a null menu, or an id missing from the menu
     * currently shown (such as chioce while the select menu is up), is simply ignored.
     */
    private void setMenuItemEnabled(int itemId, Menu menu, boolean enabled) {
        if (menu != null && menu.findItem(itemId) != null) {
            menu.findItem(itemId).setEnabled(enabled);
        }
    }

    /**
     * So a size of 0 or 1 shows the empty text and plays the animation, while two or more rows
     * show the grid and cancel any running animation.
     */
    private void updateEmptyState() {
        // A lone date header counts as empty
        if (m_historyItems.size() > 1) {
            v_recyclerView.setVisibility(View.VISIBLE);
            v_noDataView.setVisibility(View.GONE);
            v_emptyAnimView.setVisibility(View.GONE);
            if (v_emptyAnimView.isAnimating()) {
                v_emptyAnimView.cancelAnimation();
            }
        } else {
            // showEditMenu also hides the bottom bar, so emptying the list from select mode leaves
            // the selection UI.
            showEditMenu(m_deletableCount > 0);
            v_noDataView.setVisibility(View.VISIBLE);
            v_recyclerView.setVisibility(View.GONE);
            v_emptyAnimView.setVisibility(View.VISIBLE);
            v_emptyAnimView.playAnimation();
        }
    }

    private void updateBottomBar(boolean inSelectMode, boolean isLongPress) {
        if (!inSelectMode) {
            hideNavigationBar();
            getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(),
                    R.color.coui_transparence));
        } else {
            // The delete button starts disabled; only the long-press path ends with it enabled.
            updateDeleteButton(false);
            if (isLongPress) {
                updateDeleteButton(true);
            }
            showNavigationBar();
            getWindow().setNavigationBarColor(ContextCompat.getColor(getBaseContext(),
                    R.color.coui_color_white));
        }
    }

    /**
     * Moves the bar down by its own height, makes it visible, then animates translationY back to 0
     * over 300 ms. The null listener removes the end callback that hideNavigationBar may have
     * left, which would otherwise set the bar to GONE after this animation.
     */
    private void showNavigationBar() {
        v_navigationView.clearAnimation();
        v_navigationView.setTranslationY(v_navigationView.getHeight());
        v_navigationView.setVisibility(View.VISIBLE);
        v_navigationView
                .animate()
                .translationY(0)
                .setListener(null)
                .setInterpolator(m_interpolator)
                .setDuration(ANIM_DURATION_MS)
                .start();
    }

    private void setSubtitleHint(boolean state) {
        if (state) {
            toolbar.setSubtitle(R.string.scanner_shop_click_index);
        } else {
            toolbar.setSubtitle(null);
        }
    }

    /**
     * Each selected id is deleted in turn on the calling thread, here the callback of the delete
     * button. The reload that follows runs asynchronously, and the title returns to the
     * no-selection prompt.
     */
    private void deleteSelectedItems() {
        if (v_adapter != null) {
            List<Integer> indices = v_adapter.getSelectedIds();
            for (int i = 0; i < indices.size(); i++) {
                if (m_historyRepository != null) {
                    m_historyRepository.delete(this, indices.get(i));
                }
            }
            loadHistory();
            getSupportActionBar().setTitle(getString(R.string.select_item));
        }
    }

    /**
     * The singleton repository is fetched on first use, so queryHistoryItems can rely on it. Each
     * call starts its own background query, and whichever result is posted last is the one kept.
     */
    private void loadHistory() {
        if (m_historyRepository == null) {
            m_historyRepository = ShopHistoryRepository.getInstance();
        }
        ThreadUtils.runInBackground(() -> queryHistoryItems());
    }

    private int getSelectedCount() {
        return v_adapter.getSelectedCount();
    }

    /**
     * Counts only non-header rows; for example, [header, a, b, header, c] gives 3.
     */
    private int countDeletable(List<ShopHistoryRecord> items) {
        int deletableCount = 0;
        for (ShopHistoryRecord item : items) {
            if (!item.isDateHeader()) {
                deletableCount++;
            }
        }
        return deletableCount;
    }

    /**
     * Slides the bar down by its height over 300 ms and sets it to GONE only when the animation
     * ends, so it stays visible while it slides.
     */
    private void hideNavigationBar( ) {
        v_navigationView.clearAnimation();
        v_navigationView
                .animate()
                .translationY(v_navigationView.getHeight())
                .setInterpolator(m_interpolator)
                .setDuration(ANIM_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        v_navigationView.clearAnimation();
                        v_navigationView.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    private void setupRecyclerView() {
        int spanCount = isPortrait() ? SPAN_COUNT_PORTRAIT : SPAN_COUNT_LANDSCAPE;
        m_spanCount = spanCount;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        // With 4 columns, a header gets span 4 and each record gets span 1, so every header begins
        // a new row and a full row holds 4 records.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ShopHistoryRecord item =
                        m_historyItems.get(position);
                // Date headers span the whole row
                return item.isDateHeader() ? m_spanCount : 1;
            }
        });
        v_recyclerView.setLayoutManager(gridLayoutManager);
        int horizontalSpacing =
                getResources().getDimensionPixelSize(R.dimen.document_grid_spacing);
        int verticalSpacing =
                getResources().getDimensionPixelSize(R.dimen.document_grid_date_spacing);
        // The decoration gets the spacing and the current list, so it can space header rows apart
        // from record cells.
        m_gridDecoration =
                new HistoryGridDecoration(m_spanCount, horizontalSpacing,
                        verticalSpacing, false, m_historyItems);
        v_recyclerView.addItemDecoration(m_gridDecoration);

        v_adapter = new HistoryAdapter(this, m_historyItems);
        v_adapter.setHasStableIds(true);
        v_recyclerView.setAdapter(v_adapter);
        // Starts the grid scrolled to its last item.
        v_recyclerView.scrollToPosition(v_adapter.getItemCount() - 1);
        v_adapter.setSelectionListener(new HistoryAdapter.SelectionListener() {
            @Override
            public void onItemClick(String resultId) {
                // Opens the tapped record by its result id through DocumentRouter.
                DocumentRouter.openDocument(ShopHistoryActivity.this, resultId, "1");
            }

            @Override
            public void onSelectCountChanged(int state) {
                LogUtils.debug(TAG, "onSelectListen count = " + state);
                updateDeleteButton(state > 0);
                if (m_deletableCount > 0 && m_deletableCount == state) {
                    m_suppressCheckChange = true;
                    v_selectAllCheckBox.setState(2);
                } else if (v_selectAllCheckBox.getState() == 2) {
                    m_suppressCheckChange = true;
                    v_selectAllCheckBox.setState(STATE_NONE);
                }
                getSupportActionBar().setTitle(state > 0 ? getString(R.string.select_confim, state) : getString(R.string.select_item));
            }

            @Override
            public void onLongPress() {
                enterSelectMode(true);
                updateDeleteButton(true);
            }
        });
    }

    private void initViews() {
        setSubtitleHint(true);
        v_recyclerView = (COUIRecyclerView) findViewById(R.id.content_view);
        v_navigationView = (COUINavigationView) findViewById(R.id.navigation_view);
        v_navigationView.setNeedTextAnim(true);
        v_navigationView.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));
        // The delete action is taken to be the first navigation item.
        v_deleteMenuItem = v_navigationView.getMenu().getItem(0);
        updateDeleteButton(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.scanner_shop_history_title);
        }
        v_noDataView = (TextView) findViewById(R.id.tv_no_data);
        v_emptyAnimView = (LottieAnimationView) findViewById(R.id.ic_shop_no_history_av);
        // The Lottie asset for the empty state is chosen by b_2.b(this).
        if (com.garberex.appcompat.darkmode.b_2.b(this)) {
            v_emptyAnimView.setAnimation("noshophistorydark.json");
        } else {
            v_emptyAnimView.setAnimation("noshophistorylight.json");
        }
        ((SimpleItemAnimator) v_recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
        // Returns false so touches carry on to the children; it only records how many pointers
        // each event has.
        v_recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                LogUtils.debug(TAG, " onInterceptTouchEvent " + e.getPointerCount());
                m_pointerCount = e.getPointerCount();
                return false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            applyWindowPadding(findViewById(R.id.content), true, true);
        } else {
            applyWindowPadding(findViewById(R.id.content), true, true);
        }
        StatusBarUtils.setStatusBarColor(this,
                getResources().getColor(R.color.coui_color_background_with_card));
        // Sets a 44 dp top padding on the toolbar's grandparent when that is a ViewGroup.
        if (toolbar.getParent().getParent() instanceof ViewGroup) {
            ((ViewGroup) toolbar.getParent().getParent())
                    .setPaddingRelative(0, DisplayUtils.dp2px(this, TOOLBAR_PADDING_DP), 0, 0);
        }
        if (toolbar.getParent() instanceof AppBarLayout) {
            ((AppBarLayout) toolbar.getParent())
                    .setBackgroundColor(getResources().getColor(R.color.coui_color_background_with_card));
        }
        findViewById(R.id.content).setBackgroundColor(
                getResources().getColor(R.color.coui_color_background_with_card));
    }

    /**
     * Runs on the background thread that loadHistory starts; the repository was set just before.
     */
    private void queryHistoryItems() {
        List<ShopHistoryRecord> items = m_historyRepository.queryAll(this);
        // The count is taken on the UI thread in onHistoryLoaded, so the menu code sees the count
        // that matches the new list.
        postHistoryLoaded(items);
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteSelectedItems();
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        // A fast repeat tap is reported as handled, so no second set of delete and cancel buttons
        // appears.
        if (ClickUtils.isFastDoubleClick()) {
            return true;
        }
        // Only the delete button has a callback, which goes through onDeleteConfirmed to
        // deleteSelectedItems; cancel does nothing more.
        new com.garberex.appcompat.dialog.a_2(this, R.style.COUIAlertDialog_Bottom)
                .setNeutralButton(R.string.scanner_shop_delete_text, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(R.string.historic_select_cancel, null)
                .show();
        return true;
    }

    /**
     * Runs on the UI thread. The raw list is cast unchecked to records, and the header-free count
     * is taken before any menu or empty-state code reads it.
     */
    private void onHistoryLoaded(List historyList) {
        m_historyItems = (List<ShopHistoryRecord>) historyList;
        m_deletableCount = countDeletable(m_historyItems);
        // Here chioce is enabled for any non-empty list, headers included, while
        // onCreateOptionsMenu and showEditMenu use m_deletableCount.
        setMenuItemEnabled(R.id.chioce, v_optionsMenu, m_historyItems.size() > 0);
        updateEmptyState();
        // A normal load disables the delete button; a reload after a restart leaves it as it is.
        if ((v_deleteMenuItem != null) && !m_reloadPending) {
            updateDeleteButton(false);
        }
        // The first result builds the grid. Later results reuse the adapter and give the
        // decoration the new list, so spacing matches the rows.
        if (v_adapter == null) {
            setupRecyclerView();
        } else {
            if (m_reloadPending) {
                v_adapter.refreshData(m_historyItems);
                m_reloadPending = false;
            } else {
                v_adapter.setData(m_historyItems);
            }
            if (m_gridDecoration != null) {
                m_gridDecoration.setItems(m_historyItems);
            }
            // Only a completely empty list turns off the base class's selection mode here; a list
            // holding just a header does not.
            if (m_historyItems.size() == 0) {
                applySelectionMode(false);
            }
        }
    }

    /**
     * The first event after a self-made change is ignored. State 2 selects every row and, if
     * anything ended up selected, enables delete and shows the count in the title. Any other state
     * clears the selection, disables delete and shows the prompt.
     */
    private void onSelectAllStateChanged(COUICheckBox checkBox, int state) {
        if (m_suppressCheckChange) {
            m_suppressCheckChange = false;
            return;
        }
        if (state == 2) {
            v_adapter.selectAll();
            if (getSelectedCount() > 0) {
                updateDeleteButton(true);
                getSupportActionBar().setTitle(getString(R.string.select_confim, getSelectedCount()));
            }
        } else {
            v_adapter.clearSelection();
            updateDeleteButton(false);
            getSupportActionBar().setTitle(getString(R.string.select_item));
        }
    }

    private void postHistoryLoaded(List<ShopHistoryRecord> items) {
        runOnUiThread(() -> onHistoryLoaded(items));
    }

    /**
     * Returns to browsing: hint subtitle, edit menu with chioce enabled by hasDeletable, history
     * title, and bottom bar hidden. Without a menu, only the title and bar are updated.
     */
    private void showEditMenu(boolean hasDeletable) {
        if (v_optionsMenu != null) {
            setSubtitleHint(true);
            v_optionsMenu.clear();
            getMenuInflater().inflate(R.menu.menu_shopping_history_edit, v_optionsMenu);
            setMenuItemEnabled(R.id.chioce, v_optionsMenu, hasDeletable);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.scanner_shop_history_title);
        }
        updateBottomBar(false, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_history);
        initViews();
        loadHistory();
    }

    @Override
    protected boolean shouldWrapBaseContext() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.v_optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_shopping_history_edit, v_optionsMenu);
        setMenuItemEnabled(R.id.chioce, menu, m_deletableCount > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        m_reloadPending = true;
        loadHistory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.chioce:
                if (v_adapter != null) {
                    v_adapter.enterSelectMode();
                    enterSelectMode(false);
                }
                break;
            case android.R.id.home:
                // Up mirrors onBackPressed but calls finish() when no selection is active.
                if (selectionMode) {
                    applySelectionMode(false);
                    if (v_adapter != null) {
                        showEditMenu(m_deletableCount > 0);
                        v_adapter.exitSelectMode();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the pointer count of the last intercepted touch event.
     *
     * @return int
     */
    public int getPointerCount() {
        return m_pointerCount;
    }
}
