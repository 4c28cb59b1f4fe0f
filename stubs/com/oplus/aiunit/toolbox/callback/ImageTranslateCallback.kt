// Stand-in for the AI toolbox SDK's image translation callback: the result comes as the service's
// JSON (angle and translated blocks with their corners and colours).
package com.oplus.aiunit.toolbox.callback

interface ImageTranslateCallback {
    fun onImageTranslated(resultJson: String?)
    fun onError(errorCode: Int, errorMsg: String?)
}
