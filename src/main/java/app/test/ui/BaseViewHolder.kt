/*
 * Common holder type of TestListAdapter, which passes every row with its listener to bind.
 */
package app.test.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(uiModel: UiModel, listener: InteractionListener)
}
