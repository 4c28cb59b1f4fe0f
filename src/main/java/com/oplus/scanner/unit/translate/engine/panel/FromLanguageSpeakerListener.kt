/*
 * Handles the end of source-language speech playback: it gives up audio focus, passing the panel
 * as the focus listener, and releases the panel's source-language playback.
 */
package com.oplus.scanner.unit.translate.engine.panel

import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.unit.translate.engine.tts.TtsMedia

private const val TAG = "TextTranslationPanel"

internal class FromLanguageSpeakerListener(
    private val panel: TextTranslationPanel
) : TtsMedia.MediaListener {

    private fun finishFromSpeaker(panel: TextTranslationPanel) {
        TextTranslationPanel.audioManagerOf(panel).abandonAudioFocus(panel)
        panel.releaseFromTtsPlay()
    }

    override fun onPrepareStop() {
        LogUtils2.logDebug(
            TAG,
            "onClickFromLanguageSpeaker, onMediaEndPlay"
        )
        // The cleanup runs on the main thread through postToMain, not on the thread that delivered
        // onPrepareStop.
        ThreadUtils.postToMain { finishFromSpeaker(panel) }
    }
}
