/*
 * Downloads videos for offline viewing and keeps the offline records and bus listeners in step.
 * startDownload prepares the stream and, once it is ready, queues a request whose id is the
 * content id; the manager then downloads in the background while its listener updates the records.
 * isDownloaded checks the persistent index by URI, and isDownloading checks the active list.
 */
package co.classplus.app.ui.common.offline.manager

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentManager
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.DownloadManager
import co.classplus.app.RxBus
import co.classplus.app.data.model.chatV2.events.DownloadSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import data.DataManager
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Offline videos through Media3's download stack: a DownloadManager over a SimpleCache in the app's
 * files. A completed download sets its record to 3 (downloaded); every change is posted on the bus.
 */
class OfflineManager(private val context: Context, private val dataManager: DataManager, private val eventBus: RxBus) {

    private val databaseProvider = StandaloneDatabaseProvider(context)
    /**
     * NoOpCacheEvictor never evicts, so files stay until their download is removed; SimpleCache
     * allows one instance per folder, so a second OfflineManager in the same process would throw
     * here.
     */
    private val cache = SimpleCache(File(context.filesDir, "downloads"), NoOpCacheEvictor(), databaseProvider)
    private val dataSourceFactory = DefaultHttpDataSource.Factory()
    val downloadManager = DownloadManager(context, databaseProvider, cache, dataSourceFactory, Executors.newFixedThreadPool(2))

    init {
        downloadManager.addListener(object : DownloadManager.Listener {
            override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
                // Only completion touches the record; a failed or stopped download keeps the
                // status it was saved with.
                if (download.state == Download.STATE_COMPLETED) dataManager.setDownloadStatus(download.request.id, 3)
                eventBus.send(DownloadSocketEvent(download.request.id))
            }

            override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
                eventBus.send(DownloadUpdateSocketEvent(true))
            }
        })
        // A new DownloadManager starts with downloads paused, so without this call nothing
        // restored from the index, nor anything added later, would run.
        downloadManager.resumeDownloads()
    }

    fun isDownloaded(uri: Uri): Boolean = find(uri)?.state == Download.STATE_COMPLETED

    /**
     * currentDownloads leaves out downloads in terminal states, and only the three listed states
     * count as in progress.
     */
    fun isDownloading(uri: Uri): Boolean = downloadManager.currentDownloads.any {
        it.request.uri == uri && (it.state == Download.STATE_QUEUED || it.state == Download.STATE_DOWNLOADING || it.state == Download.STATE_RESTARTING)
    }

    private fun find(uri: Uri): Download? = downloadManager.downloadIndex.getDownloads().use { cursor ->
        while (cursor.moveToNext()) {
            if (cursor.download.request.uri == uri) return cursor.download
        }
        null
    }

    /** Prepares the stream and queues its download under the content id. */
    fun startDownload(
        fragmentManager: FragmentManager, name: String?, uri: Uri, extension: String, renderersFactory: RenderersFactory,
        showTrackSelection: Boolean, host: String?, id: String, courseId: Int, type: Int
    ) {
        // Only an .m3u8 extension marks the stream as HLS; other extensions leave the mime type
        // unset for Media3 to infer.
        val mediaItem = MediaItem.Builder().setUri(uri)
            .setMimeType(if (extension == ".m3u8") MimeTypes.APPLICATION_M3U8 else null)
            .build()
        val helper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, dataSourceFactory)
        helper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) {
                // The request id is the content id, so the listener's record update and
                // cancelDownload(id) reach the same row and the same download; the name's bytes
                // travel as the request's data.
                downloadManager.addDownload(helper.getDownloadRequest(id, name?.toByteArray()))
                helper.release()
            }

            override fun onPrepareError(helper: DownloadHelper, e: IOException) {
                helper.release()
                // A stream that cannot be prepared loses its offline record and posts the same
                // update event that a removal does.
                dataManager.removeDownloadRecord(id)
                eventBus.send(DownloadUpdateSocketEvent(true))
            }
        })
    }

    fun cancelDownload(id: String) {
        // Removing stops the download if it is running and deletes its cached data;
        // onDownloadRemoved then fires.
        downloadManager.removeDownload(id)
    }
}
