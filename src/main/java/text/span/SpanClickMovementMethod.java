/*
 * Wraps another MovementMethod and forwards every callback to it, adding span clicks inside nested
 * layouts to touch handling. On a touch, the delegate runs first, and only if it returns false
 * does handleSpanClick act. handleSpanClick maps the finger-up point into the outer layout and
 * finds the LayoutSpan at that offset. It then asks that span for the nested layout under the x
 * position and fires the first ClickableSpan at the matching offset in the nested text.
 */
package text.span;

import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanClickMovementMethod implements MovementMethod {
    private final MovementMethod delegate;
    public SpanClickMovementMethod(MovementMethod delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns true only when a ClickableSpan was found and clicked. Any action other than
     * ACTION_UP, or a miss at any stage, gives false.
     */
    public static boolean handleSpanClick(TextView textView, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates by removing padding and then adding
            // scroll. For example, touch x 120 with 16 left padding and 40 scroll gives layout x
            // 144.
            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Only the first LayoutSpan covering the tapped offset is used; with none, the touch
            // is not handled.
            LayoutSpan[] parentSpans = buffer.getSpans(off, off, LayoutSpan.class);
            if (parentSpans.length == 0) {
                return false;
            }

            LayoutSpan parentSpan = parentSpans[0];
            Layout nestedLayout = parentSpan.getLayoutAt(x);
            if (nestedLayout == null) {
                return false;
            }

            // Measures y from the top of the tapped outer line, because the nested layout begins
            // vertically at that line.
            y = y - layout.getLineTop(line);
            line = nestedLayout.getLineForVertical(y);
            // the nested layout is positioned relative to its column
            int nestedOffset = nestedLayout.getOffsetForHorizontal(line, x % parentSpan.getColumnWidth());
            // The cast requires the nested layout's text to be Spanned; other text would throw
            // ClassCastException.
            Spanned nextedSpanned = (Spanned) nestedLayout.getText();
            // Only the first clickable span at that offset fires, and it receives the outer
            // TextView.
            ClickableSpan[] nestedSpans = nextedSpanned.getSpans(nestedOffset, nestedOffset, ClickableSpan.class);
            if (nestedSpans.length > 0) {
                nestedSpans[0].onClick(textView);
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return delegate.canSelectArbitrarily();
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        delegate.initialize(widget, text);
    }

    @Override
    public boolean onGenericMotionEvent(TextView widget, Spannable text, MotionEvent event) {
        return delegate.onGenericMotionEvent(widget, text, event);
    }

    @Override
    public boolean onKeyDown(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        return delegate.onKeyDown(widget, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(TextView view, Spannable text, KeyEvent event) {
        return delegate.onKeyOther(view, text, event);
    }

    @Override
    public boolean onKeyUp(TextView widget, Spannable text, int keyCode, KeyEvent event) {
        return delegate.onKeyUp(widget, text, keyCode, event);
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable text, int direction) {
        delegate.onTakeFocus(widget, text, direction);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
        return delegate.onTouchEvent(widget, text, event) || handleSpanClick(widget, text, event);
    }

    @Override
    public boolean onTrackballEvent(TextView widget, Spannable text, MotionEvent event) {
        return delegate.onTrackballEvent(widget, text, event);
    }
}
