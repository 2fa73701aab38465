/*
 * Drives the course content screen under Robolectric against a local stub server, checking offline
 * video downloads and PDF saving. Each test starts the stub server, marks the network connected
 * and launches the course screen. Teardown releases the application's download manager before
 * stopping the server. Helpers read the presenter's download status for a content id, ask the
 * offline manager whether a URL is stored, and read a row's download button label. Download
 * completion is asynchronous, so waits go through idleUntil, which polls a condition instead of
 * asserting once.
 */
package app.course.content

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Button
import co.alicia.sbkxa.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.StubServer
import testutil.connectNetwork
import testutil.contentFragment
import testutil.idleUntil
import testutil.launchCourse
import testutil.list
import testutil.tapRow

/** Offline video downloads through Media3, and PDF downloads behind the storage permission. */
@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private lateinit var server: StubServer
    private lateinit var activity: CourseContentActivity
    /**
     * A getter, not a stored field, so every access returns the application Robolectric set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as ClassplusApplication

    @Before
    fun start() {
        // Server and network are set up before launchCourse, so the launched screen finds both
        // already available.
        server = StubServer().start()
        connectNetwork()
        activity = launchCourse()
    }

    @After
    fun stop() {
        // The download manager hangs off the application's offline manager and is released before
        // the server goes away.
        app.offlineManager().downloadManager.release()
        server.stop()
    }

    /**
     * Builds a fresh model on every call, so apply blocks that change status in one test never
     * leak into another; id 3 is the id that status(3) and the string "3" in record calls refer
     * to.
     */
    private fun video() = ContentBaseModel().apply {
        id = 3; type = 2; name = "Motion"; courseId = 101
        url = "http://localhost:8765/files/hls/motion/index.m3u8"
    }

    /**
     * Asks the offline manager by content URL, while status() asks the presenter by id; the branch
     * test relies on these two answers being able to disagree.
     */
    private fun downloaded(model: ContentBaseModel) = app.offlineManager().isDownloaded(Uri.parse(model.url))

    /**
     * The presenter takes the id as a string, so 3 becomes "3"; the tests read -1 once the record
     * has been removed.
     */
    private fun status(id: Int) = activity.contentFragment().presenter.downloadStatus(id.toString())

    /**
     * Works only for rows that are laid out; the !! fails the test if that adapter position has no
     * view holder.
     */
    private fun rowLabel(position: Int) =
        activity.list().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Button>(R.id.btn_download).text.toString()

    @Test
    fun downloadControlDownloadsTheVideoAndTheRowTurnsDownloaded() {
        // The waits below assume the row at position 2 carries content id 3, the same id as
        // video().
        activity.tapRow(2, R.id.btn_download)
        idleUntil { status(3) == 3 }
        idleUntil { rowLabel(2) == activity.getString(R.string.downloaded) }
    }

    @Test
    fun cancellingADownloadAsksFirstThenRemovesItAndItsRecord() {
        val fragment = activity.contentFragment()
        val model = video()
        // The boolean chooses the action: false starts a download, while true is a cancel request
        // that first shows a confirmation dialog.
        fragment.onContentDownload(model, false)
        idleUntil { status(3) == 3 }
        fragment.onContentDownload(model, true)
        // Idling the main looper lets the dialog appear before getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The negative button keeps the download, so the status stays at 3.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(3, status(3))
        fragment.onContentDownload(model, true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Removal finishes asynchronously; once the file is gone the presenter's record is also
        // gone, reported as -1, and the dialog is no longer showing.
        idleUntil { !downloaded(model) }
        assertEquals(-1, status(3))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun onContentDownloadBranches() {
        val fragment = activity.contentFragment()
        val presenter = fragment.presenter
        val model = video()
        // no file and no record: saved and downloaded
        fragment.onContentDownload(model, false)
        idleUntil { status(3) == 3 && downloaded(model) }
        // file but no record: recorded as downloaded without a download
        presenter.removeDownloadRecord("3")
        fragment.onContentDownload(model, false)
        assertEquals(3, status(3))
        // An empty currentDownloads list shows that restoring the record queued no new download.
        assertTrue(app.offlineManager().downloadManager.currentDownloads.isEmpty())
        // record 3 without the file: downloaded again
        app.offlineManager().cancelDownload("3")
        idleUntil { !downloaded(model) }
        // apply changes the shared model in place: it is saved with status 3, then reset to 0
        // before the fragment receives it.
        presenter.saveOfflineContent(model.apply { status = 3 }, 101)
        fragment.onContentDownload(model.apply { status = 0 }, false)
        idleUntil { downloaded(model) }
        // status 0: saved and started
        app.offlineManager().cancelDownload("3")
        idleUntil { !downloaded(model) }
        // The model still has status 0 from the previous branch, so this saves a status-0 record.
        presenter.saveOfflineContent(model, 101)
        fragment.onContentDownload(model, false)
        idleUntil { downloaded(model) && status(3) == 3 }
    }

    @Test
    fun pdfDownloadWithPermissionSavesTheFile() {
        // With the permission granted up front, the tap goes straight to saving and skips the
        // request path the next test covers.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.tapRow(6, R.id.btn_download)
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.pdf_saved) }
        // The saved file 7.pdf in the app-specific Downloads directory must begin with the PDF
        // signature %PDF.
        assertTrue(java.io.File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "7.pdf").readText().startsWith("%PDF"))
    }

    @Test
    fun pdfDownloadAsksForThePermissionAndResumesOrRefuses() {
        val fragment = activity.contentFragment()
        activity.tapRow(6, R.id.btn_download)
        // Without a grant the tap only records a permission request, read back here from the
        // activity shadow.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        // The result goes straight to the fragment with request code 72 and the same permission
        // array; a denial only shows a toast.
        fragment.onRequestPermissionsResult(72, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.storage_permission_required_pdf_msg), ShadowToast.getTextOfLatestToast())
        // A later grant under the same request code resumes the pending save, so the saved toast
        // appears without another tap.
        fragment.onRequestPermissionsResult(72, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.pdf_saved) }
    }
}
