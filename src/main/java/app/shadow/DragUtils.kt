/*
 * Starts a cross-app drag-and-drop for a list of shared results. Each image or text result becomes
 * a ShareItem holding a ClipData item, its MIME type and, while fewer than three shadows exist, a
 * shadow bitmap from DragShadowUtils. The items go into one ClipData, and either a single-image
 * builder or a layered builder draws the shadow. That builder is returned as the
 * DragShadowCallback when the drag starts.
 */
package app.shadow

import android.content.ClipData
import android.content.Context
import android.graphics.Matrix
import android.graphics.PointF
import android.net.Uri
import android.view.HapticFeedbackConstants
import android.view.View
import app.shadow.LayersShadowBuilder.ShadowBitmap
import com.oplus.supertext.core.data.ImageItem
import com.oplus.supertext.core.data.ResultBase
import com.oplus.supertext.core.data.ParsedResult2
import com.oplus.supertext.core.data.TextResult
import com.oplus.supertext.core.utils.SuperTextLog

object DragUtils {
    private fun getDragFlags(): Int {
        // Allows drops in other apps and grants them read access to the dropped URIs, including
        // persistable and prefix-matched grants; it also requests an opaque shadow.
        return View.DRAG_FLAG_GLOBAL or
                View.DRAG_FLAG_GLOBAL_URI_READ or
                View.DRAG_FLAG_GLOBAL_PERSISTABLE_URI_PERMISSION or
                View.DRAG_FLAG_GLOBAL_PREFIX_URI_PERMISSION or
                View.DRAG_FLAG_OPAQUE
    }

    /**
     * 开始分享拖拽事件
     * @param view 拖拽事件的入口View
     * @param touchPoint 触摸坐标
     * @param matrix 图像变换矩阵（单图阴影使用）
     * @param share 分享数据列表
     * @return 拖拽阴影回调，拖拽未能启动时为 null
     */
    @JvmStatic
    fun startShareDrag(view: View, touchPoint: PointF, matrix: Matrix?, share: List<ResultBase>): DragShadowCallback? {
        val mimeTypeList = ArrayList<String>()
        val itemList = ArrayList<ClipData.Item>()
        val shadowList = ArrayList<ShadowBitmap>()
        // Any count other than one uses the multi-card text style; an empty list later returns
        // null.
        val needMultiShadow = share.size != 1
        share.forEach {
            // Once 100 items are collected, the remaining entries are skipped and not added.
            if (itemList.size > 99) {
                return@forEach
            }
            // Shadows are requested only while fewer than three have been collected; results that
            // are neither images nor text yield null and are dropped without counting.
            val tri = buildShareItem(view.context, it, shadowList.size < 3, needMultiShadow)
            tri?.let { shareItem ->
                val triple = shareItem.value
                mimeTypeList.add(triple.second)
                itemList.add(triple.first)
                shareItem.shadow()?.let { shadow -> shadowList.add(shadow) }
            }
        }

        if (itemList.isEmpty())
            return null

        val mimeTypes = mimeTypeList.toTypedArray()
        // The ClipData is created with the first item and every collected MIME type, which may
        // repeat; the remaining items are appended in order.
        val data = ClipData(null, mimeTypes, itemList.first())
        itemList.withIndex().forEach { (i, item) ->
            if (i != 0) data.addItem(item)
        }

        val builder: View.DragShadowBuilder
        val callback: DragShadowCallback
        // The single-image builder takes its source from the first shared image entry.
        val isSingleImg = shadowList.size == 1 && shadowList.first().type == 2
        if (isSingleImg) {
            val selectImg = share.filterIsInstance<ParsedResult2>().first().result
            // The matrix is copied into a new Matrix before it is handed to the builder.
            val builder1 = SingleImageShadowBuilder(shadowList.first(), selectImg, touchPoint, view, Matrix(matrix))
            builder = builder1
            callback = builder1
        } else {
            // The layered builder gets all collected shadows plus the total item count, which may
            // exceed three.
            val builder1 = LayersShadowBuilder(shadowList, itemList.size, view.context)
            builder = builder1
            callback = builder1
        }

        val success = view.startDragAndDrop(data, builder, null, getDragFlags())
        // Haptic feedback fires whether or not the drag started.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        SuperTextLog.debug("DragUtils", "startDrag: with${itemList.size} is $success")
        // Callers get null both when nothing was shareable and when the system refused the drag.
        return if (success) callback else null
    }

    /**
     * 组装通用分享item
     * @param source 拖拽数据源
     * @param withShadow 是否创建阴影信息（会有数量限制）
     * @param enableMultiShadow 是否开启多阴影
     */
    private fun buildShareItem(context: Context, source: ResultBase, withShadow: Boolean, enableMultiShadow: Boolean) =
        when (source) {
            // 图像
            is ParsedResult2 -> buildUriItem(source.result, withShadow)
            // 文字
            is TextResult -> buildTextItem(context, source.text, withShadow, enableMultiShadow)
            else -> null
        }

    /**
     * 组装图片分享的 ClipData.Item
     * @param imgItem 拖拽数据源
     * @param withShadow 是否创建阴影信息（会有数量限制）
     */
    private fun buildUriItem(imgItem: ImageItem, withShadow: Boolean): ShareItem {
        // imageBitmap must be non-null when a shadow is requested, or the !! throws
        // NullPointerException.
        val shadow = if (withShadow) DragShadowUtils.wrapBitmapAsShadow(imgItem.imageBitmap!!) else null
        // Images are shared as a URI parsed from imageUrl with the MIME type text/uri-list.
        return ShareItem(Triple(
            ClipData.Item(Uri.parse(imgItem.imageUrl)),
            "text/uri-list",
            shadow
        ))
    }

    /**
     * 组装纯文本分享的 ClipData.Item
     * @param text 拖拽数据源
     * @param withShadow 是否创建阴影信息（会有数量限制）
     * @param enableMultiShadow 是否开启多阴影
     */
    private fun buildTextItem(context: Context, text: CharSequence, withShadow: Boolean, enableMultiShadow: Boolean) =
        text.toString().let {
            val shadow = if (withShadow) DragShadowUtils.createTextShadow(context, it, enableMultiShadow) else null
            // Text is converted to a String and shared as text/plain.
            ShareItem(Triple(
                ClipData.Item(it),
                "text/plain",
                shadow
            ))
        }

    /**
     * 拖拽项，由 Triple<ClipData.Item, String, ShadowBitmap?>
     * （项数据，MIME信息，阴影数据（可能为空））包装而成的内联类
     */
    @JvmInline
    value class ShareItem(val value: Triple<ClipData.Item, String, ShadowBitmap?>) {
        /**
         * Null when the item was built after the three-shadow limit was reached.
         */
        fun shadow(): ShadowBitmap? {
            return value.third
        }
    }
}
