/*
 * Shows the chosen source and target languages and lets the user change them in a dialog with two
 * number pickers. Picker positions are indexes into LanguageConfig tables from LanguageRepository.
 * The default table feeds the source picker; the target picker is refilled from the origin,
 * secondary or default table depending on the source. The indexes and the language ids are kept in
 * step through indexOf and languageAt. onFinishInflate finds the child views and builds the
 * dialog, so it must run before any picker method. Choices take effect only on confirm; abandoned
 * picks are undone by restoreIfChanged when the dialog next opens.
 */
package com.coloros.ocrscanner.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.coloros.ocrscanner.DocumentRouter;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.base.BaseActivity;
import com.coloros.ocrscanner.repository.local.Language;
import com.coloros.ocrscanner.repository.local.LanguageConfig;
import com.coloros.ocrscanner.repository.local.LanguageRepository;
import com.coloros.ocrscanner.utils.CommonUtils;
import com.coloros.ocrscanner.utils.DeviceUtils;
import com.coloros.ocrscanner.utils.DisplayUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.coloros.ocrscanner.utils.StatisticsUtils;
import com.garberex.appcompat.cardlist.COUICardListSelectedItemLayout;
import com.garberex.appcompat.panel.c_2;
import com.garberex.appcompat.picker.COUINumberPicker;
import com.garberex.appcompat.toolbar.COUIToolbar;
import scanengine.ScanEngine;

import java.util.HashMap;
import java.util.Locale;

public class LanguagePicker extends LinearLayout {
    private static final String TAG = "LanguagePicker";
    
    /**
     * Rows each picker shows at once.
     */
    private static final int PICKER_ROW_NUMBER = 3;
    /**
     * Half turn applied to the title arrow in right-to-left layouts so it points the other way.
     */
    private static final float ROTATION_ANGLE = 180;
    /**
     * Placeholder value for the target picker while its range and labels are swapped.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * 非折叠屏弹窗高度
     */
    private static final int DEFAULT_DIALOG_HEIGHT = 405;

    /**
     * 巨屏折叠屏弹窗高度
     */
    private static final int FOLD_DIALOG_HEIGHT = 450;

    /**
     * When false, taps on this view do nothing. At inflation time it also gives the target label
     * end padding.
     */
    private boolean popupEnabled = true;
    /**
     * When false, no swap is offered, whatever the repository says.
     */
    private boolean switchLanguageEnabled = true;

    private ImageView titleArrow;

    private TextView fromLanguageView;
    private TextView toLanguageView;
    private COUINumberPicker originPicker;
    private COUINumberPicker targetPicker;
    private c_2 bottomSheetDialog;

    /**
     * Positions within the pickers, distinct from the language ids held in originLanguage and
     * targetLanguage.
     */
    private int originPickerValue;
    private int targetPickerValue;
    private int originLanguage;
    private int targetLanguage;

    private LanguageChangeListener listener;

    /**
     * Loaded lazily by initData. This table drives the source picker and is the fallback target
     * table.
     */
    private LanguageConfig defaultLanguageData;

    private LanguageConfig originLanguageData;

    private LanguageConfig secondaryLanguageData;
    private ImageView popupArrow;
    private LayoutInflater inflater;

    public LanguagePicker(Context context) {
        this(context, null);
    }

