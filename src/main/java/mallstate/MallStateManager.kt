package mallstate

/** Whether the result panel's last mall request brought product offers. */
class MallStateManager private constructor() {
    @Volatile
    private var mallResult: Boolean = false

    fun hasMallResult(): Boolean = mallResult

    fun setHasMallResult(hasMallResult: Boolean) {
        mallResult = hasMallResult
    }

    companion object {
        @JvmStatic
        val instance: MallStateManager by lazy { MallStateManager() }
    }
}
