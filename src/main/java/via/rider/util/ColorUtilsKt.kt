/*
 * Turns a color string into a color int, using the app's primary color when no string is given.
 */
@file:JvmName("ColorUtilsKt")

package via.rider.util

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import maacom.saptco.R

fun parseColorOrDefault(context: Context, colorString: String?): Int {
    // A non-empty string that Color.parseColor cannot read throws instead of falling back.
    return if (colorString.isNullOrEmpty())
        ContextCompat.getColor(context, R.color.colorPrimary)
    else Color.parseColor(colorString)
}
