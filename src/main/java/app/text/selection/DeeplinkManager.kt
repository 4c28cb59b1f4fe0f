/*
 * Finds links in recognised text and shows a menu for a chosen link. findLinks joins the text
 * lines into one string with marks between them and passes it to the collectLinks hook, which is
 * empty here and open for overriding. It then drops links that land on a tall, narrow line box.
 * The mark positions it records are shared state: getFilterMarksText and getMarkOffset read them,
 * so they describe the latest findLinks call. getLinkType and showDeepLinkMenu route by link type
 * to the LinkFeature entries in menuItems, which nothing here adds to.
 */
package app.text.selection

import android.content.Context
import android.view.View
import app.car.control.DeepLinkUtils
import app.geometry2.RectBounds
import app.selection.ItemManager
import com.oplus.supertext.core.data.LinkSubTypeTextData
import com.oplus.supertext.core.data.LinkTextData
import com.oplus.supertext.core.data.LinkType
import com.oplus.supertext.core.data.TextLineData
import com.oplus.supertext.core.data.TextPointData
import com.oplus.supertext.core.utils.FloatArrayUtils
import com.oplus.supertext.core.utils.SuperTextLog
import com.oplus.supertext.core.view.supertext.SuperTextMenuConfig
import supertext.link.LinkFeature
import supertext.link.SubTypeLinkFeature
import java.util.LinkedList

