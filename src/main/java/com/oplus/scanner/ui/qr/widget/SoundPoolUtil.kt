/*
 * Plays one short scan sound through a lazily built SoundPool shared by the whole process.
 * initSound must run first: it creates a pool with a single stream and loads the raw sound,
 * storing its id. playSound checks the ringer mode and stops the previous stream. It then posts
 * playLoadedSound to the main thread, which plays only if the pool and sound id are ready.
 */
package com.oplus.scanner.ui.qr.widget

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import app.qr.QrApplication
import app.qr.RawIds
import com.oplus.scanner.common.utils.LogUtils2
import com.oplus.scanner.common.utils.ThreadUtils

object SoundPoolUtil {

    private const val TAG: String = "SoundPoolUtil"

    private var soundPool: SoundPool? = null
    /**
     * soundId stays 0 until load returns an id. streamId keeps the last played stream so that the
     * next play can stop it.
     */
    private var soundId: Int = 0
    private var volume: Float = 1.0f
    private var streamId: Int = 0

    private val audioManagerLazy: AudioManager? by lazy {
        QrApplication.app.application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private val audioManager: AudioManager?
        get() = audioManagerLazy

    @JvmStatic
    fun initSound() {
        LogUtils2.logDebug(TAG, "initSound start...")
        // Once the pool exists, this does nothing. A thrown exception is logged and leaves soundId
        // at its previous value, which is 0 on the first run.
        if (soundPool == null) {
            try {
                soundPool = SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                            .build()
                    ).build()

                soundId = soundPool!!.load(
                    QrApplication.app.application,
                    RawIds.scanSound, 0
                )
            } catch (ex: Exception) {
                LogUtils2.logErrorWithCause(TAG, "initSound exception :", ex)
            }

            if (soundId > 0) {
                LogUtils2.logDebug(TAG, "initSound ok, mSoundId =$soundId")
            } else {
                LogUtils2.logError(
                    TAG,
                    "initSound failed to load sound, mSoundId =$soundId"
                )
            }
        }
    }

    @JvmStatic
    fun playSound() {
        val soundEffectsEnabled: Boolean = isSoundEnabled
        if (soundEffectsEnabled) {
            if (streamId > 0) {
                soundPool?.stop(streamId)
            }
            // There is no delay when both the pool and soundId are set; otherwise playback waits
            // 450 ms. playLoadedSound still returns early if nothing is ready by then.
            var delayTime: Long = 450L

            if (soundPool != null && soundId != 0) {
                delayTime = 0
            }

            ThreadUtils.postToMainDelayed({ playLoadedSound() }, delayTime)
        } else {
            LogUtils2.logDebug(
                TAG,
                "playSound : querySoundEffectsEnabled = "
                        + soundEffectsEnabled
            )
        }
    }

    @JvmStatic
    private fun playLoadedSound() {
        if (soundPool == null || soundId <= 0) {
            LogUtils2.logDebug(TAG, "the object mSoundPool is not ready")
            return
        }
        // This plays both channels at volume, with priority 0, loop 0 for a single play and rate
        // 1.0; a returned 0 means playback did not start.
        streamId = soundPool!!.play(
            soundId,
            volume,
            volume, 0, 0, 1.0f
        )

        LogUtils2.logDebug(
            TAG,
            "playSound: mPlaySoundResult = $streamId"
        )
    }

    @JvmStatic
    private val isSoundEnabled: Boolean
        get() {
            // Without an AudioManager the sound counts as enabled. With one, silent and vibrate
            // modes both mute it, and only the normal ringer mode plays.
            val am: AudioManager = audioManager ?: return true

            val ringerMode: Int = am.ringerMode

            return ringerMode == AudioManager.RINGER_MODE_NORMAL
        }
}
