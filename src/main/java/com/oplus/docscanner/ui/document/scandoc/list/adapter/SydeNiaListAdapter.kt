/*
 * Shows a list of image paths as cards that can be laid out as a fixed-ratio grid or as single
 * full-width pages sized from each file's real dimensions. Full binds read the image bounds, size
 * the card, load it with Glide and wire the click, long-click and checkbox handlers. Public
 * setters change one state field and then send a payload through notifyItemRangeChanged, so the
 * partial bind updates only that aspect: index, size, edit mode, select-all, selection or colours.
 * Selection is kept as a list of paths, not positions, so it survives moves and removals. A long
 * press in grid style starts a drag after a delay unless onPointerUp cancels it first.
 */
package com.oplus.docscanner.ui.document.scandoc.list.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import anim.ShadowInterpolator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.log.DocScannerLog
import res.DrawableResources
import res.LayoutRes
import app.resources3.ColorResIds
import app.gallery.holder.CardViewHolder
import java.io.File
import java.util.Locale
import kotlin.math.abs

/**
 * [SydeNiaListAdapter] 图片列表适配器，支持九宫格和单屏两种样式
 */
class SydeNiaListAdapter(private val recyclerView: RecyclerView) : RecyclerView.Adapter<CardViewHolder>() {
    // 动画进行计数
    private var animatingCount = 0

    // 是否编辑模式
    private var editMode = false

    // 全选状态
    private var selectAll = false

    // 选中的图片路径列表
    private var selectedPaths = arrayListOf<String>()

    // 事件监听
    private var listener: ItemActionListener? = null

    // 条目拖动
    private var itemTouchHelper: ItemTouchHelper? = null

    // 图片列表
    private var imageList = mutableListOf<String>()

    // 是否九宫格列表
    private var gridStyle = true

    // 九宫格宽
    private var gridWidth = 216

    // 单屏宽度
    private var singleWidth = 216

    // 是否开始拖动
    private var startDrag = true

    // 是否支持长按
    private var longClickEnabled = true

    /**
     * 更新九宫格大小
     */
    private fun onGridStyle(imageView: ImageView, itemView: View, animate: Boolean) {
        // Read the current sizes so that each dimension is only changed, or animated, when it
        // differs from the target.
        val imageViewWidth = imageView.width
        val imageViewHeight = imageView.height

        if (imageViewWidth != gridWidth) {    // 宽度变化
            if (animate) {
                // Each animation frame writes the same width to both the image and the card, so
                // the two stay the same size while it runs.
                animateSize(imageViewWidth, gridWidth) {
                    // 宽度
                    imageView.layoutParams = imageView.layoutParams.apply {
                        width = it
                    }
                    itemView.layoutParams = itemView.layoutParams.apply {
                        width = it
                    }
                }
            } else {
                // 宽度
                imageView.layoutParams = imageView.layoutParams.apply {
                    width = gridWidth
                }
                itemView.layoutParams = itemView.layoutParams.apply {
                    width = gridWidth
                }
            }
        }

        // 高度按 1.414 的固定比例计算
        val targetHeight = (gridWidth * 1.414f).toInt()

        if (targetHeight > 0 && imageViewHeight != targetHeight) {   // 高度变
            if (animate) {
                animateSize(imageViewHeight, targetHeight) {
                    // 高度度
                    imageView.layoutParams = imageView.layoutParams.apply {
                        height = it
                    }
                    itemView.layoutParams = itemView.layoutParams.apply {
                        height = it
                    }
                }
            } else {
                // 高度
                imageView.layoutParams = imageView.layoutParams.apply {
                    height = targetHeight
                }
                itemView.layoutParams = itemView.layoutParams.apply {
                    height = targetHeight
                }
            }
        }
    }

