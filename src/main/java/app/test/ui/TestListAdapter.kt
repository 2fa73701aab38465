/*
 * Shows UiModel rows, choosing the holder by the kind of row and binding each with the shared
 * InteractionListener; the list is read as given and never changed here.
 */
package app.test.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A test list: status headers and tests, each with its holder. */
class TestListAdapter(private val items: List<UiModel>, private val listener: InteractionListener) :
    RecyclerView.Adapter<BaseViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * StatusUiModel rows get view type 0 and every other row gets 1, which onCreateViewHolder
     * turns into the matching holder.
     */
    override fun getItemViewType(position: Int): Int = if (items[position] is StatusUiModel) TYPE_STATUS else TYPE_TEST

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        if (viewType == TYPE_STATUS) StatusViewHolder.create(parent) else TestItemViewHolder.create(parent)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) = holder.bind(items[position], listener)

    companion object {
        private const val TYPE_STATUS = 0
        private const val TYPE_TEST = 1
    }
}
