/*
 * Shows a course folder's items in a RecyclerView and turns row, play and download clicks into
 * ContentListener calls, chosen by the item's type and lock state. The list is the caller's
 * ArrayList, changed in place by clear and addItems, so the caller sees every change. An optional
 * OfflineManager decides each video's download label. downloadPdf saves a PDF on an I/O thread and
 * reports the outcome as a toast on the main thread.
 */
package app.course.content

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import co.alicia.sbkxa.R
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.ui.common.offline.manager.OfflineManager
import co.classplus.app.utils.PermissionUtils.ContentType
import extensions.ValueUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** The rows of a course folder: name, type, a lock mark, and play and download controls. */
class ContentAdapter(
    private val items: ArrayList<ContentBaseModel>,
    private val listener: ContentListener,
    private val isTutor: Boolean,
    private val courseId: Int
) : RecyclerView.Adapter<ContentAdapter.ContentViewHolder>() {

    /**
     * Null until setOfflineManager is called; while null, every video shows the plain download
     * label and clicks report isDownloading false. Setting it does not rebind rows already on
     * screen.
     */
    private var offlineManager: OfflineManager? = null

    interface ContentListener {
        fun onContentOptionSelected(contentBaseModel: ContentBaseModel)
        fun onContentViewed(contentModel: ContentBaseModel)
        fun onContentSelected(contentBaseModel: ContentBaseModel)
        fun onCourseClick(contentBaseModel: ContentBaseModel)
        fun onContentLockedAction(contentBaseModel: ContentBaseModel, isDownloading: Boolean)
        fun onContentDownload(contentBaseModel: ContentBaseModel, isDownloading: Boolean)
        fun onVideoClick(contentBaseModel: ContentBaseModel)
        fun onPdfClick(contentBaseModel: ContentBaseModel)
        fun onPdfDownload(context: Context, contentBaseModel: ContentBaseModel)
        fun onContentPlayed(contentModel: ContentBaseModel, watchedTime: Int, totalDuration: String)
        fun onTestClick(contentModel: ContentBaseModel, openSampling: Boolean)
    }

    fun setOfflineManager(offlineManager: OfflineManager?) {
        this.offlineManager = offlineManager
    }

    /**
     * Empties the shared list and redraws everything, since no range is left to report.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addItems(list: List<ContentBaseModel>) {
        // The insert starts at the old size: with 20 rows and a page of 7, rows 20 to 26 are
        // announced.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder =
        ContentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_content, parent, false))

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) = holder.bind(items[position])

    /** Fetches the PDF into the app's download folder and tells the user whether it was saved. */
    fun downloadPdf(context: Context, contentBaseModel: ContentBaseModel, fragment: BaseFragment) {
        // getExternalFilesDir returns null when external storage is not available, and the file
        // then goes to internal storage.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        // The name comes from the content id, so id 42 gives 42.pdf and a second download of it
        // overwrites the first.
        val file = File(folder, "${contentBaseModel.id}.pdf")
        // The request runs blocking inside the callable. A null url (through !!), a failed call or
        // a non-2xx status all end in the error branch. Either toast shows only while the fragment
        // is still added.
        Single.fromCallable {
            OkHttpClient().newCall(Request.Builder().url(contentBaseModel.url!!).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                // use closes the file stream even when copying throws, as the outer use does for
                // the response.
                file.outputStream().use { response.body!!.byteStream().copyTo(it) }
            }
            file
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { if (fragment.isAdded) fragment.showToast(context.getString(R.string.pdf_saved)) },
            { if (fragment.isAdded) fragment.showToast(context.getString(R.string.pdf_download_failed)) }
        )
    }

    /**
     * Declared inner, so each holder reads the adapter's listener and its current offlineManager.
     */
    inner class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_name)
        private val type: TextView = view.findViewById(R.id.tv_type)
        private val locked: TextView = view.findViewById(R.id.tv_locked)
        private val play: Button = view.findViewById(R.id.btn_play)
        private val download: Button = view.findViewById(R.id.btn_download)

        fun bind(item: ContentBaseModel) {
            name.text = item.name
            // Shows the lowercased name of the ContentType whose value equals item.type; a type
            // with no match sets null, which leaves the view empty.
            type.text = ContentType.values().find { it.value == item.type }?.name?.lowercase()
            locked.visibility = if (ValueUtils.isTrue(item.locked)) View.VISIBLE else View.GONE
            play.visibility = if (item.type == ContentType.VIDEO.value) View.VISIBLE else View.GONE
            // Play is offered only for videos, download for videos and PDFs.
            download.visibility = if (item.type == ContentType.VIDEO.value || item.type == ContentType.PDF.value) View.VISIBLE else View.GONE

            val uri = item.url?.let { Uri.parse(it) }
            // Read once per bind and kept for the download click, so the flag passed on is the
            // state at bind time.
            val isDownloading = uri != null && offlineManager?.isDownloading(uri) == true
            // Only a video with a url gets a progress label: a PDF always reads download, while a
            // video reads downloading, else downloaded, else download.
            download.setText(
                when {
                    item.type != ContentType.VIDEO.value || uri == null -> R.string.download
                    isDownloading -> R.string.downloading
                    offlineManager?.isDownloaded(uri) == true -> R.string.downloaded
                    else -> R.string.download
                }
            )

            // onContentViewed fires first on every click. Then folders and videos go to
            // onContentSelected, PDFs to onPdfClick, tests to onTestClick with openSampling false,
            // and courses to onCourseClick; other types get no second call.
            itemView.setOnClickListener {
                listener.onContentViewed(item)
                when (item.type) {
                    ContentType.FOLDER.value, ContentType.VIDEO.value -> listener.onContentSelected(item)
                    ContentType.PDF.value -> listener.onPdfClick(item)
                    ContentType.TEST.value -> listener.onTestClick(item, false)
                    ContentType.COURSE.value -> listener.onCourseClick(item)
                }
            }
            play.setOnClickListener { listener.onVideoClick(item) }
            // PDFs go to onPdfDownload even when locked. Other locked items go to
            // onContentLockedAction and the rest to onContentDownload, each with the bind-time
            // downloading flag.
            download.setOnClickListener {
                if (item.type == ContentType.PDF.value) {
                    listener.onPdfDownload(it.context, item)
                } else if (ValueUtils.isTrue(item.locked)) {
                    listener.onContentLockedAction(item, isDownloading)
                } else {
                    listener.onContentDownload(item, isDownloading)
                }
            }
        }
    }
}
