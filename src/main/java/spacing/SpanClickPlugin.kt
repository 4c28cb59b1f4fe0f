package spacing

import android.content.Context
import android.text.method.MovementMethod

/**
 * The movement method that rendered markdown hands to its text view: clicks on link and footnote
 * spans go through [delegate].
 */
class SpanClickPlugin(private val context: Context, private val delegate: MovementMethod) :
    MovementMethod by delegate
