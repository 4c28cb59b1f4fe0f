/*
 * An image view that clears its bitmap when detached from the window, by calling
 * setImageBitmap(null) after the superclass detach handling has run.
 */
package com.coloros.ocrscanner.translator.screen.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 能够自动回收手机内存的ImageView
 *
 */
public class AutoClearImageView extends AppCompatImageView {

    public AutoClearImageView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // View移除的时候释放图片占用的内存
        setImageBitmap(null);
    }
}
