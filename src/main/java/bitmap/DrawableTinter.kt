/*
 * Returns a copy of the scanner icon tinted with one color. If loading or tinting throws a
 * resource, argument or state exception, it returns the untinted icon instead, or a transparent
 * ColorDrawable when the icon can't be loaded.
 */
package bitmap

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.main.ScannerIcons

object DrawableTinter {
    private fun fallbackDrawable(context: Context): Drawable {
        return ContextCompat.getDrawable(context, ScannerIcons.icon) ?: ColorDrawable(0)
    }

    @JvmStatic
    fun tint(context: Context, color: Int): Drawable {
        return try {
            ContextCompat.getDrawable(context, ScannerIcons.icon)?.let { base ->
                val mutable = base.constantState?.newDrawable()?.mutate() ?: base.mutate()
                DrawableCompat.wrap(mutable).also { drawable ->
                    DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color))
                    // SRC_IN keeps the icon's alpha shape and replaces its colors with the tint.
                    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
                }
            } ?: fallbackDrawable(context)
        } catch (e: Resources.NotFoundException) {
            fallbackDrawable(context)
        } catch (e: IllegalArgumentException) {
            fallbackDrawable(context)
        } catch (e: IllegalStateException) {
            fallbackDrawable(context)
        }
    }
}
