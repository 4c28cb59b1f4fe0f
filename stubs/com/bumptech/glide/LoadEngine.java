// Part of the Glide stand-in (Glide isn't served here): decodes models off the main thread, caches and delivers the results.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

final class LoadEngine {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });
    private final LruCache<String, Bitmap> memory;
    private final Map<Object, Future<?>> running = new WeakHashMap<>();
    private final Map<ImageView, ViewTarget<?>> viewTargets = new WeakHashMap<>();

    LoadEngine(Context context) {
        this.context = context;
        int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, 64 * 1024);
        memory = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    /** Shows results in an ImageView. */
    static final class ViewTarget<T> implements Target<T> {
        final ImageView view;

        ViewTarget(ImageView view) {
            this.view = view;
        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (errorDrawable != null) {
                view.setImageDrawable(errorDrawable);
            }
        }

        @Override
        public void onResourceReady(T resource, Transition<? super T> transition) {
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            view.setImageDrawable(placeholder);
        }
    }

    synchronized <T> Target<T> start(RequestBuilder<T> request, ImageView view) {
        ViewTarget<T> target = new ViewTarget<>(view);
        ViewTarget<?> old = viewTargets.put(view, target);
        if (old != null) {
            cancel(old);
        }
        int width = request.overrideWidth;
        int height = request.overrideHeight;
        if (width == -1 && height == -1 && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
        }
        run(request, target, width, height);
        return target;
    }

    synchronized <T> void start(RequestBuilder<T> request, Target<T> target) {
        cancel(target);
        run(request, target, request.overrideWidth, request.overrideHeight);
    }

    private <T> void run(RequestBuilder<T> request, Target<T> target, int width, int height) {
        target.onLoadStarted(drawable(request.placeholderId, request.placeholderDrawable));
        Object model = request.model;
        if (model instanceof Drawable && request.transformations.isEmpty()) {
            deliver(request, target, model, DataSource.MEMORY_CACHE);
            return;
        }
        String key = key(request, width, height);
        Bitmap cached = request.skipMemoryCache ? null : memory.get(key);
        if (cached != null) {
            deliver(request, target, cached, DataSource.MEMORY_CACHE);
            return;
        }
        Future<?> future = executor.submit(() -> {
            Object result;
            try {
                Bitmap bitmap = decode(model, width, height);
                for (Transformation<Bitmap> transformation : request.transformations) {
                    bitmap = transformation.transform(context, bitmap, width, height);
                }
                if (!request.skipMemoryCache) {
                    memory.put(key, bitmap);
                }
                result = bitmap;
            } catch (Exception | OutOfMemoryError e) {
                result = new GlideException("Failed to load " + model, e);
            }
            final Object outcome = result;
            main.post(() -> finish(request, target, outcome));
        });
        synchronized (this) {
            running.put(target, future);
        }
    }

    private <T> void finish(RequestBuilder<T> request, Target<T> target, Object outcome) {
        synchronized (this) {
            Future<?> future = running.remove(target);
            if (future == null || future.isCancelled()) {
                return;
            }
        }
        if (outcome instanceof GlideException) {
            if (request.listener == null
                    || !request.listener.onLoadFailed((GlideException) outcome, request.model, target, true)) {
                target.onLoadFailed(drawable(request.errorId, request.errorDrawable));
            }
        } else {
            deliver(request, target, outcome, DataSource.LOCAL);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(RequestBuilder<T> request, Target<T> target, Object loaded, DataSource source) {
        T resource;
        if (request.resourceClass == Bitmap.class) {
            resource = (T) (loaded instanceof Bitmap ? loaded : toBitmap((Drawable) loaded));
        } else {
            resource = (T) (loaded instanceof Drawable ? loaded : new BitmapDrawable(context.getResources(), (Bitmap) loaded));
        }
        if (request.listener == null
                || !request.listener.onResourceReady(resource, request.model, target, source, true)) {
            target.onResourceReady(resource, null);
        }
    }

    synchronized void clear(View view) {
        if (view instanceof ImageView) {
            ViewTarget<?> target = viewTargets.remove(view);
            if (target != null) {
                cancel(target);
            }
            ((ImageView) view).setImageDrawable(null);
        }
    }

    synchronized void clear(Target<?> target) {
        cancel(target);
        target.onLoadCleared(null);
    }

    private synchronized void cancel(Target<?> target) {
        Future<?> future = running.remove(target);
        if (future != null) {
            future.cancel(false);
        }
    }

    void clearMemory() {
        memory.evictAll();
    }

    private String key(RequestBuilder<?> request, int width, int height) {
        StringBuilder key = new StringBuilder(String.valueOf(request.model instanceof byte[]
                ? java.util.Arrays.hashCode((byte[]) request.model) : request.model));
        key.append('|').append(width).append('x').append(height);
        key.append('|').append(request.signature);
        for (Transformation<Bitmap> transformation : request.transformations) {
            key.append('|').append(transformation.getClass().getName()).append(transformation.hashCode());
        }
        if (request.model instanceof Bitmap) {
            key.append('|').append(System.identityHashCode(request.model));
        }
        return key.toString();
    }

    private Drawable drawable(int id, Drawable drawable) {
        if (drawable != null) {
            return drawable;
        }
        return id != 0 ? context.getDrawable(id) : null;
    }

    private Bitmap decode(Object model, int width, int height) throws IOException {
        if (model instanceof Bitmap) {
            return (Bitmap) model;
        }
        if (model instanceof Drawable) {
            return toBitmap((Drawable) model);
        }
        if (model instanceof Integer) {
            Drawable drawable = context.getDrawable((Integer) model);
            if (drawable == null) {
                throw new IOException("No drawable " + model);
            }
            return toBitmap(drawable);
        }
        byte[] bytes;
        if (model instanceof byte[]) {
            bytes = (byte[]) model;
        } else if (model instanceof File) {
            bytes = read(new FileInputStream((File) model));
        } else if (model instanceof Uri || model instanceof String) {
            bytes = read(open(model.toString()));
        } else {
            throw new IOException("Can't load " + model);
        }
        return decodeBytes(bytes, width, height);
    }

    private InputStream open(String location) throws IOException {
        Uri uri = Uri.parse(location);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return new FileInputStream(location);
        }
        switch (scheme) {
            case "file":
                return new FileInputStream(uri.getPath());
            case "http":
            case "https":
                HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + location);
                }
                return connection.getInputStream();
            case ContentResolver.SCHEME_CONTENT:
            case ContentResolver.SCHEME_ANDROID_RESOURCE:
                InputStream stream = context.getContentResolver().openInputStream(uri);
                if (stream == null) {
                    throw new IOException("No stream for " + location);
                }
                return stream;
            default:
                throw new IOException("Unknown scheme of " + location);
        }
    }

    private static byte[] read(InputStream input) throws IOException {
        try (InputStream in = input; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Decodes, halving the size while it stays at least the requested size. */
    private static Bitmap decodeBytes(byte[] bytes, int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0 && bounds.outWidth > 0 && bounds.outHeight > 0) {
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null) {
            throw new IOException("Not an image");
        }
        return bitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
