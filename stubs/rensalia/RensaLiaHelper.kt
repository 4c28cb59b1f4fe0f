// Stand-in for the AI SDK's holder of the app it serves (outside code): current() is the running application's core.
package rensalia

import app.core2.CoreApplication

object RensaLiaHelper {
    @JvmStatic
    fun current() = CoreApplication.instance
}
