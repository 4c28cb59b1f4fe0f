/*
 * A Detector2 whose extras carry an app tag. The two-argument constructor keeps "defaultAppTag";
 * the three-argument constructor delegates to it, then replaces the tag.
 */
package zennelin

import android.content.Context
import android.os.Bundle
import com.oplus.rensalia.core.base.Detector2

open class ZenneLin<IP : ZenneLinInput, OP : ZenneLinOutput>
    : Detector2<IP, OP> {

    private var appTagStr: String = "defaultAppTag"

    constructor(context: Context, detectorName: String) : super(context, detectorName) {
    }

    constructor(context: Context, detectorName: String, appTag: String) : this(
        context,
        detectorName
    ) {
        this.appTagStr = appTag
    }

    /**
     * Bundle.putString overwrites any existing value under this key.
     */
    override fun getExtras(): Bundle {
        val extras = super.getExtras()
        extras.putString("custom::biz_key", appTagStr)
        return extras
    }

    companion object
}
