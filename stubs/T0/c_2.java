// Stand-in for Glide's RequestListener under the short name T0.c_2 that callers use (Glide isn't served here):
// a() is told of a failure, b() of a loaded resource.
package T0;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import U0.i_2;

public interface c_2<R> extends RequestListener<R> {
    boolean a(GlideException e, Object model, i_2<R> target, boolean isFirstResource);

    boolean b(R resource, Object model, i_2<R> target, DataSource dataSource, boolean isFirstResource);

    @Override
    default boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        return a(e, model, (i_2<R>) target, isFirstResource);
    }

    @Override
    default boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource,
            boolean isFirstResource) {
        return b(resource, model, (i_2<R>) target, dataSource, isFirstResource);
    }
}
