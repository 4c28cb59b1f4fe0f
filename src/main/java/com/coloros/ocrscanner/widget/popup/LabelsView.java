/*
 * Shows a list of data items as TextView labels that flow left to right and wrap into rows, with
 * optional selection. setLabels inflates one label per item and tags it with its item and index.
 * Clicks go to onClick, which applies the current SelectType, minSelect, maxSelect and compulsory
 * positions. Every actual change passes through setLabelSelected, which keeps selectedPositions in
 * step and notifies the select listener. onMeasure and onLayout share one wrapping rule, with
 * wordMargin between labels and lineMargin between rows, and both stop after maxLines rows when
 * that is positive. Settings and selected and compulsory positions are saved in a Bundle, but the
 * labels themselves are not.
 */
package com.coloros.ocrscanner.widget.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.ocrscanner.R;

import java.util.ArrayList;
import java.util.List;

public class LabelsView extends ViewGroup implements View.OnClickListener {
    private static final int SELECT_NONE = 1;
    private static final int SELECT_SINGLE = 2;
    private static final int SELECT_SINGLE_IRREVOCABLY = 3;
    private static final int SELECT_MULTI = 4;
    /**
     * View-tag keys under which each label stores its item and its index.
     */
    private static final int TAG_KEY_DATA = R.id.tag_key_data;
    private static final int TAG_KEY_POSITION = R.id.tag_key_position;
    private static final String KEY_SUPER_STATE = "key_super_state";
    private static final String KEY_TEXT_COLOR_STATE = "key_text_color_state";
    private static final String KEY_TEXT_SIZE_STATE = "key_text_size_state";
    private static final String KEY_BG_RES_ID_STATE = "key_bg_res_id_state";
    private static final String KEY_PADDING_STATE = "key_padding_state";
    private static final String KEY_WORD_MARGIN_STATE = "key_word_margin_state";
    private static final String KEY_LINE_MARGIN_STATE = "key_line_margin_state";
    private static final String KEY_SELECT_TYPE_STATE = "key_select_type_state";
    private static final String KEY_MAX_SELECT_STATE = "key_max_select_state";
    private static final String KEY_MIN_SELECT_STATE = "key_min_select_state";
    private static final String KEY_MAX_LINES_STATE = "key_max_lines_state";
    private static final String KEY_INDICATOR_STATE = "key_indicator_state";
    private static final String KEY_LABELS_STATE = "key_labels_state";
    private static final String KEY_SELECT_LABELS_STATE = "key_select_labels_state";
    private static final String KEY_SELECT_COMPULSORY_STATE = "key_select_compulsory_state";
    private static final int BLACK_COLOR = 0xff000000;
    private static final int DEFAULT_SELECT_TYPE = 1;
    private static final String TAG = "LabelsView";
    private Context context;
    /**
     * Copy of the items passed to setLabels.
     */
    private ArrayList<Object> labels = new ArrayList<>();

    /**
     * Indices of the selected labels, in the order they were selected, kept in step by
     * setLabelSelected.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    /**
     * Indices that stay selected in MULTI mode: onClick refuses to deselect them and
     * resetSelection keeps them. The list is cleared whenever the mode leaves MULTI.
     */
    private ArrayList<Integer> compulsoryPositions = new ArrayList<>();

    /**
     * In MULTI mode, a click that would deselect is refused once the selected count is not above
     * this.
     */
    private int minSelect;

    /**
     * Upper bound on MULTI selections; 0 or less means no limit.
     */
    private int maxSelect;

    /**
     * When true, clicks never change the selection, though the click listener is still called.
     */
    private boolean indicator;

    private int wordMargin;

    private int lineMargin;

    /**
     * Rows beyond this are neither measured nor laid out; 0 or less means no limit.
     */
    private int maxLines;

    private SelectType selectType;

    private OnLabelClickListener onLabelClickListener;

    private OnLabelSelectChangeListener onLabelSelectChangeListener;

