/*
 * Binds one BatchProgressModel into a row: the name, a selection check box, and one clickable text
 * line per progress entry, each reporting through the adapter's ItemListener.
 */
package app.batch.progress

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.alicia.sbkxa.R
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel

/** A batch's name and its progress entries; the check box shows only when the list is selectable. */
class BatchProgressViewHolder(view: View, private val isSelectable: Boolean) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.tv_batch_name)
    private val select: CheckBox = view.findViewById(R.id.cb_select)
    private val progress: LinearLayout = view.findViewById(R.id.ll_progress)

    fun bind(item: BatchProgressModel, listener: BatchProgressAdapter.ItemListener?) {
        name.text = item.name
        select.visibility = if (isSelectable) View.VISIBLE else View.GONE
        // The old listener comes off before the box is reset, so unchecking a recycled row does
        // not report a selection change for the item it showed before.
        select.setOnCheckedChangeListener(null)
        select.isChecked = false
        select.setOnCheckedChangeListener { _, checked -> listener?.onSelectionChanged(checked, item.id) }
        // Lines from the previous bind are cleared first; otherwise a recycled holder would stack
        // them, for example 3 old plus 2 new giving 5 lines.
        progress.removeAllViews()
        item.progress.forEachIndexed { position, entry ->
            val row = TextView(itemView.context)
            row.text = "${entry.title}: ${entry.value}"
            row.setOnClickListener { listener?.onActionClicked(position, entry.title, entry.action, entry.value) }
            progress.addView(row)
        }
    }
}
