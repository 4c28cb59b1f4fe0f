/*
 * Recognises phone numbers as links, offers dial, message and save actions, and carries them out
 * through system intents. accepts tests a whole string, while createSubItems scans text with
 * Android's PHONE pattern. It keeps only matches that pass the length check in isValid and are not
 * rejected by getMatchStrForEnglishNumber. onItemAction strips the chosen text down to digits and
 * plus signs before the base class or any action sees it.
 */
package app.link

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import app.car.control.ContactSupport
import app.car.control.DeepLinkUtils
import app.popup.DeepLinkPopupItem
import app.selection.ItemManager
import app.supertext.track.SuperTextTracker
import com.oplus.supertext.core.data.LinkBuilder
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.utils.ThreadUtils2
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener
import java.util.regex.Pattern

abstract class PhoneLinkFeature(onDeepLinkItemClickListener: OnDeepLinkItemClickListener, private val mSuperTextConfig: ItemManager?) :
    LinkFeature(onDeepLinkItemClickListener, mSuperTextConfig) {
    /**
     * The dial intent opens the dialer with the number filled in rather than placing the call. Its
     * start is posted to the main thread after 200 ms, and the try covers building and posting the
     * intent.
     */
    private fun dialNumber(context: Context, phone: String) {
        try {
            val mIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ThreadUtils2.postMainDelayed(Runnable { context.startActivity(mIntent) }, 200)
        } catch (e: java.lang.Exception) {
            SuperTextLog.error("PhoneLinkFeature", e.toString())
        }
    }

    /**
     * True when the text holds any non-digit: "123-4567" gives true, "1234567" gives false.
     */
    private fun getMatchStr(phone: String): Boolean {
        val pos = Pattern.compile("\\D")
        val m = pos.matcher(phone)
        return m.find()
    }

    /**
     * Removes whitespace, hyphens and dots, so "138-0013 8000" becomes "13800138000"; empty text
     * is returned unchanged.
     */
    private fun removeExtra(phone: String): String {
        return if (TextUtils.isEmpty(phone)) phone else phone.replace("\\s|\\-|\\.".toRegex(), "")
    }

    // true when the text is empty or its length is outside 7..20
    private fun isValid(phone: String): Boolean {
        if (TextUtils.isEmpty(phone)
            .let { it }
        ) {
            return true
        }
        // Lengths 7 to 20 count as in range: "1234567" (7) returns false, "123456" (6) returns
        // true.
        return if (phone.length >= 7 && phone.length <= 20) {
            false
        } else {
            true
        }
    }

    /**
     * True for empty text or text made wholly of 1–2 digit groups split by single spaces. "12 34
     * 5" gives true; "123 45" gives false, because a group of three digits breaks the pattern.
     */
    private fun getMatchStrForEnglishNumber(phone: String): Boolean {
        if (TextUtils.isEmpty(phone)) {
            return true
        }
        val m = PHONE_SPACED_PATTERN.matcher(phone)
        if (m.matches()) {
            return true
        }
        return false
    }

    /**
     * Tries the oplus action with FLAG_ACTIVITY_NEW_TASK, then the oppo action without that flag;
     * if neither resolves, it gives up silently.
     */
    private fun saveNumber(context: Context, phone: String) {
        val intent = Intent(OPLUS_EDIT_ACTION)
        intent.setType("vnd.android.cursor.item/contact")
        intent.putExtra("phone", phone)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val oppointent = Intent(OPPO_EDIT_ACTION)
            oppointent.setType("vnd.android.cursor.item/contact")
            oppointent.putExtra("phone", phone)
            try {
                context.startActivity(oppointent)
            } catch (ec: ActivityNotFoundException) {
            }
        }
    }

    private fun sendSms(context: Context, phone: String) {
        try {
            // Opens a compose screen addressed to the number via an sms: URI; a missing handler is
            // only logged.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", phone, null))
            intent.putExtra("sms_view_model", false)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SuperTextLog.error("PhoneLinkFeature", e.toString())
        }
    }

    public override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        var inputString = inputString
        // keep only digits and '+'
        inputString = inputString.replace("[^0-9\\+]".toRegex(), "")
        // The cleaned value is what the base class and every branch receive; "+86 138-0013"
        // arrives as "+861380013".
        super.onItemAction(context, popupItem, inputString, item)
        when (popupItem) {
            PopupItem.PHONE_DIAL_NUMBER -> {
                dialNumber(context, inputString)
                SuperTextTracker.reportMakeCall()
                val aiOperation = item.nlpKey
                val sourcePkgName = context.packageName
                SuperTextTracker.reportAiOperation("", aiOperation, "", sourcePkgName)
            }

            PopupItem.PHONE_SEND_INFORMATION -> {
                sendSms(context, inputString)
                SuperTextTracker.reportSendMessage()
                val aiOperation = item.nlpKey
                val sourcePkgName = context.packageName
                SuperTextTracker.reportAiOperation("", aiOperation, "", sourcePkgName)
            }

            PopupItem.PHONE_SAVE_NUMBER -> {
                saveNumber(context, inputString)
                SuperTextTracker.reportSaveNumber()
                val aiOperation = item.nlpKey
                val sourcePkgName = context.packageName
                SuperTextTracker.reportAiOperation("", aiOperation, "", sourcePkgName)
            }

            else -> {}
        }
        // Sent after every item, whether or not a branch above matched.
        SuperTextTracker.reportTextKind(linkType.name)
    }

    /**
     * Accepts only strings of 7 to 20 characters that are all digits. "13800138000" passes; "138
     * 0013 8000" fails because spaces are non-digits.
     */
    override fun accepts(inputStr: String): Boolean {
        return if (TextUtils.isEmpty(inputStr)
                .let { it } || isValid(inputStr)
        ) false else !getMatchStr(inputStr) && !getMatchStrForEnglishNumber(
            inputStr
        )
    }

    override val linkType: LinkType
        get() = LinkType.Phone

    public override fun onMenuShown() {
        SuperTextTracker.reportCallPanel()
    }

    /**
     * A match is skipped when its raw length is outside 7..20, its length after removeExtra is
     * outside 7..20, or it is all 1–2 digit groups split by spaces. A kept match starting at 5
     * with length 13 becomes start 5, end 17.
     */
    override fun createSubItems(inputStr: String, context: Context): MutableList<LinkBuilder?> {
        val all: MutableList<LinkBuilder?> = ArrayList<LinkBuilder?>()
        val matcher: java.util.regex.Matcher = PHONE_PATTERN.matcher(inputStr)
        while (matcher.find()) {
            val pattern: kotlin.String = matcher.group()
            if (isValid(pattern) || isValid(removeExtra(pattern)) || getMatchStrForEnglishNumber(pattern)) {
                continue
            }
            SuperTextLog.debug("PhoneLinkFeature", "superLinkTemp value = $pattern")
            val superTextLinkIndex: Int = matcher.start()
            val superTextLinkEnd = superTextLinkIndex + pattern.length
            val linkBuilder = LinkBuilder()
            linkBuilder.start = superTextLinkIndex
            linkBuilder.end = superTextLinkEnd - 1
            linkBuilder.linkType = LinkType.Phone
            linkBuilder.text = inputStr.substring(superTextLinkIndex, superTextLinkEnd)
            all.add(linkBuilder)
        }
        return all
    }

    public override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        // After the defaults come dial, message and save, in that order, each only when
        // ContactSupport reports it supported.
        val deepLinkItems = DeepLinkUtils.buildDefaultMenuItems(context, mSuperTextConfig)
        val carControl = ContactSupport
        val dial: Boolean = carControl.isDialSupported(context)
        val messageSupported: Boolean = carControl.isMessageSupported(context)
        val save: Boolean = carControl.isSaveSupported(context)
        if (dial) {
            deepLinkItems.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_dial),
                    context.getString(StringRes.dial_number),
                    PopupItem.PHONE_DIAL_NUMBER, "call"
                )
            )
        }
        if (messageSupported) {
            deepLinkItems.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_send_message),
                    context.getString(StringRes.send_message),
                    PopupItem.PHONE_SEND_INFORMATION, "send_message"
                )
            )
        }
        if (save) {
            deepLinkItems.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_save_number),
                    context.getString(StringRes.save_number),
                    PopupItem.PHONE_SAVE_NUMBER, "telephone_num"
                )
            )
        }
        return deepLinkItems
    }

    companion object {
        /**
         * Supplies candidates only; createSubItems filters every match before using it.
         */
        private val PHONE_PATTERN: Pattern = Patterns.PHONE
        /**
         * Matches text made wholly of digit pairs or single digits split by spaces, for example
         * "12 34 5"; such text is never turned into a phone link.
         */
        private val PHONE_SPACED_PATTERN: Pattern = Pattern.compile("([0-9]{1,2} )+([0-9]{1,2})")

        /**
         * This is the fallback used by saveNumber when OPLUS_EDIT_ACTION has no handler.
         */
        private val OPPO_EDIT_ACTION = "oppo.intent.action.INSERT_OR_EDIT_IN_MMS"

        private val OPLUS_EDIT_ACTION = "oplus.intent.action.INSERT_OR_EDIT_IN_MMS"
    }
}
