// Stand-in for Glide's RequestBuilder (Glide isn't served here): builds one load and starts it into an ImageView or a Target.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class RequestBuilder<T> extends BaseRequestOptions<RequestBuilder<T>> {
    final Glide glide;
    final Class<T> resourceClass;
    Object model;
    RequestListener<T> listener;

    RequestBuilder(Glide glide, Class<T> resourceClass) {
        this.glide = glide;
        this.resourceClass = resourceClass;
    }

    public RequestBuilder<T> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<T> load(Bitmap bitmap) {
        return load((Object) bitmap);
    }

    public RequestBuilder<T> load(Drawable drawable) {
        return load((Object) drawable);
    }

    public RequestBuilder<T> load(String path) {
        return load((Object) path);
    }

    public RequestBuilder<T> load(java.io.File file) {
        return load((Object) file);
    }

    public RequestBuilder<T> load(android.net.Uri uri) {
        return load((Object) uri);
    }

    public RequestBuilder<T> load(Integer resourceId) {
        return load((Object) resourceId);
    }

    public RequestBuilder<T> load(byte[] bytes) {
        return load((Object) bytes);
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /** Loads into the view and shows the result there. */
    public Target<T> into(ImageView view) {
        return glide.engine.start(this, view);
    }

    /** Loads and hands the result to the target. */
    public <Y extends Target<T>> Y into(Y target) {
        glide.engine.start(this, target);
        return target;
    }
}
