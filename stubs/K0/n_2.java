// Stand-in for Glide's CenterCrop under the short name K0.n_2 that callers use (Glide isn't served here).
package K0;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public class n_2 extends CenterCrop {
}
