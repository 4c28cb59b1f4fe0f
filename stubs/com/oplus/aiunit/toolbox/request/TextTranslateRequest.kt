// Stand-in for the AI toolbox SDK's text translation request under the AI unit SDK's package: the
// request class of the service SDK (com.oplus.rensalia.toolbox.request).
package com.oplus.aiunit.toolbox.request

typealias TextTranslateRequest = com.oplus.rensalia.toolbox.request.TextTranslateRequest
