package span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * A link inside a statement text: drawn in the theme's link colour without underline, and runs the
 * given listener when tapped.
 */
public class ClickableLinkSpan extends ClickableSpan {

    private Runnable clickListener;

    /** The context of the text's screen; the colours come from the text's own paint. */
    public ClickableLinkSpan(Context context) {
    }

    public void setClickListener(Runnable listener) {
        clickListener = listener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (clickListener != null) {
            clickListener.run();
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
