/*
 * Stand-in: a point in image pixels, as the AI translation service client hands it back.
 */
package com.oplus.rensalia.translation.model

data class Coordinates(val x: Float, val y: Float)
