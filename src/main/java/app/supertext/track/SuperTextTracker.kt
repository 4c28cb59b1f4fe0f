/*
 * Sends text-recognition and link-interaction analytics through TextReportHelper, keeping one
 * shared context, an on/off flag and the current entry and scene types. init must run first: until
 * then isValid fails, and every report method returns without sending anything. Each report method
 * checks isValid, then calls one or more helper methods with fixed event names and code strings,
 * adding any caller text or flags. Most link actions pair a text event with a path-conversion
 * record, and the reportTime methods pass wall-clock timestamps to the helper.
 */
package app.supertext.track

import android.annotation.SuppressLint
import android.content.Context
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.utils.TextReportHelper
import com.oplus.supertext.interfaces.ToolbarItem

/**
 * The object keeps a Context in a static field, which lint's StaticFieldLeak check would flag, so
 * that check is suppressed here.
 */
@SuppressLint("StaticFieldLeak")
object SuperTextTracker {
    /*上下文*/
    private var appContext: Context? = null

    /*默认开启打点*/
    private var isTrackingEnabled = true

    /*菜单项打点标签映射*/
    private var menuClickTrackLabel: HashMap<ToolbarItem, String> = HashMap<ToolbarItem, String>()
        .apply {
            put(ToolbarItem.COPY, "copy")
            put(ToolbarItem.SHARE, "share")
            put(ToolbarItem.SELECT_ALL, "select_all")
            put(ToolbarItem.SEARCH, "search")
            put(ToolbarItem.OPEN_URL, "open")
            put(ToolbarItem.DIAL, "call")
            put(ToolbarItem.SEND_EMAIL, "send_email")
            put(ToolbarItem.SAVE_CONTACT, "add")
            put(ToolbarItem.SEND_MESSAGE, "send_message")
        }

    /**
     * Both stay -1 until setEntryType or setSceneType runs. They are sent only by
     * reportAiOperation, reportNlpOperation and reportTextType, so those methods report -1 if the
     * setters were never called.
     */
    private var entryType: Int = -1
    private var sceneType: Int = -1

    /**
     * Tracking starts enabled, so in practice only a missing init call makes this false, unless
     * setTrackEnable(false) was called.
     */
    private fun isValid(): Boolean = appContext != null && isTrackingEnabled

    @JvmStatic
    fun reportTextCopy(text: String) {
        if (!isValid()) {
            return
        }
        // The same helper call is used by select ("2"/"3") and share ("1"), with this code "4"
        // telling copy apart from them.
        TextReportHelper
            .reportNavigateTo(appContext, text, "4")
    }

    @JvmStatic
    fun reportTextSelect(text: String, isSelectAll: Boolean) {
        if (!isValid()) {
            return
        }
        TextReportHelper.reportNavigateTo(
            appContext, text,
            (if (isSelectAll) "2" else "3")
        )
    }

    @JvmStatic
    fun reportAiOperation(
        operationType: String,
        nlpType: String,
        aiTrackId: String,
        sourcePkgName: String
    ) {
        if (!isValid()) {
            return
        }
        // appContext is a mutable var and cannot be smart-cast after isValid, so let takes a
        // non-null snapshot instead of using !!.
        appContext?.let {
            TextReportHelper.reportMenuClick(
                it, sceneType,
                operationType, nlpType, aiTrackId, sourcePkgName, entryType
            )
        }
    }

    @JvmStatic
    fun reportNlpOperation(operationType: String, nlpType: String, sourcePkgName: String) {
        if (!isValid()) {
            return
        }
        appContext?.let {
            TextReportHelper
                .reportMenuExposure(it, sceneType, operationType, nlpType, sourcePkgName, entryType)
        }
    }

    @JvmStatic
    fun reportTextType(textType: String, sourcePkgName: String) {
        if (!isValid()) {
            return
        }
        appContext?.let {
            TextReportHelper
                .reportTextSelect(it, sceneType, textType, sourcePkgName, entryType)
        }
    }

