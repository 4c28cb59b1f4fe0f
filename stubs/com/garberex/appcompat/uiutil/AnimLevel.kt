// Stand-in for the UI kit's AnimLevel: the device's animation tiers and their numbers.
package com.garberex.appcompat.uiutil

enum class AnimLevel(private val level: Int) {
    HIGN_END(1), MID_END(2), LOW_END(3);

    fun b(): Int = level
}
