// Stand-in for the AI toolbox SDK's translated text item.
package com.oplus.aiunit.toolbox.model

class TextTranslateItem(var sourceText: String? = null, var translateText: String? = null)
