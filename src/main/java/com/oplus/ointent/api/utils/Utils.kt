package com.oplus.ointent.api.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object Utils {

    private val MULTIPLIERS = linkedMapOf(
        "十万" to 100_000, "百万" to 1_000_000, "千万" to 10_000_000, "十亿" to 1_000_000_000,
        "万" to 10_000, "亿" to 100_000_000
    )

    /**
     * The factor of the Chinese magnitude word that ends a number, e.g. "1,500万" gives 10000;
     * a number without one gives 1.
     */
    @JvmStatic
    fun computeMultiplier(numText: String): Int {
        val text = numText.trim()
        for ((word, factor) in MULTIPLIERS) {
            if (text.endsWith(word)) return factor
        }
        return 1
    }

    /**
     * "HH:mm" as minutes of the day, or -1 when it isn't one.
     */
    @JvmStatic
    fun parseHourMinute(time: String?): Int {
        val parts = time?.trim()?.split(":") ?: return -1
        if (parts.size != 2) return -1
        val hour = parts[0].toIntOrNull() ?: return -1
        val minute = parts[1].toIntOrNull() ?: return -1
        if (hour !in 0..23 || minute !in 0..59) return -1
        return hour * 60 + minute
    }

    @JvmStatic
    fun getCurHourMinute(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }

    /**
     * A TIMEX value ("2024-05-01", "2024-05-01T10:30", "T10:30") as epoch milliseconds, or 0 when
     * it can't be read. A time without a date takes the date of [baseTimeX], else today.
     */
    @JvmStatic
    @JvmOverloads
    fun formatTimeX(timeX: String?, baseTimeX: String? = null): Long {
        if (timeX.isNullOrEmpty()) return 0L
        var value = timeX.trim()
        if (value.startsWith("T")) {
            val baseDate = baseTimeX?.substringBefore('T')?.takeIf { it.isNotEmpty() }
                ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)
            value = baseDate + value
        }
        val patterns = arrayOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd'T'HH", "yyyy-MM-dd")
        for (pattern in patterns) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
                if (value.length != pattern.replace("'", "").length) continue
                return format.parse(value)?.time ?: continue
            } catch (_: Exception) {
            }
        }
        return 0L
    }
}
