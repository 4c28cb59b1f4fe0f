/*
 * Handles the end of target-language speech playback: it gives up audio focus, passing the panel
 * as the focus listener, and releases the panel's target-language playback.
 */
package com.oplus.scanner.unit.translate.engine.panel

import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils
import com.oplus.scanner.unit.translate.engine.tts.TtsMedia

private const val TAG = "TextTranslationPanel"

internal class ToLanguageSpeakerListener(
    private val panel: TextTranslationPanel
) : TtsMedia.MediaListener {

    private fun finishToSpeaker(panel: TextTranslationPanel) {
        TextTranslationPanel.audioManagerOf(panel).abandonAudioFocus(panel)
        panel.releaseToTtsPlay()
    }

    override fun onPrepareStop() {
        LogUtils2.logDebug(
            TAG,
            "onClickToLanguageSpeaker, onMediaEndPlay"
        )
        // The cleanup runs on the main thread through postToMain, not on the thread that delivered
        // onPrepareStop.
        ThreadUtils.postToMain { finishToSpeaker(panel) }
    }
}
