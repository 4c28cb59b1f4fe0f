package textoptions

import textspan.TextSpanPlugin

/**
 * Options of the plain-text part of rendered markdown: whether inline marks (emphasis, code,
 * links) and blocks are rendered, and the body text colour.
 */
class TextOptions private constructor() {

    fun interface Configurer {
        fun configure(builder: Builder)
    }

    class Builder {
        internal var inlinesEnabled = true
        internal var blocksEnabled = true
        private val theme = Theme()

        fun inlinesEnabled(enabled: Boolean): Builder = apply { inlinesEnabled = enabled }

        fun blocksEnabled(enabled: Boolean): Builder = apply { blocksEnabled = enabled }

        fun theme(): Theme = theme
    }

    class Theme {
        internal var textColor = 0

        fun textColor(color: Int): Theme = apply { textColor = color }
    }

    object Default {
        @JvmStatic
        fun create(textSize: Float, configurer: Configurer, isSelection: Boolean): TextSpanPlugin {
            val builder = Builder()
            configurer.configure(builder)
            return TextSpanPlugin(
                textSize, builder.inlinesEnabled, builder.blocksEnabled, builder.theme().textColor, isSelection
            )
        }
    }
}
