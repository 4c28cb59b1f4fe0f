/*
 * Pairs a rectangle with a value; map keys compare by identity.
 */
package ocr.sort

class RectEntry<T>(
    val rect: DoubleArray,
    val value: T,
)
