/*
 * Shows one status label for a StatusUiModel by turning its stored index into a
 * TestBaseModel.TestDateType and picking the matching string resource. Instances come from create,
 * which inflates ItemStatusBinding without attaching it to the parent, so the list can attach the
 * view itself. Any other model hides the row.
 */
package app.test.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.alicia.sbkxa.R
import co.classplus.app.data.model.base.TestBaseModel
import databinding.ItemStatusBinding

class StatusViewHolder(val binding: ItemStatusBinding) : BaseViewHolder(binding.root) {

    companion object {
        fun create(parent: ViewGroup): StatusViewHolder {
            val binding =
                ItemStatusBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return StatusViewHolder(binding)
        }
    }

    override fun bind(uiModel: UiModel, listener: InteractionListener) {
        if (uiModel is StatusUiModel) {
            val view = itemView
            binding.tvStatus.text =
                when (TestBaseModel.TestDateType.values()[uiModel.typeIndex]) {
                    TestBaseModel.TestDateType.Completed -> {
                        view.context.getString(R.string.event_completed)
                    }
                    TestBaseModel.TestDateType.UpComing -> {
                        view.context.getString(R.string.upcoming)
                    }
                    TestBaseModel.TestDateType.OnGoing -> {
                        view.context.getString(R.string.event_ongoing)
                    }
                }
        } else {
            itemView.visibility = View.GONE
        }
    }
}
