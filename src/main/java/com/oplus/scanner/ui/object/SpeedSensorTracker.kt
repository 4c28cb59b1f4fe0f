/*
 * Estimates device movement from the accelerometer: speed is the length of the change in the
 * acceleration vector between readings at least 50 ms apart. Registration and unregistration are
 * posted to the work thread. startTracking's task needs ScannerApplication.app.application already
 * set.
 */
package com.oplus.scanner.ui.`object`

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.oplus.scanner.common.utils.AppLog
import com.oplus.scanner.common.utils.ThreadUtils
import kotlin.math.sqrt

class SpeedSensorTracker : SensorEventListener {
    private var sensorManager: SensorManager? = null


    private var speed = 0.0
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var lastSampleTime = 0L

    fun getSpeed(): Double = speed

    fun startTracking() {
        ThreadUtils.postToWork { registerSensorListener() }
    }

    fun stopTracking() {
        ThreadUtils.postToWork { unregisterSensorListener() }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val currentTime = System.currentTimeMillis()
        // Readings that arrive less than 50 ms after the last one used are dropped.
        if (currentTime - lastSampleTime < 50) return
        lastSampleTime = currentTime
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]

        // For example, last (0, 0, 9.8) and new (3, 0, 9.8) give det = 9 and speed = 3. The last
        // values start at zero, so the first speed is the full magnitude of that reading.
        val det = (x - lastX) * (x - lastX) + (y - lastY) * (y - lastY) + (z - lastZ) * (z - lastZ)
        lastX = x
        lastY = y
        lastZ = z
        speed = sqrt(det.toDouble())
        AppLog.logDebug(TAG, "speed=$speed")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun registerSensorListener() {
        if (sensorManager == null) {
            val sensorService =
                ScannerApplication.app.application.getSystemService("sensor")
            sensorManager = sensorService as? SensorManager
        }
        sensorManager?.let { manager ->
            manager.registerListener(
                this,
                manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    private fun unregisterSensorListener() {
        sensorManager?.unregisterListener(this)
    }

    companion object {
        private const val TAG = "TrackerSensorManager"
    }
}