    public LabelsView(Context context) {
        super(context);
        // No attributes are read here, so selectType stays null and the numeric settings stay 0
        // until the setters run.
        this.context = context;
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(context, attrs);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs);
    }

    private <T> void addLabel(T data, int position, LabelTextProvider<T> provider) {
        // Inflated without a parent; the label's width wraps its text and its height is a fixed
        // dimension resource.
        TextView label = (TextView) View.inflate(context, R.layout.view_shopping_label, null);
        label.setText(provider.getLabelText(label, position, data));

        // TextView的data和序号position作为Tag添加
        label.setTag(TAG_KEY_DATA, data);
        // The position tag equals the child index, because setLabels removes every view before
        // adding labels in data order; the selection code relies on this.
        label.setTag(TAG_KEY_POSITION, position);
        label.setOnClickListener(this);
        addView(label, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.M10)));
    }

    /**
     * Deselects every label whose index is not compulsory; compulsory labels keep their state.
     */
    private void clearNonCompulsory() {
        int count = getChildCount();
        List<Integer> clearPositions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (!compulsoryPositions.contains(i)) {
                TextView label = (TextView) getChildAt(i);
                setLabelSelected(label, false);
                clearPositions.add(i);
            }
        }
        selectedPositions.removeAll(clearPositions);
    }

    /**
     * Labels are clickable if a click listener is set or the mode allows selection, so NONE with
     * no listener leaves them inert.
     */
    private void updateClickable() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) getChildAt(i);
            // 有点击事件或非NONE模式TextView即可点击
            label.setClickable(onLabelClickListener != null || selectType != SelectType.NONE);
        }
    }

    /**
     * 从XML中读取LabelsView属性
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.LabelsView);
                // Attributes are read by their index in the LabelsView styleable; a missing select
                // type gives 1, which SelectType.get maps to NONE.
                selectType = SelectType.get(ta.getInt(5, DEFAULT_SELECT_TYPE));
                maxSelect = ta.getInteger(3, 0);
                minSelect = ta.getInteger(4, 0);
                maxLines = ta.getInteger(2, 0);
                indicator = ta.getBoolean(0, false);
                lineMargin = ta.getDimensionPixelOffset(1, 0);
                wordMargin = ta.getDimensionPixelOffset(6, 0);
            } finally {
                if (ta != null) {
                    // The TypedArray is recycled even when reading throws.
                    ta.recycle();
                }
            }
        }
    }

    /**
     * Deselects every label, which fires the select listener for each one that was selected, then
     * empties the list.
     */
    private void clearSelects() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TextView label = (TextView) getChildAt(i);
            setLabelSelected(label, false);
        }
        selectedPositions.clear();
    }

    /**
     * 获取测量后的高度
     *
     * @param measureSpec onMeasure中传入measureSpec参数
     * @param height      子View内容的高度
     * @return 测量后的高度
     */
    private int measureHeight(int measureSpec, int height) {
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        // EXACTLY uses the spec size as it is. AT_MOST caps content plus padding at the spec:
        // content 130 with padding 10 and 10 against a limit of 120 gives 120. UNSPECIFIED takes
        // content plus padding. The suggested minimum is applied last.
        if (mode != MeasureSpec.EXACTLY) {
            int h = height + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                value = Math.min(h, value);
            } else {
                value = h;
            }
        }
        return Math.max(value, getSuggestedMinimumHeight());
    }

    /**
     * 获取测量后的宽度
     *
     * @param measureSpec onMeasure中传入measureSpec参数
     * @param width       子View内容的宽度
     * @return 测量后的宽度
     */
    private int measureWidth(int measureSpec, int width) {
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);
        // Same rule as measureHeight, applied to width and horizontal padding.
        if (mode != MeasureSpec.EXACTLY) {
            int w = width + getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                value = Math.min(w, value);
            } else {
                value = w;
            }
        }
        return Math.max(value, getSuggestedMinimumWidth());
    }

    private void setLabelSelected(TextView label, boolean selected) {
        // Acting only on a real change keeps selectedPositions free of duplicates and fires the
        // listener only when the state flips.
        if (label.isSelected() != selected) {
            label.setSelected(selected);
            if (selected) {
                selectedPositions.add((Integer) label.getTag(TAG_KEY_POSITION));
            } else {
                // The Integer cast picks remove(Object), which removes the index value rather than
                // the element at that list index.
                selectedPositions.remove((Integer) label.getTag(TAG_KEY_POSITION));
            }
            if (onLabelSelectChangeListener != null) {
                onLabelSelectChangeListener.onLabelSelectChanged(
                        label, label.getTag(TAG_KEY_DATA), selected, (int)label.getTag(TAG_KEY_POSITION));
            }
        }
    }

    /**
     * 重置选中状态
     */
    public void resetSelection() {
        // SINGLE_IRREVOCABLY keeps its selection; MULTI with compulsory labels keeps those; any
        // other mode clears everything.
        if (selectType != SelectType.SINGLE_IRREVOCABLY) {
            if (selectType == SelectType.MULTI && !compulsoryPositions.isEmpty()) {
                clearNonCompulsory();
            } else {
                clearSelects();
            }
        }
    }

    public void clearCompulsorys() {
        // Acts only in MULTI with a non-empty list, and then clears every selection too, not just
        // the compulsory ones.
        if (selectType == SelectType.MULTI && !compulsoryPositions.isEmpty()) {
            compulsoryPositions.clear();
            clearSelects();
        }
    }

    public List<Integer> getCompulsorys() {
        // Returns the internal list itself, not a copy.
        return compulsoryPositions;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public boolean isIndicator() {
        return indicator;
    }

    /**
     * 设置Label数据
     *
     * @param datas    Label数据
     * @param provider Label文字回调
     * @param <T>      Label Data类型
     */
    public <T> void setLabels(List<T> datas, LabelTextProvider<T> provider) {
        // Old labels are deselected before removal, so the select listener hears of each one.
        clearSelects();
        removeAllViews();
        labels.clear();
        if (datas != null) {
            labels.addAll(datas);
            int size = datas.size();
            for (int i = 0; i < size; i++) {
                T label = datas.get(i);
                addLabel(label, i, provider);
            }
            // Clickability is refreshed only when new labels were added.
            updateClickable();
        }
        if (selectType == SelectType.SINGLE_IRREVOCABLY) {
            // In this mode the first label is selected at once, if there is one.
            setSelects(0);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView)) {
            return;
        }
        TextView label = (TextView) v;
        // Indicator mode and NONE skip selection entirely but still reach the click listener
        // below.
        if (!indicator && selectType != SelectType.NONE) {
            if (label.isSelected()) {
                // 必选项、已达最少选择数量或不可反选时保持选中
                if (!(selectType == SelectType.MULTI && compulsoryPositions.contains((Integer) label.getTag(TAG_KEY_POSITION)))
                        && (selectType != SelectType.MULTI || selectedPositions.size() > minSelect)
                        && selectType != SelectType.SINGLE_IRREVOCABLY) {
                    // Example: MULTI with minSelect 1 and one selected label gives a size of 1,
                    // which is not above 1, so the click leaves the label selected.
                    setLabelSelected(label, false);
                }
            } else {
                if (selectType == SelectType.SINGLE || selectType == SelectType.SINGLE_IRREVOCABLY) {
                    // The single modes clear every selection before selecting, so at most one
                    // label is ever selected.
                    clearSelects();
                    setLabelSelected(label, true);
                }
                else if (selectType == SelectType.MULTI) {
                    // Example: maxSelect 3 with three labels selected ignores the click, while
                    // maxSelect 0 never limits.
                    if (maxSelect <= 0 || maxSelect > selectedPositions.size()) {
                        setLabelSelected(label, true);
                    }
                }
            }
        }
        // Called on every click, whether or not the selection changed.
        if (onLabelClickListener != null) {
            onLabelClickListener.onLabelClick(label, label.getTag(TAG_KEY_DATA), (int)label.getTag(TAG_KEY_POSITION));
        }
    }

    /**
     * 按行依次排列子View，超出宽度时换行
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int width = r - l;
        int count = getChildCount();
        int lines = 1;
        int maxHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // 若View宽度(两端内边距)超过范围换下一行
            if (width < child.getMeasuredWidth() + paddingLeft + getPaddingRight()) {
                // The current x already includes the wordMargin after the previous label. Example:
                // width 300, no padding, wordMargin 10 and labels 100 wide put x at 0, 110 and
                // 220, and 220 + 100 > 300 wraps the third label.
                lines += 1;
                if (maxLines > 0 && lines > maxLines) {
                    // Labels past maxLines are not laid out in this pass.
                    break;
                }
                paddingLeft = getPaddingLeft();
                // The next row starts below the tallest label of the row just finished, plus
                // lineMargin.
                paddingTop += lineMargin + maxHeight;
                maxHeight = 0;
            }
            child.layout(paddingLeft, paddingTop, paddingLeft + child.getMeasuredWidth(),
                    paddingTop + child.getMeasuredHeight());
            paddingLeft += child.getMeasuredWidth() + wordMargin;
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
    }

    /**
     * 多行View高度跟随child view行数高度增长
     *
     * @param widthMeasureSpec 包含了XML中该控件宽度属性的值和其类型
     * @param heightMeasureSpec 包含了XML中该控件高度属性的值和其类型
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int currentMaxWidth = 0;
        int currentMaxHeight = 0;
        int resultHeight = 0;
        int resultWidth = 0;
        int count = getChildCount();
        int paddingWidth = getPaddingLeft() + getPaddingRight();
        // Width available for labels inside the padding, taken from the spec size whatever its
        // mode.
        int sumWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingWidth;
        int lines = 1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children are measured with this view's own specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // 若该行不够显示一个View的宽度换下一行
            if (child.getMeasuredWidth() + currentMaxWidth > sumWidth) {
                // Wraps when the label does not fit after the current row width, which already
                // includes the trailing wordMargin; onLayout uses the same rule.
                lines += 1;
                if (maxLines > 0 && lines > maxLines) {
                    // Breaking here leaves the height covering only maxLines rows.
                    break;
                }
                resultHeight += lineMargin + currentMaxHeight;
                resultWidth = Math.max(resultWidth, currentMaxWidth);
                currentMaxWidth = 0;
                currentMaxHeight = 0;
            }
            currentMaxWidth += child.getMeasuredWidth();
            currentMaxHeight = Math.max(currentMaxHeight, child.getMeasuredHeight());
            // 最后一个View不需要wordMargin
            if (i != count - 1) {
                // 若View宽度超过范围换行
                if (currentMaxWidth + wordMargin > sumWidth) {
                    // The gap after this label already overflows, so the row closes here and the
                    // next label starts a new row.
                    lines += 1;
                    if (maxLines > 0 && lines > maxLines) {
                        break;
                    }
                    resultHeight += lineMargin + currentMaxHeight;
                    resultWidth = Math.max(resultWidth, currentMaxWidth);
                    currentMaxHeight = 0;
                    currentMaxWidth = 0;
                } else {
                    currentMaxWidth += wordMargin;
                }
            }
        }
        // Adds the height of the last open row, which gets no lineMargin below it.
        resultHeight += currentMaxHeight;
        resultWidth = Math.max(resultWidth, currentMaxWidth);
        setMeasuredDimension(measureWidth(widthMeasureSpec, resultWidth), measureHeight(heightMeasureSpec, resultHeight));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // The super state is nested under its own key because this Bundle replaces the state
            // the superclass would have returned.
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER_STATE));
            setWordMargin(bundle.getInt(KEY_WORD_MARGIN_STATE, wordMargin));
            setLineMargin(bundle.getInt(KEY_LINE_MARGIN_STATE, lineMargin));
            // The type is restored before the max, compulsory and selected positions.
            // setSelectType and, in MULTI, setMaxSelect both clear selections, and setCompulsorys
            // works only in MULTI.
            setSelectType(SelectType.get(bundle.getInt(KEY_SELECT_TYPE_STATE,
                    selectType == null ? DEFAULT_SELECT_TYPE : selectType.mValue)));
            setMaxSelect(bundle.getInt(KEY_MAX_SELECT_STATE, maxSelect));
            setMinSelect(bundle.getInt(KEY_MIN_SELECT_STATE, minSelect));
            setMaxLines(bundle.getInt(KEY_MAX_LINES_STATE, maxLines));
            setIndicator(bundle.getBoolean(KEY_INDICATOR_STATE, indicator));
            ArrayList<Integer> compulsoryList = bundle.getIntegerArrayList(KEY_SELECT_COMPULSORY_STATE);
            if (compulsoryList != null && !compulsoryList.isEmpty()) {
                setCompulsorys(compulsoryList);
            }
            ArrayList<Integer> selects = bundle.getIntegerArrayList(KEY_SELECT_LABELS_STATE);
            if (selects != null && !selects.isEmpty()) {
                int size = selects.size();
                int[] positions = new int[size];
                for (int i = 0; i < size; i++) {
                    positions[i] = selects.get(i);
                }
                // setSelects ignores positions past the current label count, so this restores only
                // labels that already exist.
                setSelects(positions);
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPER_STATE, super.onSaveInstanceState());
        bundle.putInt(KEY_WORD_MARGIN_STATE, wordMargin);
        bundle.putInt(KEY_LINE_MARGIN_STATE, lineMargin);
        bundle.putInt(KEY_SELECT_TYPE_STATE, selectType == null ? DEFAULT_SELECT_TYPE : selectType.mValue);
        bundle.putInt(KEY_MAX_SELECT_STATE, maxSelect);
        bundle.putInt(KEY_MIN_SELECT_STATE, minSelect);
        bundle.putInt(KEY_MAX_LINES_STATE, maxLines);
        bundle.putBoolean(KEY_INDICATOR_STATE, indicator);
        // Lists are stored only when non-empty; restore treats a missing list as nothing to
        // restore.
        if (!selectedPositions.isEmpty()) {
            bundle.putIntegerArrayList(KEY_SELECT_LABELS_STATE, selectedPositions);
        }
        if (!compulsoryPositions.isEmpty()) {
            bundle.putIntegerArrayList(KEY_SELECT_COMPULSORY_STATE, compulsoryPositions);
        }
        return bundle;
    }

    public void setCompulsorys(List<Integer> compulsorys) {
        // Works only in MULTI. The list is replaced, all selections are cleared, and then the
        // compulsory positions are selected, subject to the maxSelect cap in setSelects.
        if (selectType == SelectType.MULTI && compulsorys != null) {
            compulsoryPositions.clear();
            compulsoryPositions.addAll(compulsorys);
            clearSelects();
            setSelects(compulsorys);
        }
    }

    /**
     * Boxes the values and defers to the List overload.
     */
    public void setCompulsorys(int... compulsorys) {
        if (selectType == SelectType.MULTI && compulsorys != null) {
            List<Integer> compulsoryList = new ArrayList<>(compulsorys.length);
            for (int compulsory : compulsorys) {
                compulsoryList.add(compulsory);
            }
            setCompulsorys(compulsoryList);
        }
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
    }

    /**
     * 设置每一行的margin
     *
     * @param px 数值
     */
    public void setLineMargin(int px) {
        // Only a changed value triggers a new layout pass.
        if (this.lineMargin != px) {
            this.lineMargin = px;
            requestLayout();
        }
    }

    /**
     * 设置最大行数
     *
     * @param maxLines {@code maxLines}
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            requestLayout();
        }
    }

    /**
     * 设置最大可选择数量
     *
     * @param maxSelect {@code maxSelect}
     */
    public void setMaxSelect(int maxSelect) {
        if (this.maxSelect != maxSelect) {
            this.maxSelect = maxSelect;
            // In MULTI a new limit clears every selection, compulsory ones included.
            if (selectType == SelectType.MULTI) {
                clearSelects();
            }
        }
    }

    /**
     * 设置最少可选择数量
     *
     * @param minSelect {@code minSelect}
     */
    public void setMinSelect(int minSelect) {
        // Checked only when a click tries to deselect; current selections are left as they are.
        this.minSelect = minSelect;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.onLabelClickListener = listener;
        // Labels are refreshed because a click listener alone is enough to make them clickable.
        updateClickable();
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        this.onLabelSelectChangeListener = listener;
    }

    /**
     * 设置点击模式
     *
     * @param selectType {@code selectType}
     */
    public void setSelectType(SelectType selectType) {
        // Changing the mode clears all selections. SINGLE_IRREVOCABLY then selects the first
        // label, and leaving MULTI drops the compulsory list.
        if (this.selectType != selectType) {
            this.selectType = selectType;
            clearSelects();
            if (this.selectType == SelectType.SINGLE_IRREVOCABLY) {
                setSelects(0);
            }
            if (this.selectType != SelectType.MULTI) {
                compulsoryPositions.clear();
            }
            updateClickable();
        }
    }

    /**
     * 设置默认被选中的项
     *
     * @param positions 被选中的项序号
     */
    public void setSelects(List<Integer> positions) {
        if (positions != null) {
            int size = positions.size();
            int[] selectPositions = new int[size];
            for (int i = 0; i < size; i++) {
                selectPositions[i] = positions.get(i);
            }
            setSelects(selectPositions);
        }
    }

    /**
     * 设置水平的margin
     *
     * @param px 数值
     */
    public void setWordMargin(int px) {
        if (this.wordMargin != px) {
            this.wordMargin = px;
            requestLayout();
        }
    }

    /**
     * 设置默认被选中的项
     *
     * @param positions 被选中的项序号
     */
    public void setSelects(int... positions) {
        // In NONE mode the call does nothing.
        if (selectType != SelectType.NONE) {
            ArrayList<TextView> selectLabels = new ArrayList<>();
            int count = getChildCount();
            // The single modes take at most one label; MULTI takes up to maxSelect, or every
            // listed label when maxSelect is 0 or less.
            int maxSelectLimit = (selectType == SelectType.SINGLE || selectType == SelectType.SINGLE_IRREVOCABLY) ? 1 : maxSelect;
            for (int position : positions) {
                // Positions past the last label are skipped.
                if (position < count) {
                    TextView tmp = (TextView) getChildAt(position);
                    if (!selectLabels.contains(tmp)) {
                        setLabelSelected(tmp, true);
                        selectLabels.add(tmp);
                    }
                    // Example: MULTI with maxSelect 2 and positions 0, 0, 2, 4 selects 0, skips
                    // the repeated 0, selects 2 and stops, so 4 stays unselected.
                    if (maxSelectLimit > 0 && selectLabels.size() == maxSelectLimit) {
                        break;
                    }
                }
            }
            // Every label not chosen above is deselected, so the call replaces the whole selection
            // rather than adding to it.
            for (int i = 0; i < count; i++) {
                TextView label = (TextView) getChildAt(i);
                if (!selectLabels.contains(label)) {
                    setLabelSelected(label, false);
                }
            }
        }
    }

    /**
     * 根据数据生成Label文字
     *
     * @param <T> Label Data类型
     */
    public interface LabelTextProvider<T> {
        /**
         * 根据数据内容生成Label文字
         *
         * @param label    target label
         * @param position 位置
         * @param data     数据
         * @return {CharSequence}
         */
        CharSequence getLabelText(TextView label, int position, T data);
    }

    /**
     * 选择状态改变监听器
     */
    public interface OnLabelSelectChangeListener {
        /**
         * 选择状态改变监听对应接口
         *
         * @param label    被选择的Label
         * @param data     Label对应的Data
         * @param isSelect 是否被选择
         * @param position 序号
         */
        void onLabelSelectChanged(TextView label, Object data, boolean isSelect, int position);
    }

    /**
     * 点击事件监听器
     */
    public interface OnLabelClickListener {
        /**
         * 点击监听对应接口
         *
         * @param label    被点击的Label
         * @param data     Label对应的Data
         * @param position 序号
         */
        void onLabelClick(TextView label, Object data, int position);
    }

    /**
     * 点击模式定义
     */
    public enum SelectType {
        /**
         * 不可选择
         */
        NONE(1),
        /**
         * 只可单选可反选
         */
        SINGLE(2),
        /**
         * 只可单选不可反选
         */
        SINGLE_IRREVOCABLY(3),
        /**
         * 多选
         */
        MULTI(4);
        /**
         * Value written to saved state; get maps it back to the constant.
         */
        int mValue;

        SelectType(int value) {
            this.mValue = value;
        }

        static SelectType get(int value) {
            // Any unknown value maps to NONE.
            switch (value) {
                case 1:
                    return NONE;
                case 2:
                    return SINGLE;
                case 3:
                    return SINGLE_IRREVOCABLY;
                case 4:
                    return MULTI;
                default:
                    return NONE;
            }
        }
    }

}
