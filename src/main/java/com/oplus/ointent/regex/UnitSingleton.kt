/*
 * Lazily loads unit symbol tables from bundled JSON assets, one per unit IntentType, and keeps
 * each parsed SymbolMap for the life of the shared INSTANCE. getSymbolMap picks the field and the
 * asset for the requested type. It calls load only while that field is still null and then returns
 * the cached map. Access is synchronized on the instance, so concurrent callers never parse the
 * same asset at the same time.
 */
package com.oplus.ointent.regex

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.oplus.ointent.api.config.IntentType
import com.oplus.ointent.api.utils.IntentLog

import java.io.InputStreamReader

class UnitSingleton {

    /**
     * There is one cache slot per unit type; null means the table is not loaded yet or the last
     * load failed. A slot is never reset once it has been set.
     */
    private var lengthSymbol: SymbolMap? = null
    private var areaSymbol: SymbolMap? = null
    private var weightSymbol: SymbolMap? = null
    private var volumeSymbol: SymbolMap? = null
    private var temperatureSymbol: SymbolMap? = null
    private var powerSymbol: SymbolMap? = null
    private var speedSymbol: SymbolMap? = null
    private var pressureSymbol: SymbolMap? = null

    companion object {
        private const val TAG = "UnitSingleton"

        private const val WEIGHT_JSON_FILE = "weight_map.json"
        private const val LENGTH_JSON_FILE = "length_map.json"
        private const val AREA_JSON_FILE = "area_map.json"
        private const val VOLUME_JSON_FILE = "volume_map.json"
        private const val TEMPERATURE_JSON_FILE = "temperature_map.json"
        private const val POWER_JSON_FILE = "power_map.json"
        private const val SPEED_JSON_FILE = "speed_map.json"
        private const val PRESSURE_JSON_FILE = "pressure_map.json"

        val INSTANCE: UnitSingleton by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UnitSingleton() }
    }

    /**
     * A failed load leaves the slot null, so every later call for that type reads the asset again.
     * An IntentType not listed here gives null without touching the assets.
     */
    @Synchronized
    fun getSymbolMap(context: Context, type: IntentType): SymbolMap? {
        // Each branch checks and fills its slot while holding the lock, so the check and the load
        // cannot interleave between threads.
        when (type) {
            IntentType.UNIT_WEIGHT -> {
                if (weightSymbol == null)
                    weightSymbol = load(context, WEIGHT_JSON_FILE)
                return weightSymbol
            }

            IntentType.UNIT_LENGTH -> {
                if (lengthSymbol == null)
                    lengthSymbol = load(context, LENGTH_JSON_FILE)
                return lengthSymbol
            }

            IntentType.UNIT_AREA -> {
                if (areaSymbol == null)
                    areaSymbol = load(context, AREA_JSON_FILE)
                return areaSymbol
            }

            IntentType.UNIT_VOLUME -> {
                if (volumeSymbol == null)
                    volumeSymbol = load(context, VOLUME_JSON_FILE)
                return volumeSymbol
            }

            IntentType.UNIT_TEMPERATURE -> {
                if (temperatureSymbol == null)
                    temperatureSymbol = load(context, TEMPERATURE_JSON_FILE)
                return temperatureSymbol
            }

            IntentType.UNIT_POWER -> {
                if (powerSymbol == null)
                    powerSymbol = load(context, POWER_JSON_FILE)
                return powerSymbol
            }

            IntentType.UNIT_SPEED -> {
                if (speedSymbol == null)
                    speedSymbol = load(context, SPEED_JSON_FILE)
                return speedSymbol
            }

            IntentType.UNIT_PRESSURE -> {
                if (pressureSymbol == null)
                    pressureSymbol = load(context, PRESSURE_JSON_FILE)
                return pressureSymbol
            }

            else -> {
                return null
            }
        }
    }

    /**
     * runCatching catches any Throwable from opening or parsing the asset, logs it and returns
     * null, which the caller stores and retries on its next request.
     */
    private fun load(context: Context, fileName: String): SymbolMap? {
        var kpi: SymbolMap? = null
        IntentLog.d(TAG, "load:$fileName")
        runCatching {
            context.assets.open(fileName).use { it ->
                val type = object : TypeToken<SymbolMap>() {}.type
                InputStreamReader(it).use { isr ->
                    kpi = Gson().fromJson(isr, type)
                    IntentLog.i(TAG, "load symbol: ${kpi?.version}")
                }
            }
        }.onFailure {
            IntentLog.e(TAG, "load err. $it")
        }

        return kpi
    }
}
