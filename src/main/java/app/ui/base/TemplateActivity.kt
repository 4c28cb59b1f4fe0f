package app.ui.base

import android.os.Bundle

/**
 * A screen built in fixed steps: the layout from getLayoutId (0: the screen sets no layout, as a
 * screen that shows a dialog instead), then views, data, listeners, observers and the first load.
 */
abstract class TemplateActivity : BaseActivity() {

    abstract fun getLayoutId(): Int

    open fun initData() {}

    open fun initViews() {}

    open fun initListeners() {}

    open fun startObserve() {}

    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getLayoutId().takeIf { it != 0 }?.let { setContentView(it) }
        initViews()
        initData()
        initListeners()
        startObserve()
        loadData()
    }
}
