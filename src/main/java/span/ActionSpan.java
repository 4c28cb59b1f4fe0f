package span;

import android.content.Context;

/**
 * A link span that runs an action when tapped.
 */
public class ActionSpan extends ClickableLinkSpan {

    /** Told when the action behind a link has run. */
    public interface Callback {
        void onFinished();
    }

    public ActionSpan(Context context) {
        super(context);
    }

    public void setOnClickAction(Runnable action) {
        setClickListener(action);
    }
}
