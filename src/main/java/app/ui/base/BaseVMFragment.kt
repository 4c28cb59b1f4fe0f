package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.garberex.appcompat.toolbar.COUIToolbar

/**
 * A fragment built in fixed steps: the layout from getLayoutId, then views, data (with the saved
 * state) and listeners. Unless shouldHandleInsets is false, the system bars pad its root.
 */
abstract class BaseVMFragment : Fragment() {

    /** The screen's toolbar, once the sub-class has looked it up. */
    var toolbar: COUIToolbar? = null

    /** The view that a sub-class names as its content root, when it differs from the inflated one. */
    var rootView: View? = null

    /** The host as an AppCompatActivity, for its support action bar. */
    val hostActivity: AppCompatActivity?
        get() = activity as? AppCompatActivity

    abstract fun getLayoutId(): Int

    open fun initView(view: View) {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun setupListeners() {}

    open fun shouldHandleInsets(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (shouldHandleInsets()) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, windowInsets ->
                val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(insets.left, v.paddingTop, insets.right, insets.bottom)
                windowInsets
            }
        }
        initView(view)
        initData(savedInstanceState)
        setupListeners()
    }
}
