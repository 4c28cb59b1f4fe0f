/*
 * Stand-in: the answer of the AI translation service client's speech websocket to a connect.
 */
package com.oplus.rensalia.translation.model

data class OdinWebsocketBaseRsp(val code: Int, val message: String, val recordId: String)
