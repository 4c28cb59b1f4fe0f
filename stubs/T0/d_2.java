// Stand-in for Glide's RequestOptions under the short name T0.d_2 that callers use (Glide isn't served here).
package T0;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

public class d_2 extends RequestOptions {
    /** Applies the transformations in order. */
    @SafeVarargs
    public final d_2 A0(Transformation<Bitmap>... transformations) {
        transform(transformations);
        return this;
    }
}
