// Stand-in for Glide's RequestManager (Glide isn't served here): starts loads for one context.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.Target;

public class RequestManager {
    private final Glide glide;

    RequestManager(Glide glide) {
        this.glide = glide;
    }

    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<>(glide, Bitmap.class);
    }

    public RequestBuilder<Drawable> asDrawable() {
        return new RequestBuilder<>(glide, Drawable.class);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return asDrawable().load(model);
    }

    public RequestBuilder<Drawable> load(Bitmap bitmap) {
        return asDrawable().load(bitmap);
    }

    public RequestBuilder<Drawable> load(String path) {
        return asDrawable().load(path);
    }

    public RequestBuilder<Drawable> load(java.io.File file) {
        return asDrawable().load(file);
    }

    public RequestBuilder<Drawable> load(android.net.Uri uri) {
        return asDrawable().load(uri);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return asDrawable().load(resourceId);
    }

    /** Cancels the view's load and clears its picture. */
    public void clear(View view) {
        glide.engine.clear(view);
    }

    /** Cancels the target's load and tells it so. */
    public void clear(Target<?> target) {
        glide.engine.clear(target);
    }
}
