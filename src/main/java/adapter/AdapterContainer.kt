package adapter

/**
 * The hooks that the super-text host, its views and its controller call at set points: the
 * extraction icon or the tracker view is about to be built, the engine starts, a tip view was
 * made, and the night-mode query of the panel. The camera page registers no adapter, so each hook
 * does nothing and night mode is off.
 */
open class AdapterContainer {
    open fun prepareIconView() = Unit

    open fun prepareTrackerView() = Unit

    open fun onEngineStart() = Unit

    open fun onTipViewCreated() = Unit

    open fun isNightMode(): Boolean = false
}
