package app.ui.base

import android.os.Bundle

/**
 * A screen built in fixed steps: the layout from getLayoutId, then data, views, listeners,
 * observers and the first load.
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
        setContentView(getLayoutId())
        initData()
        initViews()
        initListeners()
        startObserve()
        loadData()
    }
}
