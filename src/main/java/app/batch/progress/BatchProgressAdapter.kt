/*
 * Shows batch progress rows in a RecyclerView, inflating each from one layout with the adapter's
 * isSelectable flag and binding it with the current ItemListener. Rows bound before setListener is
 * called receive a null listener.
 */
package app.batch.progress

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.alicia.sbkxa.R
import co.classplus.app.data.model.studentprofile.batch.BatchProgressModel

import java.util.ArrayList

class BatchProgressAdapter(
    private val isSelectable: Boolean
) : RecyclerView.Adapter<BatchProgressViewHolder>() {

    private val items: ArrayList<BatchProgressModel> = arrayListOf()
    /**
     * Stays null until setListener is called and is passed as-is to every bind.
     */
    private var listener: ItemListener? = null

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * show only after another setItems call; every row is then redrawn.
     */
    fun setItems(items: ArrayList<BatchProgressModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchProgressViewHolder {
        return BatchProgressViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_user_profile_batch_item,
                parent,
                false
            ),
            isSelectable
        )
    }

    override fun onBindViewHolder(holder: BatchProgressViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, listener)
    }

    fun setListener(callback: ItemListener) {
        this.listener = callback
    }

    interface ItemListener {
        fun onSelectionChanged(selected: Boolean, id: String)

        fun onActionClicked(position: Int, title: String, action: Int, value: String)
    }

}
