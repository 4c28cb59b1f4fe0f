package app.supertext

import com.oplus.supertext.core.data.MapAppEntity

/**
 * Told which map app the user picked in the map download panel.
 */
interface MapAppSelectListener {
    fun onItemClick(mapAppEntity: MapAppEntity)
}