abstract class DeeplinkManager(
    private val context: Context,
    private val superTextConfig: SuperTextMenuConfig,
    private val listener: ItemManager?
) {
    companion object {
    }

    /**
     * Consulted in list order by getLinkType and showDeepLinkMenu; getMenuItems returns this list
     * itself, not a copy.
     */
    private val menuItems = ArrayList<LinkFeature>()
    /**
     * Index in the joined string of the last mark of each five-mark run between paragraphs.
     */
    private val lineBreakPositions = ArrayList<Int>()
    /**
     * Index in the joined string of each space that joins two lines of one paragraph.
     */
    private val spacePositions = ArrayList<Int>()
    /**
     * Passed as the menu position in showDeepLinkMenu; stays Int.MAX_VALUE until setAnchorOffset
     * is called.
     */
    private var anchorOffset: Int = Int.MAX_VALUE

    init {
        // Runs once per instance, with the application context rather than the one passed in.
        DeepLinkUtils.initSupportFlags(context.applicationContext)

        SuperTextLog.debug("DeeplinkManager", "init Base link ")
    }

    fun dismissDeepLinkMenu(immediate: Boolean = false) {
        for (item in menuItems) {
            item.dismissMenu(immediate)
        }
    }

    fun getContext() = context

    fun getMenuItems() = menuItems

    fun isLinkEnabled() = superTextConfig.isAutoDismiss()

    fun setAnchorOffset(offset: Int) {
        anchorOffset = offset
    }

    /**
     * Returns the first line whose inclusive startTextIndex..endTextIndex range holds offset, or
     * null when none does.
     */
    private fun findLineAt(list: ArrayList<TextLineData>, offset: Int): TextLineData? {
        for (line in list) {
            if (line.startTextIndex <= offset && offset <= line.endTextIndex) return line
        }
        return null
    }

    // A box counts as an outlier when it is more than twice as tall as it is wide
    private fun isOutlier(point: TextPointData?): Boolean {
        // A missing box is never an outlier, so a link whose line is not found is kept.
        if (point == null) return false
        // Corners are listed clockwise from top-left as x,y pairs. Example: a box 10 wide and 25
        // tall gives true.
        val pts = FloatArrayUtils.toDoubleArray(
            listOf(
                point.topLeft.x, point.topLeft.y,
                point.topRight.x, point.topRight.y,
                point.bottomRight.x, point.bottomRight.y,
                point.bottomLeft.x, point.bottomLeft.y
            ).toFloatArray()
        )


        var res = false
        val boxWidth = RectBounds.widthOf(pts)
        val boxHeight = RectBounds.heightOf(pts)
        if (boxHeight > 2 * boxWidth) {
            res = true
        }

        return res
    }

    /**
     * Removes one trailing char for each char of str; the chars themselves are not compared, and
     * an empty list makes removeLast throw.
     */
    private fun removeTrailing(list: LinkedList<Char>, str: String) {
        for (ex in str) {
            list.removeLast()
        }
    }


    fun findLinks(lineList: ArrayList<TextLineData>): List<LinkTextData> {
        var pid = -1
        val sb = StringBuilder()
        val list = ArrayList<LinkTextData>()
        // Clearing here drops positions from an earlier call, so the filter and offset helpers
        // only match the latest joined text.
        lineBreakPositions.clear()
        spacePositions.clear()
        // Lines of different paragraphs are joined by five marks, lines of the same paragraph by a space
        for (line in lineList) {
            if (pid != -1) {
                if (pid != line.paragraphId) {
                    sb.append("。。。。。")
                    // Example: lines "ab" and "cd" of one paragraph, then "ef" of another, join to
                    // "ab cd。。。。。ef"; the space is recorded at 2 and the break at 9.
                    lineBreakPositions.add(sb.length - 1)
                } else {
                    sb.append(" ")
                    spacePositions.add(sb.length - 1)
                }
            }
            sb.append(line.text)
            pid = line.paragraphId
        }
        // Link indexes produced here are looked up below against each line's text range.
        collectLinks(sb, list)
        val iterator = list.iterator()

        while (iterator.hasNext()) {
            val link = iterator.next()
            // The non-short-circuit or looks up both ends; a link is dropped if the line box at
            // either end is an outlier.
            if (isOutlier(findLineAt(lineList, link.startIndex)?.boundPointData) or
                isOutlier(findLineAt(lineList, link.endIndex)?.boundPointData)
            ) {
                iterator.remove()
            }
        }

        return list
    }

    open fun collectLinks(inputStringBuilder: StringBuilder, linkDataList: ArrayList<LinkTextData>) {}

    // Strips the joining marks added in findLinks from a text starting at the given offset
    fun getFilterMarksText(text: String, offset: Int): String {
        try {
            var globalOffset = 0
            var localOffset = offset
            val chars = LinkedList<Char>()
            for (char in text) {
                // After this step, offset + globalOffset - 1 is the joined-string position of the
                // char added next.
                globalOffset++

                chars.add(char)
                for (pos in spacePositions) {
                    if (pos == localOffset + globalOffset - 1) {
                        removeTrailing(chars, " ")
                    }
                }
                for (pos in lineBreakPositions) {
                    if (pos == localOffset + globalOffset - 1) {
                        // Matching the last mark removes all five. Example: text "cd。。。。。ef" at
                        // offset 3, with the break at 9, yields "cdef". If the text begins inside
                        // a mark run, fewer than five chars are held, removeLast throws, and the
                        // catch returns text unchanged.
                        removeTrailing(chars, "。。。。。")
                    }
                }
            }
            return StringBuilder().apply {
                chars.forEach {
                    append(it)
                }
            }.toString()
        } catch (e: Exception) {
            SuperTextLog.error("DeeplinkManager", "getFilterMarksText e=$e")
            return text
        }
    }

    fun getLinkType(inputString: String): LinkType {
        // The first item whose accepts returns true wins, so list order decides between
        // overlapping features.
        for (item in menuItems) {
            if (item.accepts(inputString)) return item.linkType
        }
        return LinkType.None
    }

    fun getMarkOffset(offset: Int): Int {
        var count = 0
        var spaceCount = 0
        for (pos in lineBreakPositions) {
            // A break counts once its last mark lies before offset. With the example above, offset
            // 10 gives 1 space plus 5 marks, which is 6.
            if (offset > pos) count++
        }
        for (pos in spacePositions) {
            if (offset > pos) spaceCount++
        }
        return if (count > 0) spaceCount + count * 5 else spaceCount
    }

    fun showDeepLinkMenu(linkTextData: LinkTextData, inputStr: String, archView: View) {
        // Closes every open menu first, so only menus for the new link's type stay shown.
        dismissDeepLinkMenu()

        for (menuItem in menuItems) {
            // Every item with a matching type is shown, not just the first one.
            if (menuItem.linkType == linkTextData.linkType) {
                // The subtype is pushed only when both the feature and the link data carry one.
                if (menuItem is SubTypeLinkFeature && linkTextData is LinkSubTypeTextData) {
                    menuItem.setLinkSubType(linkTextData.linkSubType)
                }
                SuperTextLog.debug(
                    "DeeplinkManager",
                    "showDeepLinkMenu type=${linkTextData.linkType} $inputStr"
                )

                menuItem.showLinkMenu(
                    context = context,
                    linkTextData = linkTextData,
                    inputStr = inputStr,
                    position = anchorOffset,
                    archView = archView
                )
            }
        }
    }
}
