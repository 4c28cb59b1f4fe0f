// Stand-in for Glide's RoundedCorners under the short name K0.s_2 that callers use (Glide isn't served here).
package K0;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class s_2 extends RoundedCorners {
    public s_2(int roundingRadius) {
        super(roundingRadius);
    }
}
