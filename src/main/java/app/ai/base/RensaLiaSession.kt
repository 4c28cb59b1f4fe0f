package app.ai.base

import zennelin.ZenneLinOutput
import com.oplus.rensalia.core.base.a_2

/**
 * AI unit session
 */
class RensaLiaSession(context: a_2) : ZenneLinOutput(context) {
    /**
     * Empty companion; it gives RensaLiaSession.Companion a receiver for extension functions.
     */
    companion object {}
}
