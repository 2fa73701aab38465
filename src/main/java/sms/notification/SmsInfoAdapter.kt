/*
 * Shows a fixed list of strings, one per row, each in the item layout's info_tv text view. The
 * list comes in through the constructor and has no update method, so the row count stays that
 * list's size.
 */
package sms.notification

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import co.alicia.sbkxa.R

class SmsInfoAdapter(private val infoList : List<String>) : RecyclerView.Adapter<SmsInfoAdapter.SmsInfoViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SmsInfoViewHolder {
        return SmsInfoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sms_info, parent, false))
    }

    override fun getItemCount(): Int {
        return infoList.size
    }

    override fun onBindViewHolder(holder: SmsInfoViewHolder, position: Int) {
        holder.getInfoTv().text = infoList[position]
    }


    inner class SmsInfoViewHolder(view  : View) : RecyclerView.ViewHolder(view) {
        /**
         * Found once per holder. onBindViewHolder reaches it through getInfoTv to set each row's
         * text.
         */
        private val infoTv : AppCompatTextView = view.findViewById(R.id.info_tv)

        fun getInfoTv() : AppCompatTextView {
            return infoTv
        }

    }
}
