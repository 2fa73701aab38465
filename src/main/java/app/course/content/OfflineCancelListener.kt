/*
 * Handles the two answers of a confirm dialog about one content download. On Yes, the record is
 * removed through the fragment's presenter before the download is cancelled in the application's
 * OfflineManager. Both use the id as a string, so 42 becomes "42", and the dialog closes last.
 */
package app.course.content

import androidx.media3.exoplayer.RenderersFactory
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import dialogs.ConfirmDialogFragment

/** The cancel-download dialog's answer: Yes cancels the download and its record, No only closes. */
class OfflineCancelListener(
    private val dialog: ConfirmDialogFragment,
    private val fragment: CourseContentFragment,
    private val id: Int,
    private val contentBaseModel: ContentBaseModel,
    private val renderersFactory: RenderersFactory,
    private val isDownloading: Boolean
) : ConfirmDialogFragment.Callback {

    override fun onPositiveClick() {
        fragment.presenter.removeDownloadRecord(id.toString())
        (fragment.requireActivity().application as ClassplusApplication).offlineManager().cancelDownload(id.toString())
        dialog.dismiss()
    }

    override fun onNegativeClick() {
        dialog.dismiss()
    }
}
