// Stand-in for the AI toolbox SDK's text translation callback.
package com.oplus.aiunit.toolbox.callback

import com.oplus.aiunit.toolbox.model.TextTranslateItem

interface TextTranslateCallback {
    fun onTextTranslated(textTranslateItems: MutableList<TextTranslateItem>?)

    fun onError(errorCode: Int, errorMsg: String?)
}
