/*
 * Holds the process-wide SDK init state, starting at 0, and a config JSON string, starting empty.
 * Setting the state also logs it through AiLogger.logPrefixed.
 */
package sdkstate

internal object ProcessStateSingleton {
    private var initSdkState = 0;
    private var configJson: String = "";

    fun getConfigJson()= configJson;

    fun getInitSdkState(): Int {
        return initSdkState;
    }

    fun setConfigJson(jsonString: String) {
        configJson = jsonString;
    }

    fun setInitSdkState(state: Int) {
        AiLogger.logPrefixed("ProcessStateSingleton", "setInitSdkState:$state")
        initSdkState = state;
    }
}
