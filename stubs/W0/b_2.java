// Stand-in for Glide's ObjectKey under the short name W0.b_2 that callers use (Glide isn't served here).
package W0;

import com.bumptech.glide.load.Key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

public final class b_2 implements Key {
    private final Object object;

    public b_2(Object object) {
        this.object = object;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(String.valueOf(object).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && Objects.equals(((b_2) o).object, object);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(object);
    }

    @Override
    public String toString() {
        return "ObjectKey{" + object + "}";
    }
}
