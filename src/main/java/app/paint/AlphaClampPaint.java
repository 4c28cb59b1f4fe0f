/*
 * A Paint that clamps any alpha given to setAlpha into 0 to 255 and ignores setTextLocales; the
 * constructors can also apply flags and a PorterDuff transfer mode in one step.
 */
package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class AlphaClampPaint extends Paint {
    public AlphaClampPaint() {}

    public AlphaClampPaint(int flags) {
        super(flags);
    }

    public AlphaClampPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaClampPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        // For example, 300 becomes 255 and -5 becomes 0 before Paint sees it.
        super.setAlpha(MathUtils.clamp(a, 0, 255));
    }

    @Override
    public void setTextLocales(LocaleList locales) {
    }
}
