/*
 * Keeps a map app's display name and optional icon, and @Keep protects the class from code
 * shrinking.
 */
package com.oplus.supertext.core.data

import android.graphics.drawable.Drawable

import androidx.annotation.Keep

@Keep
data class MapAppEntity(val name: String, val icon: Drawable?) {

}
