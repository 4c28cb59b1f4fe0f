// Stand-in for Glide's Transformation (Glide isn't served here): changes a loaded resource before it is shown.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> extends Key {
    T transform(Context context, T resource, int outWidth, int outHeight);
}
