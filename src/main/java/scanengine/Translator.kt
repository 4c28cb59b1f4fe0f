package scanengine

import com.coloros.translate.engine.ITranslateListener
import com.coloros.translate.engine.info.TranslateResult
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.unit.translate.engine.translate.TextTranslateCallback2
import com.oplus.scanner.unit.translate.engine.translate.TranslateManager

/**
 * Translates an edited text for the older translation screens with the program's translate
 * manager (the pair chosen there), answering through the older engine's listener: onTranslateStart,
 * then one result (the text and its translation) or an error. Runs on the work thread.
 */
class Translator {
    fun translate(text: String, listener: ITranslateListener?) {
        ThreadUtils.postToWork {
            listener?.onTranslateStart()
            TranslateManager.getInstance().translateText(text, object : TextTranslateCallback2 {
                override fun onResult(result: String?) {
                    listener?.onResult(TranslateResult(text, listOfNotNull(result)))
                }

                override fun onError(code: Int, message: String?) {
                    listener?.onError(message, code)
                }
            })
        }
    }
}
