/*
 * Paint subclass whose constructors can set a colour and a PorterDuff transfer mode, and whose
 * setAlpha passes the value through AngleUtils.clamp with bounds 0 and 255 before Paint stores it.
 */
package app.drawing;

import com.coloros.ocrscanner.utils.AngleUtils;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public class AlphaClampedPaint extends Paint {
    public AlphaClampedPaint() {
    }

    public AlphaClampedPaint(int color) {
        super(color);
    }

    /**
     * Sets only the transfer mode, so the colour stays at the Paint default.
     */
    public AlphaClampedPaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaClampedPaint(int color, PorterDuff.Mode mode) {
        super(color);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    // Text locales are deliberately ignored.
    public void setTextLocales(LocaleList locales) {
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(AngleUtils.clamp(alpha, 0, 255));
    }
}
