package com.oplus.docscanner.ui.document.extract.loading

import android.os.Handler
import android.os.SystemClock
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min

/**
 * Asymptotic progress estimator for phases whose real progress advances in discrete steps.
 *
 * Ticks every [UPDATE_INTERVAL_MS] and smoothly advances the progress towards
 * 99% based on an asymptotic curve:
 *   displayProgress = 100 * currentProgress / maxIncrement
 *       + 0.92 * (100 / maxIncrement) * (1 - exp(-t / k))
 *
 * This ensures that the progress bar asymptotically approaches the next
 * step's value but never reaches it.
 *
 * When the real progress bumps forward (via [advance]), the estimator
 * recalibrates to the new position and starts approaching the next step again.
 */
internal class ProgressEstimator(
    private val handler: Handler,
    private val maxIncrement: Int,
    private val onProgress: (Int) -> Unit,
) {
    private var running = false
    private var currentProgress = 0
    private var lastTickTime = 0L

    // Expected duration for a single progress jump (this phase).
    private var estimatedDurationMs = DECAY_K_MS

    private var lastReportedProgress = -1

    private val tickRunnable = object : Runnable {
        override fun run() {
            // Ticks stop rescheduling themselves once stop() clears running.
            if (!running) return
            reportProgress(computeProgress())
            handler.postDelayed(this, UPDATE_INTERVAL_MS)
        }
    }

    /**
     * Starts estimation for a page phase.
     * @param initialProgress The real progress step to start from, clamped to [0, maxIncrement].
     */
    fun start(initialProgress: Int) {
        // With no steps, 0 is reported once and no ticks are scheduled. advance() and
        // computeProgress() then do nothing.
        if (maxIncrement <= 0) {
            onProgress(0)
            return
        }
        running = true
        currentProgress = initialProgress.coerceIn(0, maxIncrement)
        // -1 matches no real progress, so the first report after start always reaches onProgress.
        lastReportedProgress = -1
        lastTickTime = now()
        estimatedDurationMs = DECAY_K_MS // Reset to default velocity for new phase
        reportProgress(computeProgress())
        handler.postDelayed(tickRunnable, UPDATE_INTERVAL_MS)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tickRunnable)
    }

    /**
     * Advances progress by one real-progress jump step.
     * Recalibrates the expected jump duration from the time since the previous jump.
     */
    fun advance() {
        if (maxIncrement <= 0) return
        val now = now()
        val jumpTime = (now - lastTickTime).coerceAtLeast(1L)
        // lastTickTime marks the last real jump, not the last tick. It is the origin of both the
        // curve and the next interval sample.
        lastTickTime = now
        estimatedDurationMs = blendEstimate(estimatedDurationMs, jumpTime.toFloat())

        currentProgress = (currentProgress + 1).coerceAtMost(maxIncrement)
        reportProgress(computeProgress())
    }

    /**
     * Stops the estimator and reports 100% progress.
     */
    fun finish() {
        stop()
        // Calls onProgress directly, bypassing the duplicate check, so 100 can be reported twice
        // if advance() already hit the last step.
        onProgress(100)
    }

    /**
     * Computes the displayed progress for the current instant.
     */
    private fun computeProgress(): Int {
        if (maxIncrement <= 0) return 0
        // Reaching the last step reports 100 here, without waiting for finish().
        if (currentProgress >= maxIncrement) return 100

        // Time elapsed since the last jump.
        val t = (now() - lastTickTime).coerceAtLeast(0L).toFloat()
        
        // Asymptotic curve: approaches 1.0 as t increases.
        // k is estimatedDurationMs (adjusted by rhythm history), with a lower bound floor.
        val effectiveK = estimatedDurationMs.coerceAtLeast(MIN_JUMP_DURATION_MS)
        val ratio = 1f - exp(-t / effectiveK)

        // Target the next jump point for this phase, but never reach it (ceiling at 99 overall).
        val phaseTarget = (100f * currentProgress / maxIncrement)
        val phaseIncrement = (100f / maxIncrement)
        
        // Example: with maxIncrement 4 and currentProgress 1, the phase starts at 25 with a step
        // of 25. At t = k the ratio is 0.632, giving 25 + 23 × 0.632 ≈ 39. The value stays below
        // 48, short of the next step at 50.
        val interpolated = phaseTarget + (phaseIncrement * 0.92f) * ratio // 0.92 factor to avoid hitting next block exactly
        return interpolated.coerceAtMost(MAX_PROGRESS.toFloat()).toInt().coerceIn(0, MAX_PROGRESS)
    }

    private fun reportProgress(progress: Int) {
        // Ticks run every 100 ms, but onProgress only fires when the integer value changes.
        if (progress == lastReportedProgress) return
        lastReportedProgress = progress
        onProgress(progress)
    }

    private fun now(): Long = SystemClock.elapsedRealtime()

    private fun blendEstimate(current: Float, sample: Float): Float {
        val clampedSample = sample.coerceIn(MIN_JUMP_DURATION_MS, MAX_JUMP_DURATION_MS)
        // Moving average. Example: a current estimate of 6000 and a 2000 ms sample give 6000 × 0.7
        // + 2000 × 0.3 = 4800.
        return current * DURATION_HISTORY_WEIGHT + clampedSample * DURATION_RECENT_WEIGHT
    }

    private companion object {
        /** Tick interval for smooth progress updates. */
        const val UPDATE_INTERVAL_MS = 100L

        /** Absolute ceiling — progress never reaches 100 through estimation alone. */
        const val MAX_PROGRESS = 99

        /** Default expected jump duration in milliseconds, used as the decay time constant. */
        const val DECAY_K_MS = 6_000f

        /** Minimum expected jump duration. */
        const val MIN_JUMP_DURATION_MS = 800f

        /** Maximum expected jump duration. */
        const val MAX_JUMP_DURATION_MS = 15_000f

        /** Weight for the newest jump duration sample in the exponential moving average. */
        const val DURATION_RECENT_WEIGHT = 0.3f

        /** Weight for current estimate in the exponential moving average. */
        const val DURATION_HISTORY_WEIGHT = 0.7f
    }
}
