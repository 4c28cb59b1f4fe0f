// Stand-in for the on-device AI unit SDK's clarity-enhancement request: the page image's uri,
// where the service writes the enhanced image (backUri), the page's corner points and the filter.
package com.oplus.aiunit.clarityenhanced.request

import net.rentarex.RequestConfig

class ClarityRequest : RequestConfig() {
    var uri: String? = null
    var backUri: String? = null
    var coordinate: List<Float>? = null
    var flag: Int = 0
}
