package app.mode

import camera.CameraStateManager

/**
 * The current tab of the camera home, as trackers report it: [modeCode] is its feature bit and
 * [getModeName] its name, the names that entrance intents use for the tabs.
 */
object ModeNames {

    val modeCode: String
        get() = CameraStateManager.currentFeature().toString()

    fun getModeName(): String = when (CameraStateManager.currentFeature()) {
        1 -> "Object"
        2 -> "Qr"
        4 -> "Text"
        8 -> "Translate"
        16 -> "Document"
        32 -> "PaperRestore"
        64 -> "Formula"
        128 -> "Excel"
        0x100 -> "Card"
        else -> ""
    }
}