    /**
     * 更新单屏大小
     */
    private fun onSingleStyle(imageView: ImageView, itemView: View, animate: Boolean) {
        // Single style keeps the grid's width logic, but the height comes from the decoded image
        // size stored in the view's tag.
        val imageViewWidth = imageView.width
        val imageViewHeight = imageView.height

        if (imageViewWidth != singleWidth) {    // 宽度变化
            if (animate) {
                animateSize(imageViewWidth, singleWidth) {
                    // 宽度
                    imageView.layoutParams = imageView.layoutParams.apply {
                        width = it
                    }
                    itemView.layoutParams = itemView.layoutParams.apply {
                        width = it
                    }
                }
            } else {
                // 宽度
                imageView.layoutParams = imageView.layoutParams.apply {
                    width = singleWidth
                }
                itemView.layoutParams = itemView.layoutParams.apply {
                    width = singleWidth
                }
            }
        }

        // 实际的图片比例计算
        val tag = imageView.tag as? ImageTag
        if (tag != null && tag.width > 0 && tag.height > 0) {
            // 缩放比例
            val widthHeightRatio = singleWidth.toFloat() / tag.width

            // targetHeight 为计算的高度，重新测量高度
            val targetHeight = (tag.height * widthHeightRatio).toInt()
            DocScannerLog.debug(TAG, "updateWidthHeight targetHeight=$targetHeight")

            if (targetHeight > 0 && imageViewHeight != targetHeight) {   // 高度变
                if (animate) {
                    animateSize(imageViewHeight, targetHeight) {
                        // 高度度
                        imageView.layoutParams = imageView.layoutParams.apply {
                            height = it
                        }
                        itemView.layoutParams = itemView.layoutParams.apply {
                            height = it
                        }
                    }
                } else {
                    // 高度
                    imageView.layoutParams = imageView.layoutParams.apply {
                        height = targetHeight
                    }
                    itemView.layoutParams = itemView.layoutParams.apply {
                        height = targetHeight
                    }
                }
                // Return so the WRAP_CONTENT fallback does not overwrite the height just set; when
                // the height already matches, the code falls through to that fallback instead.
                return
            }
        }

        // 获取不到使用 WRAP_CONTENT
        imageView.layoutParams = imageView.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        itemView.layoutParams = itemView.layoutParams.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * 动画
     */
    private fun animateSize(from: Int, to: Int, updateListener: (Int) -> Unit) {
        // Each call starts its own animator, and the update callback receives every value between
        // from and to.
        ValueAnimator.ofInt(from, to).apply {
            duration = 500  // 动画时长（毫秒）
            interpolator = ShadowInterpolator()
            addUpdateListener {
                val value = it.animatedValue as Int
                updateListener(value)
            }
            addListener(object : AnimatorListenerAdapter() {
                // The start and end callbacks keep animatingCount in step with the running
                // animators.
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    animatingCount++
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    animatingCount--
                    if (animatingCount < 0) {
                        animatingCount = 0
                    }
                }
            })
            start()
        }
    }

