/*
 * Exposes ZenneLinInput as a basic AI service built from an a_2 context.
 */
package app.ai.base

import zennelin.ZenneLinInput
import com.oplus.rensalia.core.base.a_2

/**
 * AI basic service
 */
class AiBaseService(context: a_2) : ZenneLinInput(context) {
    companion object {}
}
