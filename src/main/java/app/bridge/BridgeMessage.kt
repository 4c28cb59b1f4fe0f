package app.bridge

/**
 * A null data or responseData prints as "null" rather than a size, and sequenceNumber and
 * maxRetries are not printed.
 */
data class BridgeMessage(
    var data: String? = null,
    var callbackId: String? = null,
    var handlerName: String? = null,
    var responseId: String? = null,
    var responseData: String? = null,
    var sequenceNumber: Long = 0,
    var maxRetries: Int = 10,
    var dependentHandlerNames: List<String> = emptyList()
) {

    // Payloads are reported by their length only, not by their content.
    override fun toString(): String {
        return "msg:[" +
                "dataSize:" + data?.length +
                ", callbackId:" + callbackId +
                ", handlerName:" + handlerName +
                ", responseId:" + responseId +
                ", responseDataSize:" + responseData?.length +
                ", dependentHandlerNames:" + dependentHandlerNames +
                "]"
    }
}
