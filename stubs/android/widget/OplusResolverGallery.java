// Stand-in for the newer vendor framework's resolver gallery (the app chooser strip; a framework widget, not rebuilt):
// a spinner that lays its adapter's views side by side from the selected one, and tells a listener when it scrolls.
package android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class OplusResolverGallery extends AbsSpinner {
    public interface OnGalleryScrollListener {
        void onScroll(OplusResolverGallery gallery);
    }

    private OnGalleryScrollListener scrollListener;

    public OplusResolverGallery(Context context) {
        super(context);
    }

    public OplusResolverGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OplusResolverGallery(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OplusResolverGallery(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnScrollListener(OnGalleryScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layout(0, false);
    }

    @Override
    void layout(int delta, boolean animate) {
        SpinnerAdapter adapter = getAdapter();
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int left = getPaddingLeft();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = Math.max(getSelectedItemPosition(), 0); i < adapter.getCount() && left < getWidth(); i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + height);
            left += child.getMeasuredWidth();
        }
        if (scrollListener != null) {
            scrollListener.onScroll(this);
        }
    }
}
