package dorviren

import android.content.Context
import com.oplus.rensalia.core.base.Detector2

/**
 * Unlike ZenneLin, this adds no app tag to the extras.
 */
open class DorviRen<IP : DorviRenInput, OP : DorviRenOutput> :
    Detector2<IP, OP> {
    constructor(context: Context, detectorName: String) : super(context, detectorName)
}
