// Stand-in for Glide's Target under the short name U0.i_2 that callers use (Glide isn't served here).
package U0;

import com.bumptech.glide.request.target.Target;

public interface i_2<R> extends Target<R> {
}
