package app.deeplink.handler

import android.content.Context
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.config.TextIntent
import com.oplus.ointent.detect.OIntentApi
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig

/**
 * Finds the links of every type the config enables in one pass of the entity detection
 * (OIntentApi); each link's end is inclusive, as the link features give theirs.
 */
class OIntentLinkDetector(private val superTextConfig: SuperTextMenuConfig) {

    fun detectLinks(text: String, context: Context): List<LinkBuilder> {
        val types = INTENT_TYPES.filter { superTextConfig.hasLinkType(it.value) }.keys.toTypedArray()
        if (types.isEmpty()) {
            return emptyList()
        }
        val intents = OIntentApi.detect(context, types, SCENE_NAME, text) ?: return emptyList()
        return intents.filterIsInstance<TextIntent>().mapNotNull { intent ->
            val linkType = INTENT_TYPES[intent.intentType] ?: return@mapNotNull null
            LinkBuilder().apply {
                this.linkType = linkType
                start = intent.getLinkStart()
                end = intent.getLinkEnd() - 1
                this.text = intent.text
            }
        }
    }

    companion object {
        private const val SCENE_NAME = "super_text"

        private val INTENT_TYPES = mapOf(
            IntentType.PHONE to LinkType.Phone,
            IntentType.EMAIL to LinkType.Email,
            IntentType.WEB_URL to LinkType.Web,
            IntentType.ADDRESS to LinkType.Address,
            IntentType.BOOK to LinkType.Book,
            IntentType.SCHEDULE to LinkType.Schedule,
            IntentType.EXPRESS_NUM to LinkType.Express,
            IntentType.UNIT_WEIGHT to LinkType.Unit,
            IntentType.UNIT_LENGTH to LinkType.Unit,
            IntentType.UNIT_AREA to LinkType.Unit,
            IntentType.UNIT_VOLUME to LinkType.Unit,
            IntentType.UNIT_TEMPERATURE to LinkType.Unit,
            IntentType.UNIT_POWER to LinkType.Unit,
            IntentType.UNIT_SPEED to LinkType.Unit,
            IntentType.UNIT_PRESSURE to LinkType.Unit,
            IntentType.CURRENCY_RATE to LinkType.Unit,
            IntentType.FIGHT_NUM to LinkType.Traffic,
            IntentType.TRAIN_NUM to LinkType.Traffic
        )
    }
}