    public LanguagePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguagePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LanguagePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds the target picker for the given source: it picks the table, sets the range and
     * labels, then selects toLanguage's index. With refreshUI false only the picker changes; with
     * true it also rewrites the target label and the title arrow.
     */
    private void updateLanguagePickers(int fromLanguage, int toLanguage, boolean refreshUI) {
        LogUtils.debug(TAG, "updateLanguageToValue fromValue:" + fromLanguage + " toValue "
                + toLanguage + " updateResultUI is:"+ refreshUI);

        String[] toLanguageData = null;
        targetLanguage = toLanguage;
        // Old labels and value are cleared before the range changes, so labels from one table are
        // never paired with another table's range.
        targetPicker.setDisplayedValues(null);
        targetPicker.setValue(INVALID_VALUE);

        // 0: Chinese, 1: English, 6: Hindi
        if (fromLanguage == 0) {
            targetPicker.setMinValue(originLanguageData.minValue);
            targetPicker.setMaxValue(originLanguageData.maxValue);
            toLanguageData = originLanguageData.displayedValues;
            targetPickerValue = originLanguageData.indexOf(targetLanguage);
        } else if (fromLanguage == 1) {
            targetPicker.setMinValue(secondaryLanguageData.minValue);
            targetPicker.setMaxValue(secondaryLanguageData.maxValue);
            toLanguageData = secondaryLanguageData.displayedValues;
            targetPickerValue = secondaryLanguageData.indexOf(targetLanguage);
        } else if (fromLanguage == 6) {
            // For source 6 the range is min to min, so only the table's first entry can be picked.
            // The final branch does the same with the default table.
            targetPicker.setMinValue(originLanguageData.minValue);
            targetPicker.setMaxValue(originLanguageData.minValue);
            toLanguageData = originLanguageData.displayedValues;
            targetPickerValue = originLanguageData.indexOf(targetLanguage);
        } else {
            targetPicker.setMinValue(defaultLanguageData.minValue);
            targetPicker.setMaxValue(defaultLanguageData.minValue);
            toLanguageData = defaultLanguageData.displayedValues;
            targetPickerValue = defaultLanguageData.indexOf(targetLanguage);
        }
        // The wheel does not wrap, so the first and last entries act as ends.
        targetPicker.setWrapSelectorWheel(false);
        targetPicker.setDisplayedValues(toLanguageData);
        targetPicker.setValue(targetPickerValue);

        // The label table chosen here repeats the branch above. It must stay in line with
        // onConfirmClick and onTargetValueChanged.
        if (refreshUI) {
            if (fromLanguage == 1) {
                toLanguageView.setText(secondaryLanguageData.getDisplayName(targetPickerValue));
            } else if (fromLanguage == 0 || fromLanguage == 6) {
                toLanguageView.setText(originLanguageData.getDisplayName(targetPickerValue));
            } else {
                toLanguageView.setText(defaultLanguageData.getDisplayName(targetPickerValue));
            }
            updateArrowImage(targetLanguage);
        }
    }

    //底部语言选择Dialog的交换按钮，受语言切换权限控制
    private void updateSwitchIcon(int toLanguage) {
        if (canSwitchLanguage(toLanguage)) {
            popupArrow.setImageResource(R.drawable.ic_switch_black);
        } else {
            popupArrow.setImageResource(R.drawable.ic_switch_to_right_black);
        }

    }