    /**
     * 更新编辑模式
     */
    private fun updateEditCheckBox(holder: CardViewHolder) {
        // Used by the edit-mode payload; it matches the checkbox branch of the full bind, apart
        // from restoring the checked state.
        holder.checkBox?.apply {
            if (editMode) {  // 进入编辑模式，显示 CheckBox
                visibility = View.VISIBLE
            } else {  // 准备隐藏，先取消选中，防止隐藏后还处于选中状态
                if (isChecked) {
                    isChecked = false
                }
                // Hiding is posted to the checkbox's message queue, so the box becomes GONE only
                // after the uncheck above has been applied.
                post {  // 隐藏 CheckBox
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * 更新样式
     */
    private fun updateTitleStyle(holder: CardViewHolder) {
        // Colour and background are looked up again from the context each time, so a refresh after
        // a theme change picks up the new resource values.
        holder.title?.setTextColor(ContextCompat.getColor(holder.itemView.context, ColorResIds.pageIndexTextColor))
        holder.title?.background = ContextCompat.getDrawable(holder.itemView.context, DrawableResources.pageIndexBackground)
    }

    /**
     * 更新索引
     */
    private fun updatePageIndex(holder: CardViewHolder, position: Int) {
        holder.title?.also {
            // Indexes are 1-based: position 0 in a list of 5 shows "1 / 5", so every row's text
            // changes when the count changes.
            it.text = String.format(Locale.getDefault(), "%d / %d", position + 1, itemCount)
        }
    }

    /**
     * 绑定全选状态
     */
    private fun bindSelectAll(holder: CardViewHolder, position: Int) {
        // Runs for each row after setSelectAll, so the checkbox follows the flag even for rows
        // whose paths were already in the list.
        holder.checkBox?.isChecked = selectAll
        // setSelectAll already fills or clears selectedPaths for every row; this keeps each
        // bound row in step with it.
        getItem(position)?.also { path ->
            if (selectAll) {
                if (!selectedPaths.contains(path)) {    // 没有选中，添加选中列表
                    selectedPaths.add(path)
                }
            } else {
                if (selectedPaths.contains(path)) {    // 选中了删除选中
                    selectedPaths.remove(path)
                }
            }
        }
    }

    /**
     * 绑定选中状态
     */
    private fun bindSelected(holder: CardViewHolder, position: Int) {
        // A row whose position is out of range is left unchanged; an empty selection unchecks
        // every row without searching it.
        getItem(position)?.also { path ->
            if (selectedPaths.isEmpty()) {
                holder.checkBox?.isChecked = false
            } else {
                holder.checkBox?.isChecked = selectedPaths.contains(path)
            }
        }
    }

    /**
     * 更新图片大小
     */
    private fun updateImageSize(imageView: ImageView, itemView: View, animate: Boolean) {
        // Animated only from the grid payload; a full bind resizes at once.
        if (gridStyle) {    // 九宫格样式
            onGridStyle(imageView, itemView, animate)
        } else {    // 单屏样式
            onSingleStyle(imageView, itemView, animate)
        }
    }

    /**
     * 加载图片
     */
    @SuppressLint("CheckResult")
    private fun loadImage(imageView: ImageView, path: String, onLoaded: (() -> Unit)? = null) {
        // 按控件大小加载，以文件修改时间作为缓存签名
        val file = File(path)
        // Requests a bitmap the size of the view, centre-cropped; using the file's modification
        // time as the signature gives an edited file a new cache key, and File.lastModified is 0
        // for a missing file.
        Glide.with(imageView.context)
            .load(path)
            .override(imageView.width, imageView.height)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .signature(ObjectKey(file.lastModified()))
            .listener(ImageLoadListener(onLoaded)).into(imageView)
    }

    /**
     * 读取图片宽高
     */
    private fun readImageBounds(imageView: ImageView, path: String) {
        // Skips decoding when the tag already holds this path with a positive size, so a rebind of
        // the same row does not read the file again.
        val tag = imageView.tag as? ImageTag
        if (tag != null && tag.path == path && tag.width > 0 && tag.height > 0) {
            return
        }

        try {
            val options = BitmapFactory.Options()
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
            // creating pixels, so reading the size stays cheap even for large images.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            // The size is stored even when it is not positive; onSingleStyle then falls back to
            // WRAP_CONTENT for that row.
            imageView.tag = ImageTag(path, options.outWidth, options.outHeight)
        } catch (e: Throwable) {
            DocScannerLog.error(TAG, "loadSize error: $e")
        }
    }

    // 创建组件
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // Every row uses the same layout, and the viewType is not read.
        return CardViewHolder(
            LayoutInflater.from(parent.context).inflate(LayoutRes.itemSydeNiaList, parent, false)
        )
    }

    // 绑定数据
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // A position outside the list gives an empty path, and the steps below run with it.
        val imagePath = getItem(position) ?: ""

        // 读取图片宽高
        holder.image?.also {
            // Must run before the sizing step, because single style reads the tag this call
            // writes.
            readImageBounds(it, imagePath)
        }

        // 更新图片大小
        holder.image?.also {
            updateImageSize(it, holder.itemView, false)
        }

        // 加载图片
        holder.image?.also {
            loadImage(it, imagePath)
        }

        // 更新索引
        holder.title?.text = String.format(Locale.getDefault(), "%d / %d", position + 1, itemCount)

        // 更新编辑模式
        holder.checkBox?.also { checkBox ->
            if (editMode) {  // 进入编辑模式，显示 CheckBox
                checkBox.visibility = View.VISIBLE
                // A full bind restores the checked state from selectedPaths, because recycled
                // holders may still show another row's state.
                checkBox.isChecked = selectedPaths.contains(imagePath)
            } else {  // 准备隐藏，先取消选中，防止隐藏后还处于选中状态
                if (checkBox.isChecked) {
                    checkBox.isChecked = false
                }
                checkBox.post {  // 隐藏 CheckBox
                    checkBox.visibility = View.GONE
                }
            }
        }

        // 选中事件
        holder.checkBox?.setOnClickListener { _ ->
            val newPosition = holder.bindingAdapterPosition
            val data = getItem(newPosition)
            if (data != null) {
                // A CheckBox toggles itself before its click listener runs, so this is already the
                // new state that goes into selectedPaths.
                val isChecked = holder.checkBox?.isChecked ?: false
                DocScannerLog.debug(TAG, "onCheckChanged newPosition=$newPosition isChecked=$isChecked")

                if (isChecked) {    // 选中状态，把它加入到选中列表中
                    selectedPaths.add(data)
                } else {    // 未选中状态，把它移除选中列表
                    selectedPaths.remove(data)
                }
                listener?.onItemChecked(newPosition, data, isChecked)
            }
        }

        // 点击事件
        holder.itemView.setOnClickListener {
            handleClick(holder)
        }

        // 长按事件
        holder.itemView.setOnLongClickListener {
            handleLongClick(holder)
        }
    }

    // 局部更新数据
    override fun onBindViewHolder(holder: CardViewHolder, position: Int, payloads: MutableList<Any>) {
        // 局部更新（避免重复绑定数据）
        if (payloads.isNotEmpty()) {
            // One notify can deliver several payloads together, and each is applied in turn; a
            // payload matching none of the constants is ignored.
            for (payload in payloads) {
                if (PAYLOADS_UPDATE_NUM == payload) {   // 更新索引
                    updatePageIndex(holder, position)
                } else if (PAYLOADS_UPDATE_GRID == payload) {   // 更新九宫格，更新动画
                    holder.image?.also {
                        updateImageSize(it, holder.itemView, true)
                    }

                } else if (PAYLOADS_UPDATE_EDIT == payload) {   // 更新编辑模式
                    updateEditCheckBox(holder)
                } else if (PAYLOADS_UPDATE_SELECT_ALL == payload) {   // 更新全选状态
                    bindSelectAll(holder, position)
                } else if (PAYLOADS_UPDATE_SELECTED == payload) {   // 更新选中状态
                    bindSelected(holder, position)
                } else if (PAYLOADS_UPDATE_MODE == payload) {   // 更新颜色色值
                    updateTitleStyle(holder)
                }
            }
            return
        }

        // 完整绑定数据
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * 处理长按事件
     */
    fun handleLongClick(holder: CardViewHolder): Boolean {
        // The return value tells the view whether the long click was used: true when long-click is
        // off or edit mode is entered, false when already in edit mode.
        DocScannerLog.debug(TAG, "setOnLongClickListener editMode=$editMode listStyle=$gridStyle")
        if (!longClickEnabled) {  // 不支持长按
            return true
        }

        if (!editMode) {    // 非编辑状态，进入编辑模式
            // The pressed row is selected and reported to the listener before onItemLongClick, so
            // the listener already sees it checked when it enters edit mode.
            val newPosition = holder.bindingAdapterPosition
            getItem(newPosition)?.also { data ->
                // 默认勾选
                if (!selectedPaths.contains(data)) {
                    selectedPaths.add(data)
                }
                holder.checkBox?.isChecked = true
                listener?.onItemChecked(newPosition, data, true)

                // 开始长按事件
                listener?.onItemLongClick(newPosition)

                if (gridStyle) {    // 九宫格支持拖动
                    // 开始拖动
                    startDrag = true  // 标记开始拖动
                    // The drag starts 400 ms later, and only if startDrag is still set;
                    // onPointerUp clears it when the finger lifts first, so a quick long press
                    // only selects.
                    holder.itemView.postDelayed({
                        DocScannerLog.debug(TAG, "setOnLongClickListener isStartDrag=$startDrag")
                        if (startDrag) {
                            startDrag = false
                            itemTouchHelper?.startDrag(holder)
                        }
                    }, 400)
                }
            }
            return true
        }
        return false
    }

    /**
     * 手指抬起时取消尚未开始的拖动
     */
    fun onPointerUp() {
        // Only clears the flag; a drag that has already started through itemTouchHelper is not
        // affected.
        if (gridStyle && startDrag) {   // 取消拖动
            DocScannerLog.debug(TAG, "onPointerUpFromRecyclerView isStartDrag = false")
            startDrag = false
        }
    }

    /**
     * 处理点击事件
     */
    fun handleClick(holder: CardViewHolder) {
        // In edit mode a click toggles the row based on the checkbox's current state and reports
        // the new state; otherwise the position is passed to onItemClick.
        val newPosition = holder.bindingAdapterPosition
        DocScannerLog.debug(TAG, "setOnClickListener newPosition=$newPosition editMode=$editMode")

        if (editMode) {    // 编辑状态
            getItem(newPosition)?.also { data ->
                val isChecked = holder.checkBox?.isChecked ?: false
                if (isChecked) {    // 已选中，把它移除选中列表
                    selectedPaths.remove(data)
                } else {    // 未选中，把它加入到选中列表中
                    selectedPaths.add(data)
                }
                holder.checkBox?.isChecked = !isChecked
                listener?.onItemChecked(newPosition, data, !isChecked)
            }
        } else {    // 非编辑模式，事件点击事件
            listener?.onItemClick(newPosition)
        }
    }

    /**
     * 更新选中列表
     */
    fun updateSelectedList(anchorList: List<String>?) {
        // A null or empty list leaves the current selection as it is instead of clearing it.
        if (!anchorList.isNullOrEmpty()) {
            try {
                // Copied so later changes to the caller's list do not reach the adapter's
                // selection.
                selectedPaths = ArrayList(anchorList)
                notifyItemRangeChanged(0, itemCount, PAYLOADS_UPDATE_SELECTED)
            } catch (e: Throwable) {
                DocScannerLog.debug(TAG, "updateSelectedList $e")
            }
        }
    }

    /**
     * 逐个移除指定位置的条目
     */
    suspend fun removeItems(positionList:List<Int>){
        // Runs on the main thread as RecyclerView changes require, and suspends the caller until
        // every removal is done.
        withContext(Dispatchers.Main){
            // The copy keeps the loop independent of changes to the caller's list during the
            // delays.
            for (position in positionList.toList()) {
                imageList.removeAt(position)
                notifyItemRemoved(position)
                // The 130 ms pause between removals lets each row's remove animation start on its
                // own.
                delay(130)
            }
            // Once removals are finished every remaining row gets the index payload, since the
            // total and the positions have changed.
            notifyItemRangeChanged(0, itemCount, PAYLOADS_UPDATE_NUM)
        }
    }

    /**
     * 设置数据
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setData(imageList: List<String>) {
        DocScannerLog.debug(TAG, "setData imageList ${imageList.size}")
        try {
            // Copied so the adapter owns its list; moveItem and removeItems change only this copy.
            this.imageList = imageList.toMutableList()
            notifyDataSetChanged()
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "setData $e")
        }
    }

    /**
     * 切换编辑模式
     */
    fun setEditMode(editMode: Boolean) {
        try {
            // 使用 payloads 更新局部更新
            this.editMode = editMode
            // Every row gets the edit payload, so checkboxes appear or hide without reloading
            // images.
            notifyItemRangeChanged(0, itemCount, PAYLOADS_UPDATE_EDIT)
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "setEditMode $e")
        }
    }

    /**
     * 切换九宫格或单屏样式
     */
    fun setGridStyle(gridStyle: Boolean) {
        try {
            this.gridStyle = gridStyle
            // Rows resize with animation through the grid payload; the widths set beforehand
            // decide the targets.
            notifyItemRangeChanged(0, itemCount, PAYLOADS_UPDATE_GRID)
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "setGridStyle $e")
        }
    }

    /**
     *
     * 设置九宫格宽度
     */
    fun setGridWidth(gridWidth: Int) {
        if (gridWidth <= 0) {
            return
        }
        // Does not notify; the new width applies at the next bind or setGridStyle call.
        this.gridWidth = gridWidth
    }

    /**
     * 设置监听事件
     */
    fun setListener(listener: ItemActionListener?) {
        this.listener = listener
    }

    /**
     *
     * 设置支持长按
     */
    fun setLongClickEnabled(longClickEnabled: Boolean) {
        this.longClickEnabled = longClickEnabled
    }

    /**
     * 设置拖动接口
     */
    fun setItemTouchHelper(itemTouchHelper: ItemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper
    }

    /**
     * 切换全选状态
     *
     */
    fun setSelectAll(selectAll: Boolean) {
        try {
            // 使用 payloads 更新局部更新
            this.selectAll = selectAll
            // Selecting all copies every current path, and clearing makes a new empty list;
            // bindSelectAll then updates each row.
            selectedPaths = if (selectAll) ArrayList(imageList) else arrayListOf()
            notifyItemRangeChanged(0, itemCount, PAYLOADS_UPDATE_SELECT_ALL)
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "setSelectAll $e")
        }
    }

