/*
 * The texts travel in the fragment's arguments and so survive recreation, but the callback is a
 * plain field that is lost when the system recreates the dialog and must be set again.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A question with a negative and a positive answer, reported to the callback. */
class ConfirmDialogFragment : DialogFragment() {

    interface Callback {
        fun onNegativeClick()
        fun onPositiveClick()
    }

    /**
     * With no callback set, either button only closes the dialog.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment was created without newInstance.
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("PARAM_TITLE"))
            .setMessage(args.getString("PARAM_MESSAGE"))
            .setNegativeButton(args.getString("PARAM_NEGATIVE")) { _, _ -> callback?.onNegativeClick() }
            .setPositiveButton(args.getString("PARAM_POSITIVE")) { _, _ -> callback?.onPositiveClick() }
            .create()
    }

    companion object {
        fun newInstance(negative: String, positive: String, message: String, title: String?): ConfirmDialogFragment =
            ConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("PARAM_NEGATIVE", negative)
                    putString("PARAM_POSITIVE", positive)
                    putString("PARAM_MESSAGE", message)
                    // A null title leaves the dialog without a title.
                    putString("PARAM_TITLE", title)
                }
            }
    }
}
