// Stand-in for the vendor framework's intent base class (on the device every Intent is one and
// carries the vendor's extra flags). Here it is a view of one intent that keeps those flags.
package android.content;

public class OplusBaseIntent {
    private final Intent intent;
    private int oplusFlags;

    public OplusBaseIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void addOplusFlags(int flags) {
        oplusFlags |= flags;
    }

    public int getOplusFlags() {
        return oplusFlags;
    }
}