    /**
     * @param context 用于打点的上下文
     * */
    @JvmStatic
    fun init(context: Context) {
        // Calling init again replaces the stored context both here and in the helper.
        appContext = context
        TextReportHelper.setAppContext(context)
    }

    @JvmStatic
    fun setTrackEnable(enable: Boolean) {
        // Both the local flag and the helper's own flag are switched, so turning this off makes
        // every report method here return early.
        isTrackingEnabled = enable
        TextReportHelper.setReportEnable(enable)
    }

    @JvmStatic
    fun setEntryType(type: Int) {
        entryType = type
    }

    @JvmStatic
    fun setSceneType(type: Int) {
        sceneType = type
    }

    @JvmStatic
    fun reportCopyOperation() {
        // Shares reportDownloadMapApp with reportCallDisplay, which sends "2" or "3"; this method
        // sends "1".
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportDownloadMapApp(appContext, "1")
    }

    @JvmStatic
    fun reportTextShare(text: String) {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportNavigateTo(appContext, text, "1")
    }

    @JvmStatic
    fun reportCopyAddress() {
        if (!isValid()) {
            return
        }
        // Each link-action method follows this pattern: a text event with a category and an action
        // name, then a path conversion with "e", a per-action code and the helper's link start
        // time. recordLinkStart, which reportTimeB calls, is the matching setter.
        TextReportHelper
            .reportTextEvent(appContext!!, "address", "copy_address")
        TextReportHelper.reportPathConversion(
            "e", "f16",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportCopyUrl() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "web_url", "copy_url")
        TextReportHelper.reportPathConversion(
            "e", "f3",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportSharePanel() {
        if (!isValid()) {
            return
        }
        // The four panel methods differ only in the code passed: share "5", search "1", call "3",
        // copy "2".
        TextReportHelper.reportHyperchainClick(
            appContext!!, "5"
        )
    }

    @JvmStatic
    fun reportSearchPanel() {
        if (!isValid()) {
            return
        }
        TextReportHelper.reportHyperchainClick(
            appContext!!, "1"
        )
    }

    @JvmStatic
    fun reportCallPanel() {
        if (!isValid()) {
            return
        }
        TextReportHelper.reportHyperchainClick(
            appContext!!, "3"
        )
    }

    @JvmStatic
    fun reportCopyPanel() {
        if (!isValid()) {
            return
        }
        TextReportHelper.reportHyperchainClick(
            appContext!!, "2"
        )
    }

    @JvmStatic
    fun reportMakeCall() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "phone_number", "make_a_call")
        TextReportHelper.reportPathConversion(
            "e", "f8",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportCallDisplay(isSuccess: Boolean) {
        if (!isValid()) {
            return
        }
        // A true result sends "2" and a false one sends "3", beside the "1" sent by
        // reportCopyOperation.
        TextReportHelper.reportDownloadMapApp(
            appContext, (if (isSuccess) "2" else "3")
        )
    }

    @JvmStatic
    fun reportSendMail() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "email", "send_mail")
        TextReportHelper.reportPathConversion(
            "e", "f12",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportOpenUrl() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "web_url", "open_url")
        TextReportHelper.reportPathConversion(
            "e", "f1",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportFloatingWindowOpen() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "web_url", "floating_window_open")
        TextReportHelper.reportPathConversion(
            "e", "f4",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportSaveEmail() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "email", "save_email_addresses")
        TextReportHelper.reportPathConversion(
            "e", "f13",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportSaveNumber() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "phone_number", "save_the_number")
        TextReportHelper.reportPathConversion(
            "e", "f10",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportAddBookmark() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "web_url", "add_to_bookmarks")
        TextReportHelper.reportPathConversion(
            "e", "f2",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportSendAddressToCar(text: String) {
        if (!isValid()) {
            return
        }
        // Unlike the other link actions, this one first sends the caller's text through its own
        // helper call, so three reports go out.
        TextReportHelper.reportSendAddressToCar(appContext, text)
        TextReportHelper
            .reportTextEvent(appContext!!, "address", "send_address_to_car")
        TextReportHelper.reportPathConversion(
            "e", "f17",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    @JvmStatic
    fun reportSendMessage() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextEvent(appContext!!, "phone_number", "send_message")
        TextReportHelper.reportPathConversion(
            "e", "f9",
            TextReportHelper.getLinkStartTime(), true
        )
    }

    fun reportTypeAppear() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextExtract(appContext!!, "type_appear", "2")
    }

    fun reportTextRecognized(textType: String, textQuery: String) {
        if (!isValid()) {
            return
        }
        // The event receives the caller's type and query strings unchanged, with no check for
        // blank values.
        appContext?.let {
            TextReportHelper
                .reportTextRecognition(it, textType, textQuery)
        }
    }

    fun reportTextKind(textType: String) {
        if (!isValid()) {
            return
        }
        appContext?.let {
            TextReportHelper
                .reportTextRecognitionClick(it, textType)
        }
    }

    fun reportTextFlag(isFlag: Boolean) {
        if (!isValid()) {
            return
        }
        // No event is sent. The flag is only passed to setFirstTime, and it is not updated at all
        // while isValid is false.
        TextReportHelper.setFirstTime(isFlag)
    }

    fun reportTypeText() {
        if (!isValid()) {
            return
        }
        // The reportType methods share the "type" event and differ only by code: 1, 2, 3, 4 and
        // 10. reportTypeAppear uses a separate "type_appear" event.
        TextReportHelper
            .reportTextExtract(appContext!!, "type", "1")
    }

    fun reportType4() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextExtract(appContext!!, "type", "4")
    }

    fun reportType3() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextExtract(appContext!!, "type", "3")
    }

