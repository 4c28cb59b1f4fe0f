/*
 * Maps points and angles measured in one screen orientation into the current orientation, for
 * floating views laid over a preview. All three mappers take a nullable DynamicConfig and branch
 * on its landscape flag, large-screen flag and orientation. Center points are remapped only on
 * large screens in landscape, and view rotation only on small screens in landscape. Text angles
 * are adjusted in every landscape and portrait combination, using the recognized text's rotation.
 * Any branch that does not match returns the input unchanged, and debug-logs when the orientation
 * is unhandled.
 */
package com.oplus.supertext.view

import android.graphics.Point
import android.graphics.Rect
import com.oplus.supertext.DynamicConfig
import com.oplus.supertext.core.utils.SuperTextLog
import kotlin.math.abs

/**
 * Maps center points and angles of floating views to the current screen orientation.
 */
object FloatViewScreenAdapter {
    private const val TAG = "FloatViewScreenAdapter"

    /**
     * @param config current screen config, null leaves the point unchanged
     * @param centerPoint origin center point
     * @param preViewRect rect of the preview
     */
    fun mapCenterPoint(
        config: DynamicConfig?,
        centerPoint: Point,
        preViewRect: Rect
    ): Point {

        // Work on a copy so the caller's point is never mutated, and so a skipped case returns a
        // point equal to the input.
        val newCenterPoint = Point(centerPoint)

        // Only large-screen landscape swaps axes; every other config returns the copy unchanged.
        if (config != null && config.isLandScape && config.isLargeScreen) {
            //large screen landscape mode
            when (config.orientation) {
                // Rotates the point a quarter turn using the preview height; e.g. center (100, 40)
                // in an 800x600 preview becomes (40, 600 - 100 = 500).
                DynamicConfig.Orientation.ORIENTATION_90 -> {
                    newCenterPoint.apply {
                        this.x = centerPoint.y
                        this.y = preViewRect.height() - centerPoint.x
                    }
                }

                // The opposite quarter turn uses the preview width; the same center (100, 40) in
                // 800x600 becomes (800 - 40 = 760, 100).
                DynamicConfig.Orientation.ORIENTATION_270 -> {
                    newCenterPoint.apply {
                        this.x = preViewRect.width() - centerPoint.y
                        this.y = centerPoint.x
                    }
                }

                else -> {
                    SuperTextLog.debug(
                        TAG,
                        "mapCenterPoint skip ${config.orientation}"
                    )
                }
            }
        }
        return newCenterPoint
    }

    /**
     * The result is a target rotation for the view chosen from the orientation, not an offset
     * added to the input; the input rotation only picks which equivalent angle is returned.
     */
    fun mapRotation(config: DynamicConfig?, rotation: Float): Float {
        // Stays 0 for a null config, portrait, large screens and unhandled orientations.
        var currentAngle = 0F
        //small screen landscape mode
        if (config != null && config.isLandScape && !config.isLargeScreen) {
            currentAngle = when (config.orientation) {
                DynamicConfig.Orientation.ORIENTATION_90 -> -90F
                DynamicConfig.Orientation.ORIENTATION_270 -> 90F
                else -> currentAngle
            }

            //use the equivalent angle when the difference exceeds 180 degrees
            if (abs(rotation - currentAngle) > 180F) {
                // Picks the representation nearer the current rotation so an animation does not
                // spin the long way round; e.g. ORIENTATION_90 with rotation 200 gives |200 -
                // (-90)| = 290 > 180, so 270 is returned.
                when (config.orientation) {
                    DynamicConfig.Orientation.ORIENTATION_90 -> currentAngle = 270F
                    // Returns directly rather than assigning, with the same effect; e.g. rotation
                    // -100 gives |-100 - 90| = 190 > 180, so -270.
                    DynamicConfig.Orientation.ORIENTATION_270 -> return -270F
                    else -> {}
                }
            }
        }
        return currentAngle
    }

