// Stand-in for the AI service SDK's download state under the service SDK's package: the AI unit
// SDK's DownloadType.
package com.oplus.rensalia.core.data

typealias DownloadType = com.oplus.aiunit.core.data.DownloadType