    fun reportType2() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextExtract(appContext!!, "type", "2")
    }

    fun reportType10() {
        if (!isValid()) {
            return
        }
        TextReportHelper
            .reportTextExtract(appContext!!, "type", "10")
    }

    /**
     * 记录滑动选择结束的时间
     * */
    fun reportTimeA() {
        if (!isValid()) {
            return
        }
        // The timestamps come from System.currentTimeMillis, so they are wall-clock times and
        // change if the device clock is changed.
        TextReportHelper.recordSwipeEnd(System.currentTimeMillis())
    }

    /**
     * 记录链接开始的时间
     * */
    fun reportTimeB() {
        if (!isValid()) {
            return
        }
        TextReportHelper.recordLinkStart(System.currentTimeMillis())
    }

    /**
     * 记录首个路径开始的时间
     * */
    fun reportTimeC() {
        if (!isValid()) {
            return
        }
        TextReportHelper.recordFirstPathStart(System.currentTimeMillis())
    }

    /**
     * 链接跳转
     */
    fun reportLinkAction(action: String, linkType: LinkType) {
        if (!isValid()) {
            return
        }
        // The nullable appContext goes to the helper as is; isValid has already ensured it was
        // set.
        TextReportHelper.handleLinkAction(appContext, action, linkType)
    }

    fun reportPreviewConsuming(time: String) {
        if (!isValid()) {
            return
        }
        // The duration arrives already formatted as a string and is sent as the event value
        // without parsing.
        TextReportHelper
            .reportTypedEvent(appContext!!, "recognize_text_preview_consuming", time)
    }

    fun reportPreviewShown() {
        if (!isValid()) {
            return
        }
        // Shares the "recognize_text_preview" event with reportPreviewResult: "3" here for shown,
        // "1" for confirm and "2" for decline.
        TextReportHelper
            .reportTypedEvent(appContext!!, "recognize_text_preview", "3")
    }

    fun reportPreviewResult(confirm: Boolean) {
        if (!isValid()) {
            return
        }
        if (confirm) {
            // Only a confirmed preview records a swipe start, and it does so before the event is
            // sent. A declined preview leaves the swipe start untouched.
            TextReportHelper.recordSwipeStart(System.currentTimeMillis())
            TextReportHelper.reportTypedEvent(
                appContext!!, "recognize_text_preview",
                "1"
            )
        } else {
            TextReportHelper.reportTypedEvent(
                appContext!!, "recognize_text_preview",
                "2"
            )
        }
    }
}
