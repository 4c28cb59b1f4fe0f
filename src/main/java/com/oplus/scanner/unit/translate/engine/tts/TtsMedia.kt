/*
 * Plays raw 16 kHz mono 16-bit PCM audio that is pushed in chunks. Every write is queued on one
 * single-thread executor, so chunks reach the AudioTrack in call order and off the caller's
 * thread. prepareStopPlay queues the listener notice behind any pending chunks, so onPrepareStop
 * fires only after those writes finish. stopPlay shuts the executor down and stops and releases
 * the track; after that, playMedia and prepareStopPlay return without doing anything.
 */
package com.oplus.scanner.unit.translate.engine.tts

import android.media.AudioFormat
import android.media.AudioTrack
import com.oplus.scanner.common.utils.LogUtils2
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * TtsMedia
 *
 * 播放销毁类
 */
class TtsMedia(private val mediaListener: MediaListener) {

    companion object {
        private const val TAG = "TranslateEngine.TtsMedia"
    }

    /**
     * With one thread, chunks are written in order and a blocking streaming write never holds up
     * the caller.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // 使用懒加载
    private val audioTrack: AudioTrack by lazy {
        val sampleRate = 16000
        val channelConfig = AudioFormat.CHANNEL_OUT_MONO
        val audioFormat = AudioFormat.ENCODING_PCM_16BIT

        val minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        // A failed size query is only logged, and construction still goes ahead with that value.
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
            LogUtils2.logError(TAG, "AudioTrack format not supported, minBufferSize=$minBufferSize")
        }

        // 缓冲区为最小值的4倍
        val bufferSize = minBufferSize * 4

        // 打印实际使用的缓冲区大小
        LogUtils2.logDebug(TAG, "AudioTrack bufferSize=$bufferSize (minBufferSize=$minBufferSize)")

        // The buffer is four times the minimum, for example 5120 bytes when the minimum is 1280.
        // MODE_STREAM takes the audio through repeated write calls.
        AudioTrack(
            android.media.AudioManager.STREAM_MUSIC,
            sampleRate,
            channelConfig,
            audioFormat,
            bufferSize,
            AudioTrack.MODE_STREAM
        )
    }

    // 检查AudioTrack是否已初始化
    private fun isInitialized(): Boolean {
        return audioTrack.state == AudioTrack.STATE_INITIALIZED
    }

    // 检查AudioTrack是否正在播放
    private fun isPlaying(): Boolean {
        return audioTrack.playState == AudioTrack.PLAYSTATE_PLAYING
    }

    private fun playMediaByteArray(buffer: ByteArray?) {
        try {
            buffer?.let {
                // play() runs only when the track is not already playing, which is normally the
                // first chunk; later chunks are just written.
                if (isInitialized() && !isPlaying()) {
                    LogUtils2.logDebug(TAG, "playMediaByteArray audioTrack play")
                    audioTrack.play()
                }
                audioTrack.write(it, 0, it.size)
            }
        } catch (e: Exception) {
            // Any failed write ends the whole session, so chunks queued after it are dropped and
            // later calls are ignored.
            stopPlay()
            LogUtils2.logError(TAG, "playMediaByteArray error:$e")
        }
    }

    private fun notifyPrepareStop() {
        mediaListener.onPrepareStop()
    }

    fun playMedia(buffer: ByteArray?) {
        // After stopPlay, new chunks are dropped silently.
        if (executor.isShutdown) return
        executor.execute {
            playMediaByteArray(buffer)
        }
    }

    fun prepareStopPlay() {
        LogUtils2.logDebug(TAG, "prepareStopPlay")
        if (executor.isShutdown) {
            return
        }
        // Queued behind pending chunks, so the listener hears about it only after they have been
        // written.
        executor.execute {
            notifyPrepareStop()
        }
    }

    fun stopPlay() {
        try {
            // shutdownNow drops queued chunks that have not been written yet and interrupts the
            // one being written. If no chunk was ever played, the checks below create the track
            // lazily just so it can be released.
            executor.shutdownNow()

            // stop() -> release()
            if (isInitialized()) {
                // stop() throws IllegalStateException on a track that is not initialized, so it is
                // called only for an initialized track.
                audioTrack.stop()
            }

            // 无论是否播放，都要调用release()
            audioTrack.release()
        } catch (e: Exception) {
            LogUtils2.logError(TAG, "stop play error, e=$e")
        }
    }

    interface MediaListener {
        fun onPrepareStop()
    }
}
