// Stand-in for the AI toolbox SDK's init callback: told whether the toolbox service is ready.
package com.oplus.aiunit.toolbox.callback

interface Callback {
    fun onSuccess()

    fun onError(message: String?)
}
