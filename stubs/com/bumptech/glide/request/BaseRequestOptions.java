// Stand-in for Glide's BaseRequestOptions (Glide isn't served here): the options of a load.
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> implements Cloneable {
    // The options; the loader reads them.
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public int placeholderId;
    public Drawable placeholderDrawable;
    public int errorId;
    public Drawable errorDrawable;
    public boolean skipMemoryCache;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    public Key signature;
    public DownsampleStrategy downsampleStrategy = DownsampleStrategy.AT_MOST;
    public List<Transformation<Bitmap>> transformations = new ArrayList<>();

    private T self() {
        return (T) this;
    }

    public T override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return self();
    }

    public T override(int size) {
        return override(size, size);
    }

    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        placeholderDrawable = null;
        return self();
    }

    public T placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        placeholderId = 0;
        return self();
    }

    public T error(int resourceId) {
        errorId = resourceId;
        errorDrawable = null;
        return self();
    }

    public T error(Drawable drawable) {
        errorDrawable = drawable;
        errorId = 0;
        return self();
    }

    public T skipMemoryCache(boolean skip) {
        skipMemoryCache = skip;
        return self();
    }

    public T diskCacheStrategy(DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return self();
    }

    public T signature(Key key) {
        signature = key;
        return self();
    }

    public T downsample(DownsampleStrategy strategy) {
        downsampleStrategy = strategy;
        return self();
    }

    public T centerCrop() {
        return transform(new CenterCrop());
    }

    public T dontAnimate() {
        return self();
    }

    @SafeVarargs
    public final T transform(Transformation<Bitmap>... transforms) {
        transformations = new ArrayList<>(Arrays.asList(transforms));
        return self();
    }

    public T transform(Transformation<Bitmap> transform) {
        transformations = new ArrayList<>();
        transformations.add(transform);
        return self();
    }

    /** Takes every option that the other set holds. */
    public T apply(BaseRequestOptions<?> o) {
        if (o.overrideWidth != -1 || o.overrideHeight != -1) {
            overrideWidth = o.overrideWidth;
            overrideHeight = o.overrideHeight;
        }
        if (o.placeholderId != 0 || o.placeholderDrawable != null) {
            placeholderId = o.placeholderId;
            placeholderDrawable = o.placeholderDrawable;
        }
        if (o.errorId != 0 || o.errorDrawable != null) {
            errorId = o.errorId;
            errorDrawable = o.errorDrawable;
        }
        skipMemoryCache |= o.skipMemoryCache;
        if (o.diskCacheStrategy != DiskCacheStrategy.AUTOMATIC) {
            diskCacheStrategy = o.diskCacheStrategy;
        }
        if (o.signature != null) {
            signature = o.signature;
        }
        if (!o.transformations.isEmpty()) {
            transformations = new ArrayList<>(o.transformations);
        }
        downsampleStrategy = o.downsampleStrategy;
        return self();
    }
}