    /**
     *
     * 设置单屏宽度
     */
    fun setSingleWidth(singleWidth: Int) {
        if (singleWidth <= 0) {
            return
        }
        this.singleWidth = singleWidth
    }

    /**
     *
     * 获取数据总数量
     */
    override fun getItemCount(): Int {
        return imageList.size
    }

    /**
     * 获取数据
     */
    fun getItem(position: Int): String? {
        // Returns null instead of throwing for any out-of-range position, which callers use to
        // skip stale holders.
        return if (position in 0 until itemCount) imageList[position] else null
    }

    fun isAnimating(): Boolean {
        return animatingCount > 0
    }

    /**
     *
     * 获取是否编辑模式
     */
    fun isEditMode(): Boolean {
        return editMode
    }

    fun isGridStyle(): Boolean {
        return gridStyle
    }

    /**
     * 拖动移动左右切换
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        // Returns early for same or out-of-range positions, so no notify is sent for them.
        if (fromPosition == toPosition) {
            return
        }
        if (fromPosition !in 0 until itemCount || toPosition !in 0 until itemCount) {
            return
        }
        // Remove then insert shifts the rows in between by one: moving 1 to 4 makes old 2..4
        // become 1..3.
        val fromPath = imageList[fromPosition]
        imageList.removeAt(fromPosition)
        imageList.add(toPosition, fromPath)
        notifyItemMoved(fromPosition, toPosition)
        // Only the moved range is refreshed: from 1 to 4 refreshes positions 1 through 4, four
        // rows, with the index payload.
        notifyItemRangeChanged(minOf(fromPosition,toPosition),abs(fromPosition - toPosition) + 1, PAYLOADS_UPDATE_NUM)
    }

    /**
     * 通知深色模式变更
     *
     *
     */
    fun refreshDarkMode() {
        try {
            // 使用 payloads 更新局部更新
            notifyItemRangeChanged(0, itemCount, PAYLOADS_UPDATE_MODE)
        } catch (e: Throwable) {
            DocScannerLog.debug(TAG, "notifyDarkMode $e")
        }
    }

