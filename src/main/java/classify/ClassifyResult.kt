package classify

import android.graphics.Rect

/**
 * The subject that the older object screen's detection found in a picture: its [classify] (0 code,
 * 1 text, 2 products, other values none of these, -2 to be classified by the server) and its box,
 * null for the whole picture.
 */
class ClassifyResult(val classify: Int, val rect: Rect?)
