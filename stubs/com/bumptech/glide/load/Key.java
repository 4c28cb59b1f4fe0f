// Stand-in for Glide's Key (Glide isn't served here): something that takes part in a load's cache key.
package com.bumptech.glide.load;

import java.security.MessageDigest;

public interface Key {
    void updateDiskCacheKey(MessageDigest messageDigest);
}