    // 条目事件监听
    interface ItemActionListener {

        fun onItemClick(position: Int)

        /**
         * Called after selectedPaths has been updated, with the row's new checked state.
         */
        fun onItemChecked(position: Int, path: String, isChecked: Boolean)

        fun onItemLongClick(position: Int)
    }

    /**
     * 图片加载监听
     */
    private class ImageLoadListener(private val onLoaded: (() -> Unit)?): RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            DocScannerLog.error(TAG, "onLoadFailed e $e")
            // Returning false lets Glide go on with its normal failure handling for the target.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // The callback runs before Glide sets the drawable, since returning false leaves the
            // setting to Glide.
            onLoaded?.invoke()
            return false
        }

    }

    /**
     * Kept in the ImageView's tag so readImageBounds can tell whether the stored size still
     * belongs to the current path.
     */
    private data class ImageTag(
        val path: String,
        val width: Int,
        val height: Int
    )

    /**
     * Each payload constant is a distinct string compared by equality in the partial
     * onBindViewHolder.
     */
    companion object {
        private const val TAG = "SydeNiaGridAdapter"

        // 选中
        private const val PAYLOADS_UPDATE_SELECTED = "payloads_update_selected"

        // 更新索引
        private const val PAYLOADS_UPDATE_NUM = "payloads_update_num"

        // 更新九宫格/列表布局
        private const val PAYLOADS_UPDATE_GRID = "payloads_update_grid"

        // 更新编辑模式
        private const val PAYLOADS_UPDATE_EDIT = "payloads_update_edit"

        //  更新全选状态
        private const val PAYLOADS_UPDATE_SELECT_ALL = "payloads_update_select_all"

        // 更新深色模式
        private const val PAYLOADS_UPDATE_MODE = "payloads_update_mode"
    }
}
