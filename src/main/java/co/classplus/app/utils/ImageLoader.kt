/*
 * Glide loading and colour parsing for views, falling back to a placeholder image or a default
 * colour.
 */
package co.classplus.app.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.Glide

object ImageLoader {

    /** Loads the URL with Glide; the placeholder shows meanwhile and for a missing URL. */
    fun loadImage(imageView: ImageView, url: String?, placeholder: Int) {
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    /** Tints the drawable with the colour, or the default colour when it is missing or unparseable. */
    fun tintDrawable(drawable: Drawable?, view: TextView, color: String?, defaultColor: String) {
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same resource.
        drawable?.let { DrawableCompat.setTint(DrawableCompat.wrap(it).mutate(), parse(color, defaultColor)) }
    }

    fun setTextColor(view: TextView, color: String?, defaultColor: String) {
        view.setTextColor(parse(color, defaultColor))
    }

    private fun parse(color: String?, defaultColor: String): Int = try {
        // parseColor throws on null or malformed text such as "#12", so the default is parsed
        // instead; a malformed default still throws.
        Color.parseColor(color)
    } catch (e: Exception) {
        Color.parseColor(defaultColor)
    }
}
