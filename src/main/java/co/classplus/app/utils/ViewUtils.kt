/*
 * Shorthands for binding server values to views; image loading delegates to ImageLoader.
 */
package co.classplus.app.utils

import android.view.View
import android.widget.ImageView

object ViewUtils {

    fun loadImage(imageView: ImageView, url: String?, placeholder: Int) = ImageLoader.loadImage(imageView, url, placeholder)

    /**
     * Returns the value exactly as given.
     */
    fun toSourceType(value: Int): Int = value

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no layout space.
     */
    fun toVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE

    fun hasText(text: String?): Boolean = !text.isNullOrBlank()

    /** The server sends -1 attempts for a test without a limit. */
    fun isUnlimited(attempts: Long): Boolean = attempts == -1L
}
