// Stand-in for the native tracking engine's settings (part of the device's image engine library,
// not on this machine): every stage of the engine is on, with fixed timings.
package com.oplus.imageengine.tracking

object EngineSettings {

    /** The text build of the engine's library is the one the super-text page uses. */
    @JvmStatic
    fun useTextLibrary(): Boolean = true

    @JvmStatic
    fun isTrackingEnabled(): Boolean = true

    @JvmStatic
    fun isTrackingEngineEnabled(): Boolean = true

    @JvmStatic
    fun isTrackerUpdateEnabled(): Boolean = true

    @JvmStatic
    fun isDetectEnabled(): Boolean = true

    @JvmStatic
    fun isPreClassifyEnabled(): Boolean = true

    @JvmStatic
    fun isOcrEnabled(): Boolean = true

    @JvmStatic
    fun isFocusTrackEnabled(): Boolean = true

    /** OCR intervals in ms for fast, medium and slow camera motion (slower: more often). */
    @JvmStatic
    fun getOcrIntervals(performanceLevel: Int): LongArray = longArrayOf(2000L, 1200L, 600L)

    /** Time between two text pre-checks, in ms. */
    @JvmStatic
    fun getClassifyPeriod(classifyLevel: Int): Long = 500L

    /** Time between two tracking steps, in ms. */
    @JvmStatic
    fun getTrackInterval(): Long = 50L
}
