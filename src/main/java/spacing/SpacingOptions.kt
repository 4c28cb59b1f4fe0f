package spacing

import android.text.TextPaint
import markdownspan.MarkdownSpanPlugin

/**
 * Makes the plugin that holds the table spacing of rendered markdown.
 */
class SpacingOptions private constructor() {

    fun interface Configurer {
        fun configure(builder: SpacingConfig.Builder)
    }

    object Default {
        @JvmStatic
        fun create(linkWidth: Int, paint: TextPaint, configurer: Configurer): MarkdownSpanPlugin {
            val builder = SpacingConfig.Builder()
            configurer.configure(builder)
            return MarkdownSpanPlugin(builder.build(), linkWidth, paint)
        }
    }
}
