/*
 * Recognises email addresses as links, offers send and save actions for them, and carries out the
 * chosen one. accepts checks a whole string against Android's EMAIL_ADDRESS pattern, while
 * createSubItems scans text for every match of the same pattern and records each as a LinkBuilder
 * span. createMenuItems adds the send and save items only when ContactSupport reports them
 * supported. onItemAction passes the chosen item to the abstract sendEmail or to a contact-insert
 * intent, then reports tracking events.
 */
package app.link

import android.content.Context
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
import com.oplus.supertext.interfaces.PopupItem
import com.oplus.supertext.ostatic.DrawableRes
import com.oplus.supertext.ostatic.StringRes
import supertext.link.LinkFeature
import supertext.link.OnDeepLinkItemClickListener
import java.util.regex.Pattern

/**
 * description : 邮件相关逻辑。
 */
abstract class EmailLinkFeature(
    onDeepLinkItemClickListener: OnDeepLinkItemClickListener, private val mSuperTextConfig: ItemManager?
)
    : LinkFeature(onDeepLinkItemClickListener, mSuperTextConfig) {
    /**
     * Implemented by subclasses; invoked for SEND_EMAIL with the selected text.
     */
    abstract fun sendEmail(
        context: Context,
        linkTextData: String,
        deepLinkPopupItem: DeepLinkPopupItem
    )

    /**
     * Tries the oplus insert-or-edit action first and falls back to the oppo one when no activity
     * handles it; if neither resolves, nothing happens and no error is reported.
     */
    private fun insertEmailContact(context: Context, emailData: String) {
        val intent = android.content.Intent(OLP_EDIT_ACTION)
        intent.setType("vnd.android.cursor.item/contact")
        intent.putExtra("email", emailData)
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            val compIntent = android.content.Intent(OPPO_EDIT_ACTION)
            compIntent.setType("vnd.android.cursor.item/contact")
            compIntent.putExtra("email", emailData)
            try {
                context.startActivity(compIntent)
            } catch (ec: android.content.ActivityNotFoundException) {
            }
        }
    }

    override fun onItemAction(
        context: Context,
        popupItem: PopupItem,
        inputString: String,
        item: DeepLinkPopupItem
    ) {
        // The base action runs before the email branch; reportTextKind follows every item, matched
        // or not.
        super.onItemAction(context, popupItem, inputString, item)
        when (popupItem) {
            PopupItem.SEND_EMAIL -> {
                sendEmail(context, inputString, item)
                SuperTextTracker.reportSendMail()
            }

            PopupItem.EMAIL_SAVE_ADDRESS -> {
                insertEmailContact(context, inputString)
                SuperTextTracker.reportSaveEmail()
                val aiOperation = item.nlpKey
                val sourcePkgName = context.packageName
                // The item's nlpKey goes out as the AI operation, with the calling app's package
                // as the source.
                SuperTextTracker.reportAiOperation("", aiOperation, "", sourcePkgName)
            }

            else -> {}
        }
        SuperTextTracker.reportTextKind(linkType.name)
    }

    override fun accepts(inputStr: String): Boolean {
        if (TextUtils.isEmpty(inputStr)) {
            return false
        }
        return Patterns.EMAIL_ADDRESS.matcher(inputStr).matches()
    }

    override val linkType: LinkType
        get() = LinkType.Email

    public override fun onMenuShown() {
        SuperTextTracker.reportSearchPanel()
    }

    override fun createSubItems(inputStr: String, context: Context): MutableList<LinkBuilder?> {
        val all: MutableList<LinkBuilder?> = ArrayList<LinkBuilder?>()
        val matcher: java.util.regex.Matcher = EMAIL_PATTERN.matcher(inputStr)
        while (matcher.find()) {
            val patternStr: kotlin.String = matcher.group()
            val index: Int = matcher.start()
            val patternStrEndIndex = index + patternStr.length
            val linkBuilder = LinkBuilder()
            linkBuilder.start = index
            linkBuilder.end = patternStrEndIndex - 1
            linkBuilder.linkType = LinkType.Email
            linkBuilder.text = inputStr.substring(index, patternStrEndIndex)
            all.add(linkBuilder)
        }
        return all
    }

    public override fun createMenuItems(
        context: Context,
        linkTextData: LinkTextData,
        inputStr: String
    ): ArrayList<DeepLinkPopupItem> {
        // Send and save are appended after the defaults, each only when ContactSupport reports it
        // supported, so either or both can be missing.
        val deepLinkItems = DeepLinkUtils.buildDefaultMenuItems(context, mSuperTextConfig)
        val carControl = ContactSupport
        val sendEmailSupport: Boolean = carControl.isEmailSupported(context)
        val saveEmail: Boolean = carControl.isSaveSupported(context)
        if (sendEmailSupport) {
            deepLinkItems.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_send_email),
                    context.getString(StringRes.send_email),
                    PopupItem.SEND_EMAIL, "send_email"
                )
            )
        }
        if (saveEmail) {
            deepLinkItems.add(
                DeepLinkPopupItem(
                    context.getDrawable(DrawableRes.ic_save_email),
                    context.getString(StringRes.save_email),
                    PopupItem.EMAIL_SAVE_ADDRESS, "save_email_address"
                )
            )
        }
        return deepLinkItems
    }

    companion object {
        /**
         * This is the same pattern accepts uses, so a full-string accept and a span found inside
         * text agree on what an address is.
         */
        private val EMAIL_PATTERN: Pattern = Patterns.EMAIL_ADDRESS

        /**
         * This is the fallback action, tried only after OLP_EDIT_ACTION finds no activity.
         */
        private val OPPO_EDIT_ACTION = "oppo.intent.action.INSERT_OR_EDIT_IN_MMS"

        private val OLP_EDIT_ACTION = "oplus.intent.action.INSERT_OR_EDIT_IN_MMS"
    }
}