    /**
     * Adjusts a text angle by the screen mode and the text's rotation, which is expected to be 0,
     * 90, 180 or 270. Any other rotation, and any unlisted orientation, returns the angle
     * unchanged.
     */
    fun mapTextAngle(config: DynamicConfig?, originAngle: Float, rotation: Int): Float {

        // A null config leaves the angle as is.
        return if (config == null) {
            originAngle
        } else if (config.isLandScape && config.isLargeScreen) {
            //large screen landscape mode
            when (config.orientation) {
                // Large landscape at 90 shifts by a quarter turn; the sign of the shift depends on
                // the rotation and on the angle's sign.
                DynamicConfig.Orientation.ORIENTATION_90 -> {
                    when (rotation) {
                        // Negative angles move up and non-negative ones down, e.g. -30 becomes 60
                        // and 45 becomes -45.
                        90 -> {
                            // A NaN angle fails both comparisons and reaches the final else, so it
                            // is returned unchanged.
                            if (originAngle < 0) {
                                originAngle + 90
                            } else if (originAngle >= 0) {
                                originAngle - 90
                            } else {
                                originAngle
                            }
                        }

                        // Mirror of the 90 case: -30 becomes -120 and 45 becomes 135.
                        270 -> {
                            if (originAngle < 0) {
                                originAngle - 90
                            } else if (originAngle >= 0) {
                                originAngle + 90
                            } else {
                                originAngle
                            }
                        }

                        // Rotations 180 and 0 shift by a fixed quarter turn whatever the angle's
                        // sign.
                        180 -> {
                            originAngle + 90
                        }

                        0 -> {
                            originAngle - 90
                        }

                        else -> {
                            originAngle
                        }
                    }
                }

                // Every shift here has the opposite sign to the ORIENTATION_90 branch; e.g.
                // rotation 90 turns -30 into -120, and rotation 0 turns 10 into 100.
                DynamicConfig.Orientation.ORIENTATION_270 -> {
                    when (rotation) {
                        90 -> {
                            if (originAngle < 0) {
                                originAngle - 90
                            } else if (originAngle >= 0) {
                                originAngle + 90
                            } else {
                                originAngle
                            }
                        }

                        270 -> {
                            if (originAngle < 0) {
                                originAngle + 90
                            } else if (originAngle >= 0) {
                                originAngle - 90
                            } else {
                                originAngle
                            }
                        }

                        180 -> {
                            originAngle - 90
                        }

                        0 -> {
                            originAngle + 90
                        }

                        else -> {
                            originAngle
                        }
                    }
                }

                else -> {
                    SuperTextLog.debug(
                        TAG,
                        "mapTextAngle isLandScape and isLargeScreen skip ${config.orientation}"
                    )
                    originAngle
                }
            }
        } else if (config.isLandScape && !config.isLargeScreen) {
            //small screen landscape mode
            when (config.orientation) {
                // In small landscape, both orientations use the same half-turn table, so the
                // result depends only on the rotation.
                DynamicConfig.Orientation.ORIENTATION_90 -> {
                    when (rotation) {
                        // Only negative angles are flipped, e.g. -30 becomes 150, while 30 stays
                        // 30.
                        90 -> {
                            if (originAngle < 0) {
                                originAngle + 180
                            } else {
                                originAngle
                            }
                        }

                        // Every angle is flipped by a half turn; 0 counts as non-negative and
                        // becomes -180.
                        180 -> {
                            if (originAngle < 0) {
                                originAngle + 180
                            } else {
                                originAngle - 180
                            }
                        }

                        // Only positive angles are flipped, e.g. 30 becomes -150, while 0 and -30
                        // stay as they are.
                        270 -> {
                            if (originAngle > 0) {
                                originAngle - 180
                            } else {
                                originAngle
                            }
                        }

                        else -> {
                            originAngle
                        }
                    }
                }

                // Same table as ORIENTATION_90; rotation 0 falls into the else and leaves the
                // angle unchanged.
                DynamicConfig.Orientation.ORIENTATION_270 -> {
                    when (rotation) {
                        90 -> {
                            if (originAngle < 0) {
                                originAngle + 180
                            } else {
                                originAngle
                            }
                        }

                        180 -> {
                            if (originAngle < 0) {
                                originAngle + 180
                            } else {
                                originAngle - 180
                            }
                        }

                        270 -> {
                            if (originAngle > 0) {
                                originAngle - 180
                            } else {
                                originAngle
                            }
                        }

                        else -> {
                            originAngle
                        }
                    }
                }

                else -> {
                    SuperTextLog.debug(
                        TAG,
                        "mapTextAngle !isLargeScreen skip ${config.orientation}"
                    )
                    originAngle
                }
            }
        } else if (!config.isLandScape && config.isLargeScreen) {
            //large screen portrait mode
            when (config.orientation) {
                // Large portrait handles only ORIENTATION_0; rotations 90 and 270 behave as in
                // small landscape.
                DynamicConfig.Orientation.ORIENTATION_0 -> {
                    when (rotation) {
                        90 -> {
                            if (originAngle < 0) {
                                originAngle + 180
                            } else {
                                originAngle
                            }
                        }

                        // Unlike the landscape table, 0 falls into the else here and becomes +180
                        // rather than -180.
                        180 -> {
                            if (originAngle > 0) {
                                originAngle - 180
                            } else {
                                originAngle + 180
                            }
                        }

                        270 -> {
                            if (originAngle > 0) {
                                originAngle - 180
                            } else {
                                originAngle
                            }
                        }

                        else -> {
                            originAngle
                        }
                    }
                }

                else -> {
                    SuperTextLog.debug(
                        TAG,
                        "mapTextAngle !isLandScape skip ${config.orientation}"
                    )
                    originAngle
                }
            }
        } else if (!config.isLandScape && !config.isLargeScreen) {
            //small screen portrait mode
            when (config.orientation) {
                // Small portrait uses the same table as large portrait, e.g. rotation 180 turns 30
                // into -150 and -30 into 150.
                DynamicConfig.Orientation.ORIENTATION_0 -> {
                    when (rotation) {
                        90 -> {
                            if (originAngle < 0) {
                                originAngle + 180
                            } else {
                                originAngle
                            }
                        }

                        180 -> {
                            if (originAngle > 0) {
                                originAngle - 180
                            } else {
                                originAngle + 180
                            }
                        }

                        270 -> {
                            if (originAngle > 0) {
                                originAngle - 180
                            } else {
                                originAngle
                            }
                        }

                        else -> {
                            originAngle
                        }
                    }
                }

                else -> {
                    SuperTextLog.debug(
                        TAG,
                        "mapCenterPoint !isLandScape and !isLargeScreen skip ${config.orientation}"
                    )
                    originAngle
                }
            }
        } else {
            originAngle
        }
    }

}
