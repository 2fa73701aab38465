/*
 * Small helpers: exceptions go to Logcat at error level with their stack trace, and a null Long
 * reads as zero.
 */
package helpers

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat

object ResourceUtils {
    fun logException(e: Throwable) {
        Log.e("ResourceUtils", e.message, e)
    }

    fun orZero(value: Long?): Long = value ?: 0L

    fun getDrawable(drawableRes: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, drawableRes)
}
