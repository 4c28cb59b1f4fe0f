/*
 * Base for a child page shown under a primary page's tab bar. It inflates a shared layout, shows
 * or hides a tips line based on the subclass's resource, and offers no-op hooks the parent calls
 * for refresh, image results, data changes and back handling. By default a child consumes no back
 * press, allows back and reports one tab. Each resume runs onPageResumed and then reports the view
 * through ValvoNoBridge.
 */
package com.oplus.docscanner.common.core.mainpage

import res.IdRes
import res.LayoutRes
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import valvono.bridge.ValvoNoBridge

/**
 * title: 主页子级页面基类, 定义子级页面需要实现的点
 **/
abstract class SecondaryMainPageFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var tipsTextView: TextView
        private set

    /**
     * 子Fragment需重写, 返回当前子页面的标题
     * @return 返回当前子页面标题名称资源
     */
    abstract fun getTitleRes(): Int

    /**
     * 子Fragment需重写, 返回提示文本资源ID
     * @return 提示文本资源ID, 不大于0时不显示提示
     */
    abstract fun getTipsResId(): Int

    open fun onRefresh() {
    }

    open fun onPageResumed() {
    }

    open fun onUrisSelected(uris: List<Uri>) {
    }

    open fun onDataChanged() {
    }

    open fun onBitmapReceived(bitmap: Bitmap?, fromCamera: Boolean, originUri: Uri?) {
    }

    /**
     * The parent returns this from handlesBackPress; true makes the parent's onBackPressed call
     * onRefresh and consume the press.
     */
    open fun handleBackPressed(): Boolean {
        return false
    }

    open fun getTabCount(): Int {
        return 1
    }

    open fun isBackAllowed(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(LayoutRes.fragment_secondary_main_page, container, false)
    }

    /**
     * 初始化提示文本, 无提示资源时隐藏
     */
    private fun initTipsView(view: View) {
        tipsTextView = view.findViewById<TextView>(IdRes.tips_text_view)!!
        val tipId = getTipsResId()
        // A tip id of 0 or below hides the text instead of loading a string.
        if (tipId > 0) {
            tipsTextView.isVisible = true
            tipsTextView.text = view.context.getString(tipId)
        } else {
            tipsTextView.isVisible = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Subclass resume work runs before the page view is reported.
        onPageResumed()
        ValvoNoBridge.viewMainPage()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTipsView(view)
    }

}
