// Stand-in for Glide (not served here): a small image loader. It decodes the bitmaps, files, paths, content and
// resource URIs, web URLs, byte arrays and drawables that callers pass in, scales them to the target size, applies the
// requested transformations, keeps results in a memory cache and shows them in ImageViews or hands them to Targets.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class Glide {
    private static volatile Glide instance;

    final Context context;
    final LoadEngine engine;

    private Glide(Context context) {
        this.context = context;
        this.engine = new LoadEngine(context);
    }

    public static Glide get(Context context) {
        if (instance == null) {
            synchronized (Glide.class) {
                if (instance == null) {
                    instance = new Glide(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public static RequestManager with(Context context) {
        return new RequestManager(get(context));
    }

    public static RequestManager with(Activity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(FragmentActivity activity) {
        return with((Context) activity);
    }

    public static RequestManager with(Fragment fragment) {
        return with(fragment.requireContext());
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    /** Empties the memory cache. */
    public void clearMemory() {
        engine.clearMemory();
    }
}
