// Stand-in for Glide's DiskCacheStrategy constants under the short name D0.a_2 that callers use (Glide isn't served here).
package D0;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class a_2 {
    public static final DiskCacheStrategy a = DiskCacheStrategy.ALL;
    public static final DiskCacheStrategy b = DiskCacheStrategy.NONE;
    public static final DiskCacheStrategy c = DiskCacheStrategy.DATA;
    public static final DiskCacheStrategy d = DiskCacheStrategy.RESOURCE;
    public static final DiskCacheStrategy e = DiskCacheStrategy.AUTOMATIC;

    private a_2() {
    }
}