    private void updateArrowImage(int toLanguage) {
        if (canSwitchLanguage(toLanguage)) {
            titleArrow.setImageResource(R.drawable.language_switch_bg);
        } else {
            // When swapping is not allowed a one-way arrow is shown: facing left in right-to-left
            // locales, right otherwise.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                titleArrow.setImageResource(R.drawable.language_left);
            } else {
                titleArrow.setImageResource(R.drawable.language_right);
            }
        }
    }

    /**
     * Both the local flag and the repository's per-language answer must allow swapping; the flag
     * on its own can only forbid it.
     */
    private boolean canSwitchLanguage(int toLanguage) {
        if (switchLanguageEnabled) {
            return LanguageRepository.getInstance().isSwitchable(toLanguage);
        } else {
            return false;
        }
    }

    /**
     * Before the dialog opens, realigns the pickers with the settings stored in ScanEngine,
     * dropping unconfirmed picks. Example: stored (0, 1) with pickers at (1, 0) leads to
     * setLanguages(0, 1, false). Labels stay untouched.
     */
    private void restoreIfChanged() {
        final int originLanguageFromValue = ScanEngine.getInstance().getLanguageSettings().getFromLanguage();
        final int originLanguageToValue = ScanEngine.getInstance().getLanguageSettings().getToLanguage();

        LogUtils.debug(TAG, "checkNeedRestData::originLanguageFromValue is: " +originLanguageFromValue
                + " and originLanguageToValue is: " + originLanguageToValue
                + " and mLanguageFromValue is: " +originLanguage
                + " and mLanguageToValue is: " + targetLanguage);

        if (originLanguageFromValue != originLanguage
                || originLanguageToValue != targetLanguage) {
            setLanguages(originLanguageFromValue, originLanguageToValue, false);
        }
        // Runs even when nothing changed, so the swap icon always matches the stored target.
        updateSwitchIcon(originLanguageToValue);
    }

    /**
     * Builds a new dialog around a freshly inflated content view. The picker and arrow fields then
     * point at new, empty views that must be filled again, as rebuildDialog does.
     */
    private c_2 createDialog(Context context) {
        bottomSheetDialog = new c_2(context, R.style.DefaultBottomSheetDialog_Old);
        // Height in dp: 450 on large screens, 405 otherwise. It is converted to pixels before
        // being handed to the dialog.
        int dialogHeightId = DeviceUtils.DisplayHelper.isLargeScreen(context) ? FOLD_DIALOG_HEIGHT
                : DEFAULT_DIALOG_HEIGHT;
        bottomSheetDialog.I1(DisplayUtils.dpToPx(getContext(),
                dialogHeightId));

        View popupView = createContentView(context);

        COUIToolbar toolbar = popupView.findViewById(R.id.picker_toolbar);
        toolbar.setIsTitleCenterStyle(true);
        toolbar.setTitle(R.string.screen_trans_select_language);
        bottomSheetDialog.setContentView(popupView);

        // Cancel and confirm are toolbar menu items; both handlers return true to mark the click
        // as handled.
        toolbar.getMenu().findItem(R.id.menu_cancel)
                .setOnMenuItemClickListener(menuItem -> onCancelClick(menuItem));
        toolbar.getMenu().findItem(R.id.menu_confirm)
                .setOnMenuItemClickListener(menuItem -> onConfirmClick(menuItem));

        // INVISIBLE hides the drag view but keeps its space in the layout.
        bottomSheetDialog.E0().getDragView().setVisibility(View.INVISIBLE);

        setupWindow(bottomSheetDialog);
        return bottomSheetDialog;
    }

    private View createContentView(Context context) {
        // Inflated without a parent; setContentView attaches it to the dialog.
        View popupView = inflater.inflate(R.layout.popup_language_picker_translate, null);

        popupArrow = popupView.findViewById(R.id.popup_title_arrow);
        popupArrow.setOnClickListener(this::onSwitchArrowClick);

        originPicker = popupView.findViewById(R.id.origin_normal_bottom_sheet_picker);
        originPicker.setPickerRowNumber(PICKER_ROW_NUMBER);
        
        targetPicker = popupView.findViewById(R.id.target_normal_bottom_sheet_picker);
        targetPicker.setPickerRowNumber(PICKER_ROW_NUMBER);

        originPicker.setOnValueChangedListener((COUINumberPicker.OnValueChangeListener) this::onOriginValueChanged);
        targetPicker.setOnValueChangedListener((COUINumberPicker.OnValueChangeListener) this::onTargetValueChanged);

        COUICardListSelectedItemLayout cardDownLoad = popupView.findViewById(R.id.cardDownLoadLayout);
        // The offline download entry is shown and wired only when CommonUtils does not ask to hide
        // it.
        if (!CommonUtils.shouldHideOfflineDownload()) {
            cardDownLoad.setVisibility(VISIBLE);
            cardDownLoad.setOnClickListener(view -> onOfflineDownloadClick(context, view));
        } else {
            cardDownLoad.setVisibility(GONE);
        }
        return popupView;
    }

    /**
     * 状态栏颜色适配问题。
     */
    private void setupWindow(c_2 bottomSheetDialog) {
        Window win = bottomSheetDialog.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // setFlags changes only the bits in the mask. The value has every bit except
        // FLAG_LAYOUT_INSET_DECOR, so this call clears just that flag.
        win.setFlags(~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Set transparent status bar color.
        win.setStatusBarColor(Color.TRANSPARENT);

        View decorView = win.getDecorView();
        // Replaces all system UI flags with the fullscreen layout flag. The next call reads them
        // back to drop the light status bar bit.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        
        // Clear the light status bar flag.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        
        // Disable navigation bar contrast enforcement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            win.setNavigationBarContrastEnforced(false);
        }

        //底部语言选择Dialog导航栏背景颜色适配
        if (getContext() instanceof BaseActivity) {
            // The navigation bar colour is set only for a BaseActivity context: fold screens get
            // the picker background colour, others the document edit colour.
            BaseActivity activity = (BaseActivity) getContext();
            if (activity.isFoldScreen()) {
                win.setNavigationBarColor(ContextCompat.getColor(activity,
                        R.color.language_picker_bg));
            } else {
                win.setNavigationBarColor(ContextCompat.getColor(activity,
                        R.color.document_edit_bottom_bg));
            }
        }

    }

    /**
     * Closes without applying. The pickers keep the abandoned choice until restoreIfChanged
     * realigns them on the next open.
     */
    private boolean onCancelClick(MenuItem menuItem) {
        dismissDialog();
        return true;
    }

    /**
     * Applies the picks. It writes both labels from the tables the pickers use, updates the title
     * arrow, notifies the listener, closes the dialog and logs the pair. The listener is called
     * only when toLanguageView exists.
     */
    private boolean onConfirmClick(MenuItem menuItem) {
        if (fromLanguageView != null) {
            fromLanguageView.setText(defaultLanguageData.getDisplayName(originPickerValue));
        }

        if (toLanguageView != null) {
            if (originLanguage == 1) {
                toLanguageView.setText(secondaryLanguageData.getDisplayName(targetPickerValue));
            } else if (originLanguage == 0 || originLanguage == 6) {
                toLanguageView.setText(originLanguageData.getDisplayName(targetPickerValue));
            } else {
                toLanguageView.setText(defaultLanguageData.getDisplayName(targetPickerValue));
            }
            updateArrowImage(targetLanguage);

            if (listener != null) {
                listener.onLanguageChanged(originLanguage, targetLanguage);
            }
        }

        dismissDialog();
        HashMap<String, String> params = new HashMap<>();
        // For source 1 and target 0 this builds "(EN,CH)".
        String language = "(" + languageCode(originLanguage) + "," + languageCode(targetLanguage) + ")";
        params.put("language", language);
        StatisticsUtils.onEvent(getContext(), "trans_panel_confirm", params);
        return true;
    }

    /**
     * Swap inside the dialog: only the pickers change. Labels and listener wait for confirm.
     */
    private void onSwitchArrowClick(View view) {
        if (canSwitchLanguage(targetLanguage)) {
            setLanguages(targetLanguage, originLanguage, false);
            StatisticsUtils.onEvent(getContext(), "trans_panel_switch_language");
        }
    }

    /**
     * A new source resets the target to Language.getDefaultToValueByFrom for that source, because
     * the target table may change with it.
     */
    private void onOriginValueChanged(COUINumberPicker picker, int oldVal, int newVal) {
        originPickerValue = newVal;
        originLanguage = defaultLanguageData.languageAt(newVal);

        int toValue = Language.getDefaultToValueByFrom(originLanguage);
        updateLanguagePickers(originLanguage, toValue, false);
        updateSwitchIcon(targetLanguage);
    }

    /**
     * The index is mapped through the same table that updateLanguagePickers chose for the current
     * source.
     */
    private void onTargetValueChanged(COUINumberPicker picker, int oldVal, int newVal) {
        targetPickerValue = newVal;

        if (originLanguage == 1) {
            targetLanguage = secondaryLanguageData.languageAt(newVal);
        } else if (originLanguage == 0 || originLanguage == 6) {
            targetLanguage = originLanguageData.languageAt(newVal);
        } else {
            targetLanguage = defaultLanguageData.languageAt(newVal);
        }
        updateSwitchIcon(targetLanguage);
    }

    private void onOfflineDownloadClick(Context context, View view) {
        StatisticsUtils.onEvent(getContext(), "trans_panel_click_offline");
        LogUtils.debug(TAG, "onClick downloadOfflinePackageTitle");
        DocumentRouter.openOfflinePackageDownload(context);
        // Closes the dialog with animated set to false after the download screen is requested.
        dismissDialogAnimated(false);
    }

    /**
     * Swap from the title bar: labels update and the listener is told at once, with no confirm
     * step. Arguments are read before setLanguages overwrites the fields, so (0, 1) becomes (1,
     * 0). The statistics event fires even when no swap is allowed.
     */
    private void onTitleArrowClick(View view) {
        if (canSwitchLanguage(targetLanguage)) {
            setLanguages(targetLanguage, originLanguage, true);
            if (listener != null) {
                listener.onLanguageChanged(originLanguage, targetLanguage);
            }
        }
        StatisticsUtils.onEvent(getContext(), "trans_switch_language");
    }

    /**
     * Each tap toggles the dialog. Before opening, the pickers are realigned with the stored
     * settings.
     */
    private void onViewClick(View view) {
        if (!popupEnabled) {
            return;
        }

        if (isDialogShowing()) {
            dismissDialog();
        } else {
            restoreIfChanged();
            showDialog();
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * initData re-sets the source labels. The source index is then restored and the target picker
     * refilled, leaving the labels unchanged.
     */
    public void refreshPickers() {
        initData();
        originPicker.setValue(originPickerValue);
        updateLanguagePickers(originLanguage, targetLanguage, false);
    }

    /**
     * Range of the source picker. Callers pass the default table's bounds so the range matches its
     * labels.
     */
    public void setPickerRange(int min, int max) {
        LogUtils.debug(TAG, "minValue  "+ min + "   maxValue " + max);
        originPicker.setMinValue(min);
        originPicker.setMaxValue(max);
        originPicker.setWrapSelectorWheel(false);
    }


    /**
     * Sets both languages by id; onFinishInflate must already have run, since originPicker and
     * fromLanguageView are written. The source label always updates; the target label only when
     * refreshUI is true.
     */
    public void setLanguages(int fromLanguage, int toLanguage, boolean refreshUI) {
        if (defaultLanguageData == null) {
            initData();
        }

        originLanguage = fromLanguage;
        originPickerValue = defaultLanguageData.indexOf(originLanguage);
        originPicker.setValue(originPickerValue);
        fromLanguageView.setText(defaultLanguageData.getDisplayName(originPickerValue));
        updateLanguagePickers(originLanguage, toLanguage, refreshUI);
    }

    public void showDialog() {
        StatisticsUtils.onEvent(getContext(), "trans_show_language_choose");
        bottomSheetDialog.show();
    }

    /**
     * Acts only while the dialog is showing. It closes the dialog without animation, builds a new
     * one, refills the new pickers' range and values, swap icon and listener, then shows it. While
     * the dialog is hidden it does nothing.
     */
    public void rebuildDialog(Context context, LanguageChangeListener updateLanguageChangeListener) {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.o0(false);
            bottomSheetDialog = null;
            bottomSheetDialog = createDialog(context);
            /*
            1.在重建弹窗的时候，弹窗会丢失绑定的监听事件以及picker中的数据
            2.重新设置一遍监听和picker数据
             */
            setPickerRange(defaultLanguageData.minValue, defaultLanguageData.maxValue);
            refreshPickers();
            updateSwitchIcon(targetLanguage);
            setLanguageChangeListener(updateLanguageChangeListener);
            bottomSheetDialog.show();
        }

    }

    public void dismissDialog() {
        dismissDialogAnimated(true);
    }

    public void dismissDialogAnimated(boolean animated) {
        // Forwards the animated flag to the dialog.
        bottomSheetDialog.o0(animated);
    }

    /**
     * Each table is fetched from the repository at most once. The source picker's labels are set
     * on every call, which refreshPickers relies on after the pickers are recreated.
     */
    public void initData() {
        if (defaultLanguageData == null) {
            defaultLanguageData = LanguageRepository.getInstance().getDefaultLanguageConfig();
        }

        if (originLanguageData == null) {
            originLanguageData = LanguageRepository.getInstance().getOriginLanguageConfig();
        }

        if (secondaryLanguageData == null) {
            secondaryLanguageData = LanguageRepository.getInstance().getSecondaryLanguageConfig();
        }
        originPicker.setDisplayedValues(defaultLanguageData.displayedValues);
    }

    /**
     * The child views exist only from here on. The dialog and its pickers are also created here,
     * so picker methods cannot run earlier.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleArrow = findViewById(R.id.title_arrow);
        
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            titleArrow.setRotation(ROTATION_ANGLE);
        }
        titleArrow.setOnClickListener(this::onTitleArrowClick);

        fromLanguageView = findViewById(R.id.language_from);
        toLanguageView = findViewById(R.id.language_to);

        // Checked only once at inflation; a later setPopupEnable does not change this padding.
        if (!popupEnabled) {
            final int endPadding = getContext().getResources().getDimensionPixelSize(R.dimen.translate_from_margin_start);
            toLanguageView.setPadding(0 , 0, endPadding, 0);
        }
        setOnClickListener(this::onViewClick);
        bottomSheetDialog = createDialog(getContext());
    }

    public boolean isDialogShowing() {
        return  bottomSheetDialog.isShowing();
    }

    public void setLanguageChangeListener(LanguageChangeListener listener) {
        this.listener = listener;
    }

    public void setPopupEnable(boolean popupEnable) {
        this.popupEnabled = popupEnable;
    }

    public void setSwitchLanguageEnable(boolean switchLanguageEnabled) {
        this.switchLanguageEnabled = switchLanguageEnabled;
    }

    /**
     * Code used in statistics events. Any id outside 1 to 7, including 0, maps to "CH".
     */
    private String languageCode(int language) {
        switch (language) {
            case 1:
                return "EN";
            case 2:
                return "JP";
            case 3:
                return "KR";
            case 4:
                return "FR";
            case 5:
                return "ES";
            case 6:
                return "HI";
            case 7:
                return "VN";
            default:
                return "CH";
        }
    }

    /**
     * Receives language ids, not picker positions.
     */
    public interface LanguageChangeListener {
        void onLanguageChanged(int fromLanguage, int toLanguage);
    }
}
