package v0

import android.content.Context
import androidx.core.content.ContextCompat

/** A colour from a resource. */
object b_2 {
    fun d(context: Context, colorRes: Int): Int = ContextCompat.getColor(context, colorRes)
}
