/*
 * Binding for a row whose whole layout is one TextView, so root and tvStatus are the same view.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import co.alicia.sbkxa.R

/** The views of item_status, as view binding would give them. */
class ItemStatusBinding(val root: TextView) {
    val tvStatus: TextView = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemStatusBinding {
            val root = inflater.inflate(R.layout.item_status, parent, false)
            if (attachToParent) parent?.addView(root)
            // Fails with ClassCastException if item_status gains a wrapping container.
            return ItemStatusBinding(root as TextView)
        }
    }
}
