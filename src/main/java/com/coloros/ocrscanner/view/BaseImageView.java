package com.coloros.ocrscanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * set the width and height
 *
 */
public class BaseImageView extends AppCompatImageView {

    protected int width;
    protected int height;
    private boolean firstDraw = true;

    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a BitmapDrawable is checked here. Other drawable types are left as they are.
        BitmapDrawable drawable = (getDrawable() instanceof BitmapDrawable)
                ? (BitmapDrawable) getDrawable() : null;
        if (drawable != null) {
            Bitmap bitmap = drawable.getBitmap();
            // a recycled bitmap can no longer be drawn
            if ((bitmap != null) && bitmap.isRecycled()) {
                setImageDrawable(null);
            }
        }

        // The size is captured only on the first draw. Later resizes leave width and height at
        // their first values.
        if (firstDraw) {
            /**
             * get the current view width and height
             */
            width = getWidth();
            height = getHeight();
            firstDraw = false;
        }
        super.onDraw(canvas);
    }
}
