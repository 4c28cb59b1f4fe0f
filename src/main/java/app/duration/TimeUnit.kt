/*
 * Converts a DurationUnit to TimeUnit by reading its internal timeUnit property.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.duration

import java.util.concurrent.TimeUnit
import kotlin.time.DurationUnit

fun DurationUnit.toTimeUnit(): TimeUnit {
    return this.timeUnit
}
