/*
 * Displays one folder of a course's content as a paged, searchable list, or a single item in
 * detail mode. Taps on videos, PDFs, tests, linked courses and downloads are routed to players,
 * viewers, purchase prompts or the offline download manager. The host activity must implement
 * ContentListener, which supplies purchase state, price and navigation, while the injected
 * presenter fetches pages, tracks clicks and stores download and watch progress. Pages come back
 * through onContentsLoaded, and loadContentPage decides whether the list is cleared first. An
 * event-bus subscription and the results of launched activities trigger redraws or reloads, and
 * search typing is debounced with a Timer.
 */
package app.course.content

import analytics.EventAnalytics
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import base.Resource
import co.alicia.sbkxa.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadSocketEvent
import co.classplus.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.classplus.app.data.model.videostore.content.ContentBaseModel
import co.classplus.app.data.model.videostore.content.GetBatchContentModel
import co.classplus.app.ui.base.Status
import co.classplus.app.ui.common.offline.manager.OfflineManager
import co.classplus.app.ui.common.offline.player.OnlineExoPlayerActivity
import co.classplus.app.ui.common.pdfview.PdfViewerActivity
import co.classplus.app.ui.common.videostore.teststats.StoreTestStatsActivity
import co.classplus.app.ui.student.cms.instructions.InstructionsActivity
import co.classplus.app.ui.student.cms.web.CMSWebviewActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.classplus.app.utils.AppDateUtils
import co.classplus.app.utils.AppUtils
import co.classplus.app.utils.PermissionUtils
import co.classplus.app.utils.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.FragmentCourseContentBinding
import dialogs.ConfirmDialogFragment
import events.EventType
import extensions.ValueUtils
import helpers.ResourceUtils
import helpers.TestHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Timer
import javax.inject.Inject

/**
 * Serves as the presenter's view, as the adapter's row callback target and as the app-bar offset
 * listener that gates pull-to-refresh.
 */
class CourseContentFragment : BaseFragment(), ContentView,
    ContentAdapter.ContentListener,
    AppBarLayout.OnOffsetChangedListener {

    /**
     * Set in onAttach and cleared in onDestroy. Purchase state, price and navigation all go
     * through it, so after detach those queries yield null or the fallback defaults.
     */
    private var listener: ContentListener? = null
    private var adapter: ContentAdapter? = null
    private lateinit var binding: FragmentCourseContentBinding

    /**
     * True only for fragments built by newDetailInstance. It hides the search bar and makes
     * onContentsLoaded bind contentModel instead of filling the list.
     */
    private var isDetailView: Boolean = false
    private var contentModel: ContentBaseModel? = null

    /**
     * Read from the arguments in onViewCreated. It is passed to fetchContents as a non-null value
     * and to click tracking as -1 when null.
     */
    private var folderId: Int? = null
    private var freeContentId: Int? = null
    /**
     * A value of -1 is sent to fetchContents as a null course id.
     */
    private var courseId: Int = -1

    private var offlineManager: OfflineManager? = null
    /**
     * Replaced on every non-empty search keystroke, so only the last scheduled SearchTask
     * survives.
     */
    private var timer: Timer? = null
    private var disposables: CompositeDisposable? = null

    /**
     * Pull-to-refresh is enabled only while both offsets are 0, that is, with the list at its top
     * and the app bar fully expanded.
     */
    private var scrollOffset = 0
    private var appBarOffset = 0

    /**
     * Holds the tapped item while a storage-permission request is pending, so onPermissionResult
     * can resume the same action once the permission is granted.
     */
    private var pendingPdfModel: ContentBaseModel? = null
    private var pendingModel: ContentBaseModel? = null
    private var pendingSamplingFlag: Boolean? = null
    /**
     * The only cleanup of this handler in the fragment is removeCallbacksAndMessages in onDestroy.
     */
    val handler: Handler = Handler()

    /**
     * Remembers whether the latest load was a first-page reload. onContentsLoaded rebinds the
     * detail header only in that case, so appended pages leave the header alone.
     */
    private var refreshEnabled: Boolean = true

    @Inject
    lateinit var presenter: ContentPresenter<ContentView>

    companion object {
        // Builds a list-mode fragment. isFreeContent is stored under PARAM_IS_FREE_CONTENT and
        // later read back as freeContentId, which is forwarded to every fetch.
        fun newInstance(folderId: Int, courseId: Int, isFreeContent: Int = -1): CourseContentFragment {
            val args = Bundle()
            args.putInt("PARAM_FOLDER_ID", folderId)
            args.putInt("PARAM_COURSE_ID", courseId)
            args.putInt("PARAM_IS_FREE_CONTENT", isFreeContent)
            val fragment = CourseContentFragment()
            fragment.arguments = args
            return fragment
        }

        // Builds a detail-mode fragment. Its folder id is -1, and the model is serialized into the
        // arguments so onContentsLoaded can bind it without a list.
        fun newDetailInstance(courseId: Int, contentBaseModel: ContentBaseModel): CourseContentFragment {
            val args = Bundle()
            args.putBoolean("PARAM_IS_DETAIL_VIEW", true)
            args.putInt("PARAM_FOLDER_ID", -1)
            args.putInt("PARAM_COURSE_ID", courseId)
            args.putSerializable("PARAM_CONTENT_MODEL", contentBaseModel)
            val fragment = CourseContentFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement ContentListener. Any other context throws at attach time, before
        // any view work is done.
        if (context is ContentListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ContentAdapter.ContentListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // setupBindings runs here, before onViewCreated, so the presenter is injected and attached
        // by the time arguments are read and the first page is loaded.
        binding = FragmentCourseContentBinding.inflate(inflater, container, false)
        setupBindings(binding.root)
        return binding.root
    }

    /**
     * The presenter is detached, the search timer cancelled and pending handler messages dropped
     * before teardown, so no late callback reaches a destroyed view or a cleared listener.
     */
    override fun onDestroy() {
        presenter.detachView()
        listener = null
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
        disposables?.dispose()
    }

    fun setupBindings(view: View) {
        // Injection has to come first: attachView, and every later presenter call, needs the
        // injected instance.
        activityComponent.inject(this)
        presenter.attachView(this)
        setUpRootView(view as ViewGroup)
        // The offline manager comes from the application object. It is handed to the adapter and
        // consulted in onContentDownload.
        offlineManager = (activity?.application as ClassplusApplication).offlineManager()
    }

    override fun onViewCreated(view: View) {
        // newInstance always sets the folder and course ids. freeContentId falls back to -1 when
        // it is absent.
        folderId = requireArguments().getInt("PARAM_FOLDER_ID")
        courseId = requireArguments().getInt("PARAM_COURSE_ID")
        freeContentId = requireArguments().getInt("PARAM_IS_FREE_CONTENT", -1)
        isDetailView = arguments?.getBoolean("PARAM_IS_DETAIL_VIEW") ?: false

        fu.a_2.d()
        // Any earlier subscriptions are disposed before a new CompositeDisposable is made, so a
        // recreated view never keeps two event-bus listeners.
        disposables?.dispose()
        disposables = CompositeDisposable()

        if (arguments?.containsKey("PARAM_CONTENT_MODEL") == true) {
            contentModel = arguments?.getSerializable("PARAM_CONTENT_MODEL") as ContentBaseModel
        }

        binding.appBarLayout.addOnOffsetChangedListener(this)

        // Starts with an empty list that is filled page by page. The tutor flag and the course id
        // are fixed at creation.
        adapter = ContentAdapter(arrayListOf(), this, isTutor = presenter.isTutor(), courseId = courseId).apply {
            binding.rvContent.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            binding.rvContent.adapter = this
            setOfflineManager(this@CourseContentFragment.offlineManager)
        }

        binding.rvContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // Every scroll re-reads the offset, so refresh is switched off as soon as the
                    // list leaves its top.
                    scrollOffset = binding.rvContent.computeVerticalScrollOffset()
                    updateRefreshEnabledState()

                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    // Pagination check. With 20 items and index 19 as the last visible item, 19 +
                    // 1 equals 20, and the next page is requested unless a load is already running
                    // or the presenter reports no more items.
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition() + 1
                    if (lastVisibleItemPosition == recyclerView.adapter!!.itemCount) {
                        if (!presenter.isLoading() && presenter.hasMoreItems()) {
                            // Passing false appends the page without clearing the adapter or
                            // resetting paging.
                            loadContentPage(false, freeContentId ?: -1)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // The spinner is hidden as soon as the load is requested. showRefreshing and
        // hideRefreshing, called by the presenter, control it afterwards.
        binding.cslRefreshContainer.setOnRefreshListener {
            loadContentPage(true, freeContentId ?: -1)
            binding.cslRefreshContainer.isRefreshing = false
        }

        // Download events are produced on the bus, subscribed on the io scheduler and delivered on
        // the main thread, so adapter changes happen on the UI thread. The subscription lives in
        // disposables until onDestroy.
        disposables?.add(
            (getBaseApplication() as ClassplusApplication).eventBus()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: BaseSocketEvent ->
                    run {
                        // A download event carrying an id only redraws rows so their download
                        // state refreshes. The list data is not reloaded.
                        if (t is DownloadSocketEvent) {
                            t.getId()?.let {
                                adapter?.notifyDataSetChanged()
                            }
                        } else if (t is DownloadUpdateSocketEvent) {
                            // A deleted download reloads the whole first page, and any exception
                            // from that reload is logged rather than thrown. Other updates just
                            // redraw.
                            if (t.isDeleted()) {
                                try {
                                    reloadContent()
                                } catch (e: Exception) {
                                    ResourceUtils.logException(e)
                                }
                            } else {
                                adapter?.notifyDataSetChanged()

                            }
                        }
                    }
                }, {
                        t -> run { logError(t) }
                })
        )

        // Initial load of the first page, which also marks the data as loaded in the base
        // fragment.
        reloadContent()

        // Tapping anywhere on the search bar expands the collapsed SearchView and hides the
        // separate search icon.
        binding.includeSearch.root.setOnClickListener {
            if (binding.includeSearch.svSearchView.isIconified) {
                binding.includeSearch.ivSearch.visibility = View.GONE
                binding.includeSearch.svSearchView.isIconified = false
            }
        }

        // A fresh Timer is made before setupSearch attaches the listeners that schedule on it.
        timer?.cancel()
        timer = Timer()
        setupSearch()
    }

    /**
     * Always reloads from page one, clearing the current list.
     */
    override fun reloadContent() {
        loadContentPage(true, freeContentId ?: -1)
        setDataLoaded(true)
    }

    override fun showRefreshing() {
        if (binding.cslRefreshContainer != null) {
            binding.cslRefreshContainer.isRefreshing = true
        }
    }

    override fun hideRefreshing() {
        if (binding.cslRefreshContainer != null) {
            binding.cslRefreshContainer.isRefreshing = false
        }
    }

    /**
     * Clears the list and swaps the detail and empty containers for the full-screen error message.
     */
    override fun showError(message: String) {
        adapter?.clear()
        binding.llDetailContainer.visibility = View.GONE
        binding.flEmptyContainer.visibility = View.GONE
        binding.includeError.flFullVmError.visibility = View.VISIBLE
        binding.includeError.tvErrorMsg.text = message
    }

    override fun notifyListenerRefresh() {
        listener?.refreshCourse()
    }

    override fun onContentOptionSelected(contentBaseModel: ContentBaseModel) {
    }

    /**
     * For a folder, the folder's own id is logged as the folder parameter. For any other type, the
     * fragment's folderId is logged.
     */
    override fun onContentViewed(contentModel: ContentBaseModel) {
        if (contentModel.type == PermissionUtils.ContentType.FOLDER.value) {
            presenter.logContentEvent(EventType.CONTENT_VIEW.eventId, this.courseId, ValueUtils.orFalse(isPurchased()), contentModel.id, contentModel.id, contentModel.type, null, null)
        } else {
            presenter.logContentEvent(EventType.CONTENT_VIEW.eventId, this.courseId, ValueUtils.orFalse(isPurchased()), this.folderId, contentModel.id, contentModel.type, null, null)
        }
    }

    override fun onContentSelected(contentBaseModel: ContentBaseModel) {
        // The free-video event fires only when purchase state is known to be false and the lock
        // flag reads as false. A null purchase state skips it.
        if (isPurchased() != null && !isPurchased()!! && ValueUtils.isFalse(contentBaseModel.locked)) {
            listener?.logEvent("viewed_course_free_video", false)
        }
        // A locked item always leads to the buy dialog. An unlocked item opens through the
        // listener only when it has no thresholdText, and otherwise shows the restriction sheet.
        if (contentBaseModel.locked == PermissionUtils.PermissionFlag.YES.value) {
            presenter.trackContentClick(courseId, contentBaseModel.id, contentBaseModel.type, folderId ?: -1)
            showBuyDialog()
        } else {
            if (TextUtils.isEmpty(contentBaseModel.thresholdText)) {
                presenter.trackContentClick(courseId, contentBaseModel.id, contentBaseModel.type, folderId ?: -1)
                val batchId: Long = listener?.coursePrice() ?: 0
                listener?.onContentOpened(courseId, contentBaseModel, batchId, contentBaseModel.name!!)
            } else {
                showRestrictionDialog()
            }
        }
    }

    /**
     * Reuses the buy sheet layout with restriction texts. The go-back button is hidden, and the
     * purchase button is relabelled as done and only dismisses the sheet.
     */
    fun showRestrictionDialog() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_video_course_buy, null)
        val purchaseBtn = sheetView.findViewById<Button>(R.id.btn_purchase)
        val goBackBtn = sheetView.findViewById<View>(R.id.btn_go_back)
        val tvTitle = sheetView.findViewById<TextView>(R.id.title_tv)
        val tvDescription = sheetView.findViewById<TextView>(R.id.description_tv)
        tvTitle.text = resources.getString(R.string.video_restriction_title)
        tvDescription.text = resources.getString(R.string.video_restriction_text)
        goBackBtn.visibility = View.GONE
        purchaseBtn.text = resources.getString(R.string.done)
        purchaseBtn.setOnClickListener { bottomSheetDialog.dismiss() }

        bottomSheetDialog.setContentView(sheetView)
        bottomSheetDialog.show()
    }

    /**
     * When the listener asks for checkout, checkout is opened directly. Otherwise a sheet shows
     * the price, and its purchase button leads to the purchase screen.
     */
    fun showBuyDialog() {
        if (listener?.shouldOpenCheckout() == true) {
            listener?.openCheckout()
        } else {
            val bottomSheetDialog = BottomSheetDialog(requireContext())
            val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_video_course_buy, null)
            val purchaseBtn = sheetView.findViewById<Button>(R.id.btn_purchase)
            val goBackBtn = sheetView.findViewById<View>(R.id.btn_go_back)
            val mrp: Long = listener?.coursePrice() ?: 0
            // The price is kept in hundredths. For example, a coursePrice of 49900 becomes 499.0
            // and is passed as "499.0" to formatAmount with 2 decimals. A missing listener gives
            // 0.
            purchaseBtn.text = String.format(getString(R.string.buy_now_price), AppUtils.getInstance().formatAmount((mrp.toDouble() / 100).toString(), 2))
            purchaseBtn.setOnClickListener {
                bottomSheetDialog.dismiss()
                logCourseContentView()
            }
            goBackBtn.setOnClickListener { bottomSheetDialog.dismiss() }

            bottomSheetDialog.setContentView(sheetView)
            bottomSheetDialog.show()
        }
    }

    /**
     * Fills the header card for one content item: thumbnail, title, emblem and tag chips,
     * description, the play or buy button, limit labels and a watch-progress bar. All of these are
     * recomputed on every call.
     */
    fun bindDetailView(contentBaseModel: ContentBaseModel) {
        binding.llDetailContainer.visibility = View.VISIBLE
        ViewUtils.loadImage(binding.ivThumbnail, contentBaseModel.thumbnailUrl, R.drawable.course_placeholder)
        binding.tvTitle.text = contentBaseModel.name

        // A chip shows only when it has non-empty text. Text and background colours change only
        // when their strings are non-empty.
        if (contentBaseModel.emblem != null) {
            if (!TextUtils.isEmpty(contentBaseModel.emblem!!.text)) {
                binding.tvEmblem.visibility = View.VISIBLE
                binding.tvEmblem.text = contentBaseModel.emblem!!.text

                if (!TextUtils.isEmpty(contentBaseModel.emblem!!.color)) {
                    val color = Color.parseColor(contentBaseModel.emblem!!.color)
                    binding.tvEmblem.setTextColor(color)
                }
                if (!TextUtils.isEmpty(contentBaseModel.emblem!!.bgColor)) {
                    val bgColor = Color.parseColor(contentBaseModel.emblem!!.bgColor)
                    binding.tvEmblem.setBackgroundColor(bgColor)
                }
            } else {
                binding.tvEmblem.visibility = View.GONE
            }
        } else {
            binding.tvEmblem.visibility = View.GONE
        }

        if (contentBaseModel.tag != null) {
            if (!TextUtils.isEmpty(contentBaseModel.tag!!.text)) {
                binding.tvTag.visibility = View.VISIBLE
                binding.tvTag.text = contentBaseModel.tag!!.text
                if (!TextUtils.isEmpty(contentBaseModel.tag!!.color)) {
                    val color = Color.parseColor(contentBaseModel.tag!!.color)
                    binding.tvTag.setTextColor(color)
                }
                if (!TextUtils.isEmpty(contentBaseModel.tag!!.bgColor)) {
                    val bgColor = Color.parseColor(contentBaseModel.tag!!.bgColor)
                    binding.tvTag.setBackgroundColor(bgColor)
                }
            } else {
                binding.tvTag.visibility = View.GONE
            }
        } else {
            binding.tvTag.visibility = View.GONE
        }

        val description = contentBaseModel.description
        // Trimmed descriptions longer than 200 characters are cut with a read-more toggle. Shorter
        // ones are shown as they are.
        if (TextUtils.isEmpty(description)) {
            binding.tvDescription.visibility = View.GONE
        } else {
            val descLen = description?.trim()?.length
            if (descLen!! > 200) {
                showReadMore(description!!)
            } else {
                binding.tvDescription.text = description
            }
        }

        // The buy state applies unless the course is purchased or the lock flag reads as false.
        // Otherwise the button plays the video and logs a view event.
        if (!(isPurchased() == true || ValueUtils.isFalse(contentBaseModel.locked))) {
            binding.btnViewContent.visibility = View.GONE
            binding.tvBtnText.text = getString(R.string.buy_course)
            binding.btnBuyContent.setOnClickListener { logCourseContentView() }
        } else {
            binding.btnViewContent.visibility = View.VISIBLE
            binding.tvBtnText.text = getString(R.string.play_video)
            binding.btnBuyContent.setOnClickListener {
                // thresholdText is checked at click time, so a restricted item shows the
                // restriction sheet instead of opening.
                if (TextUtils.isEmpty(contentBaseModel.thresholdText)) {
                    openContent(contentBaseModel)
                    presenter.logContentEvent(
                        EventType.CONTENT_VIEW.eventId, courseId, ValueUtils.orFalse(isPurchased()), folderId,
                        contentBaseModel.id, contentBaseModel.type, null, null
                    )
                } else {
                    showRestrictionDialog()
                }
            }
        }

        // All optional rows are hidden first, so rebinding to another item never leaves stale
        // labels visible.
        binding.llVideoDurationContainer.visibility = View.GONE
        binding.llVideoCountContainer.visibility = View.GONE
        binding.tvThresholdText.visibility = View.GONE
        binding.pbContent.visibility = View.GONE

        // A threshold message takes priority: when it is present, the count and duration limits
        // are not shown.
        if (!TextUtils.isEmpty(contentBaseModel.thresholdText)) {
            binding.tvThresholdText.visibility = View.VISIBLE
            binding.tvThresholdText.text = contentBaseModel.thresholdText
            if (!TextUtils.isEmpty(contentBaseModel.thresholdColor)) {
                try {
                    binding.tvThresholdText.setTextColor(Color.parseColor(contentBaseModel.thresholdColor))
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            if (contentBaseModel.videoMaxCount != null) {
                // The count row appears only when videoMaxCount is not -1 and the key text is
                // non-empty. A colour that fails to parse falls back to a fixed grey.
                if (contentBaseModel.videoMaxCount != -1 && !TextUtils.isEmpty(contentBaseModel.videoCountKey)) {
                    binding.llVideoCountContainer.visibility = View.VISIBLE
                    binding.tvVideoCount.text = contentBaseModel.videoCountKey
                    try {
                        binding.tvVideoCount.setTextColor(Color.parseColor(contentBaseModel.videoCountColor))
                    } catch (e: java.lang.Exception) {
                        binding.tvVideoCount.setTextColor(Color.parseColor("#E5E5E5"))
                        e.printStackTrace()
                    }
                }
            }
            if (contentBaseModel.videoMaxDuration != null) {
                // Same rule for the duration limit, using -1L as the excluded value.
                if (contentBaseModel.videoMaxDuration != -1L && !TextUtils.isEmpty(contentBaseModel.videoDurationKey)) {
                    binding.llVideoDurationContainer.visibility = View.VISIBLE
                    binding.tvVideoDuration.text = contentBaseModel.videoDurationKey
                    try {
                        binding.tvVideoDuration.setTextColor(Color.parseColor(contentBaseModel.videoDurationColor))
                    } catch (e: java.lang.Exception) {
                        binding.tvVideoDuration.setTextColor(Color.parseColor("#E5E5E5"))
                        e.printStackTrace()
                    }
                }
            }
        }
        // Progress example: a lastSeek of 30000 against a duration of 120000 gives 0.25, which
        // becomes 25. The bar shows only for positions from 1 up to, but not including, the total,
        // so a zero duration never shows the bar or divides.
        val watchedTime = contentBaseModel.lastSeek
        if (watchedTime != null) {
            val totalDuration = ResourceUtils.orZero(contentBaseModel.duration)
            if (watchedTime >= 1 && watchedTime < totalDuration) {
                val percentage = watchedTime.toFloat() / totalDuration
                val progress = (percentage * 100).toInt()
                binding.pbContent.visibility = View.VISIBLE
                binding.pbContent.progress = progress
            }
        }
    }

    /**
     * Shows the first 200 trimmed characters followed by the read-more label. Only the label is
     * clickable, and clicking it switches to the full text.
     */
    private fun showReadMore(description: String) {
        val readMore = getString(R.string.read_more)
        val shortDescription = description.trim().substring(0, 200)
        val readMoreText = "$shortDescription$readMore"
        val span = SpannableString(readMoreText)
        val clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showReadLess(description)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(requireContext(), R.color.blue_1E88F5)
            }
        }
        // The span covers just the appended label. For 200 kept characters and a label of length
        // L, it runs from 200 to 200 + L.
        span.setSpan(
            clickSpan,
            readMoreText.length - readMore.length,
            readMoreText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvDescription.text = span
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick.
        binding.tvDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The reverse of showReadMore: the full description plus a clickable read-less label that
     * collapses the text back to 200 characters.
     */
    private fun showReadLess(description: String) {
        val readLessText = getString(R.string.read_less)
        val descriptionText = "$description$readLessText"
        val span = SpannableString(descriptionText)
        val clickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                showReadMore(description)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(requireContext(), R.color.blue_1E88F5)
            }
        }
        span.setSpan(
            clickSpan,
            descriptionText.length - readLessText.length,
            descriptionText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.tvDescription.text = span
        binding.tvDescription.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Decides what a test tap opens. The checks run in order, and the first one that matches wins,
     * so a sampling request opens the test even when the item is locked.
     */
    fun handleTestClick(model: ContentBaseModel, openSampling: Boolean) {
        presenter.trackContentClick(courseId, model.id, model.type, folderId ?: -1)
        if (openSampling) {
            openTest(model)
        } else if (isPurchased() != true && ValueUtils.isTrue(model.locked)) {
            showBuyDialog()
        } else if (ValueUtils.isTrue(model.locked)) {
            Toast.makeText(
                requireContext(),
                getString(R.string.content_locked_temporarily_msg) + " " + model.scheduledMessage, Toast.LENGTH_SHORT
            ).show()
        } else if (model.typeOfTest == PermissionUtils.TestType.TESTBOOK.value) {
            if (presenter.isStudent()) {
                TestHelper.openTestbookTest(presenter.dataManager(), courseId, model, TestbookListener(this))
            } else {
                openTest(model)
            }
        } else if (model.totalAttempts == -1) {
            if (model.scoredMarks == null) {
                openTest(model)
            } else {
                openTestStats(model)
            }
        } else {
            // Example: with 3 total attempts and 1 remaining, 1 < 3, so a tutor reopens the test
            // and a student sees stats. When nothing has been used (3 of 3 remain), the test
            // opens.
            if (model.numberOfAttemptsRemaining < model.totalAttempts) {
                if (presenter.isTutor()) {
                    openTest(model)
                } else {
                    openTestStats(model)
                }
            } else {
                openTest(model)
            }
        }
    }

    /**
     * Opens the linked course when the content carries its own course id (not -1). Otherwise it
     * falls back to this fragment's course.
     */
    override fun onCourseClick(contentBaseModel: ContentBaseModel) {
        presenter.trackContentClick(courseId, contentBaseModel.id, contentBaseModel.type, folderId ?: -1)
        val batchId: Long = listener?.coursePrice() ?: 0
        if (contentBaseModel.getContentCourseId() != -1) {
            listener?.openLinkedCourse(
                contentBaseModel.id, batchId, contentBaseModel.getContentCourseId(),
                contentBaseModel.name ?: ""
            )
        } else {
            listener?.openLinkedCourse(
                contentBaseModel.id, batchId, courseId,
                contentBaseModel.name ?: ""
            )
        }
    }

    /**
     * A locked-row action is handled exactly like a download tap.
     */
    override fun onContentLockedAction(contentBaseModel: ContentBaseModel, isDownloading: Boolean) {
        onContentDownload(contentBaseModel, isDownloading)
    }

    /**
     * Prepares the application's download settings, then either asks to cancel a running download
     * or starts or records one. It relies on the offline manager's on-disk check together with the
     * presenter's stored status for the item.
     */
    override fun onContentDownload(contentBaseModel: ContentBaseModel, isDownloading: Boolean) {
        val factory = (activity?.application as ClassplusApplication).createRenderersFactory(true)
        (getBaseApplication() as ClassplusApplication).setSecuredDownloads(
            contentBaseModel.securedDownloads ?: -1
        )
        (getBaseApplication() as ClassplusApplication).setDownloadMode(2)
        val id = contentBaseModel.id

        if (isDownloading) {
            // Cancelling needs confirmation. The dialog's callback receives the dialog, this
            // fragment, the id, the model and the renderers factory.
            val dialog = ConfirmDialogFragment.newInstance(
                getString(R.string.no),
                getString(R.string.yes),
                getString(R.string.are_you_sure_wanna_cancel_offline_download),
                null
            )

            dialog.setCallback(
                OfflineCancelListener(
                    dialog,
                    this,
                    id,
                    contentBaseModel, factory, isDownloading
                )
            )

            dialog.show(childFragmentManager, "DD")
        } else {
            // Cases in order. Not on disk with status -1: clear the record, save it and download.
            // On disk with status -1: mark it 3 and save without downloading. Not on disk with
            // status 3: re-download as in the first case. Status 0: save and download without
            // clearing. Any other combination does nothing.
            if (offlineManager?.isDownloaded(Uri.parse(contentBaseModel.url)) == false &&
                presenter.downloadStatus(id.toString()) == -1
            ) {
                presenter.removeDownloadRecord(id.toString())
                presenter.saveOfflineContent(contentBaseModel, courseId)
                offlineManager?.startDownload(
                    childFragmentManager, contentBaseModel.name, Uri.parse(
                        contentBaseModel.url
                    ), ".m3u8", factory, false, contentBaseModel.host,
                    id.toString(), contentBaseModel.courseId, contentBaseModel.type
                )
            } else if (offlineManager?.isDownloaded(Uri.parse(contentBaseModel.url)) == true &&
                presenter.downloadStatus(id.toString()) == -1
            ) {
                // The file already exists, so only the stored record is updated. No new download
                // starts.
                contentBaseModel.status = 3
                presenter.saveOfflineContent(contentBaseModel, courseId)
            } else if (offlineManager?.isDownloaded(Uri.parse(contentBaseModel.url)) == false &&
                presenter.downloadStatus(id.toString()) == 3
            ) {

                presenter.removeDownloadRecord(id.toString())
                presenter.saveOfflineContent(contentBaseModel, courseId)
                offlineManager?.startDownload(
                    childFragmentManager, contentBaseModel.name, Uri.parse(
                        contentBaseModel.url
                    ), ".m3u8", factory, false, contentBaseModel.host,
                    id.toString(), contentBaseModel.courseId, contentBaseModel.type
                )
            } else if (presenter.downloadStatus(id.toString()) == 0) {
                // Unlike the earlier branches, the existing record is kept here before the
                // download restarts.
                presenter.saveOfflineContent(contentBaseModel, courseId)
                offlineManager?.startDownload(
                    childFragmentManager, contentBaseModel.name, Uri.parse(
                        contentBaseModel.url
                    ), ".m3u8", factory, false, contentBaseModel.host,
                    id.toString(), contentBaseModel.courseId, contentBaseModel.type
                )
            }
        }
    }

    override fun onVideoClick(contentBaseModel: ContentBaseModel) {
        presenter.trackContentClick(courseId, contentBaseModel.id, contentBaseModel.type, folderId ?: -1)
        if (isPurchased() != null && !isPurchased()!! && ValueUtils.isFalse(contentBaseModel.locked)) {
            listener?.logEvent("viewed_course_free_video", false)
        }
        if (isPurchased() == true || !ValueUtils.isTrue(contentBaseModel.locked)) {
            if (TextUtils.isEmpty(contentBaseModel.thresholdText)) {
                openContent(contentBaseModel)
            } else {
                showRestrictionDialog()
            }
        } else {
            showBuyDialog()
        }
    }

    override fun onPdfClick(contentBaseModel: ContentBaseModel) {
        presenter.trackContentClick(courseId, contentBaseModel.id, contentBaseModel.type, folderId ?: -1)
        if (isPurchased() == true || !ValueUtils.isTrue(contentBaseModel.locked)) {
            if (contentBaseModel.url != null) {
                startActivity(
                    Intent(
                        context, PdfViewerActivity::class.java
                    ).putExtra("PARAM_DOC_URL", contentBaseModel.url)
                        .putExtra("PARAM_DOC_NAME", contentBaseModel.name)
                        .putExtra("PARAM_DOC_DESCRIPTION", contentBaseModel.description)
                )
            } else {
                showToast(
                    getString(R.string.couldnt_open_content)
                )
            }
        } else {
            showBuyDialog()
        }
    }

    /**
     * The model is stored before the permission check, so a grant that arrives later, under
     * request code 72, downloads the same PDF.
     */
    override fun onPdfDownload(context: Context, contentBaseModel: ContentBaseModel) {
        pendingPdfModel = contentBaseModel
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            adapter?.downloadPdf(context, contentBaseModel, this)
        } else {
            val perms = presenter
                .permissionsFor(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestAppPermissions(72, *perms)
        }
    }

    /**
     * Progress is both stored locally and reported as watch time for the same item.
     */
    override fun onContentPlayed(contentModel: ContentBaseModel, watchedTime: Int, totalDuration: String) {
        presenter.saveContentProgress(contentModel, watchedTime, totalDuration)
        this.presenter.updateWatchTime(watchedTime, contentModel.id, contentModel.type)
    }

    /**
     * Tests also wait for storage permission, under request code 73. The model and the sampling
     * flag are kept for onPermissionResult.
     */
    override fun onTestClick(contentModel: ContentBaseModel, openSampling: Boolean) {
        pendingModel = contentModel
        pendingSamplingFlag = openSampling
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            handleTestClick(contentModel, openSampling)
        } else {
            val perms = presenter
                .permissionsFor(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestAppPermissions(73, *perms)
        }
    }

    /**
     * A refusal shows a reason toast and drops the action. A grant replays the pending PDF
     * download or test tap with the stored values.
     */
    override fun onPermissionResult(permissionCode: Int, isAccepted: Boolean) {
        if (permissionCode == 72) {
            if (!isAccepted) {
                showToast(getString(R.string.storage_permission_required_pdf_msg))
                return
            }
            pendingPdfModel?.let { adapter?.downloadPdf(requireContext(), it, this) }
        } else if (permissionCode == 73) {
            if (!isAccepted) {
                showToast(getString(R.string.storage_permission_required_test_msg))
                return
            }
            pendingModel?.let { nonNull ->
                pendingSamplingFlag?.let { nonNullSampling ->
                    handleTestClick(nonNull, nonNullSampling)
                }
            }
        }
    }

    /**
     * Turns a millisecond duration into localized minute and second text, leaving out zero parts.
     * For a returned "2:30" both parts are used, for "0:45" only seconds, and a null input gives
     * "".
     */
    fun formatDuration(durationMillis: Long?): String {
        var sdur = ""
        durationMillis?.let {
            val dur = AppDateUtils.getMillisToMinuteSeconds(durationMillis, 1)
            val durSplit = dur.split(":")
            if (!durSplit[0].equals("0", true))
                sdur = String.format(getString(R.string.minutes), durSplit[0])
            if (durSplit.size > 1 && !durSplit[1].equals("0", true)) {
                sdur += String.format(getString(R.string.seconds), durSplit[1])
            }
        }
        return sdur
    }

    /**
     * Null when no listener is attached, which the callers treat as unknown rather than false.
     */
    fun isPurchased(): Boolean? {
        return listener?.isCoursePurchased()
    }

    /**
     * Nothing is shown when the host hides buy options. Otherwise the sheet shows the sampled
     * duration and a purchase button that uses the same hundredths price conversion.
     */
    fun showSamplingDialog(sampleDuration: String) {
        if (listener?.isBuyOptionHidden() == true)
            return
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        val sheetView = layoutInflater.inflate(R.layout.layout_bottom_sheet_sampling_purchase, null)
        val closeBtn = sheetView.findViewById<ImageView>(R.id.iv_close)
        val purchaseBtn = sheetView.findViewById<Button>(R.id.btn_purchase)
        val description: TextView = sheetView.findViewById(R.id.tv_description)
        description.text = resources.getString(R.string.sampling_locked, sampleDuration)
        closeBtn.setOnClickListener { bottomSheetDialog.dismiss() }
        val mrp: Long = listener?.coursePrice() ?: 0
        purchaseBtn.text = resources.getString(R.string.buy_now_price, AppUtils.getInstance().formatAmount((mrp.toDouble() / 100).toString(), 2))
        purchaseBtn.setOnClickListener(View.OnClickListener {
            bottomSheetDialog.dismiss()
            logCourseContentView()
        })

        bottomSheetDialog.setContentView(sheetView)
        bottomSheetDialog.show()
    }

    /**
     * Codes 69, 70 and 71 come from openTest and launchPlayer and always reload page one. Code 513
     * comes from openTestStats and reloads only on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        println(requestCode)
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            69,70 -> {
                loadContentPage(true, freeContentId ?: -1)
            }
            513 -> {
                if (resultCode == Activity.RESULT_OK)
                    reloadFromList()
            }
            6008 -> {
                if (resultCode == Activity.RESULT_OK)
                    notifyListenerRefresh()
            }
            71 -> {
                loadContentPage(true, freeContentId ?: -1)
                // After playback, the sampling sheet appears only for an OK result whose intent
                // reports sampling enabled. Its duration is formatted from the returned
                // millisecond value.
                if (resultCode == Activity.RESULT_OK &&
                    (intent?.getBooleanExtra("PARAM_SAMPLING_ENABLED", false) ?: false)) {
                    showSamplingDialog(formatDuration(intent?.getLongExtra("PARAM_SAMPLING_DURATION", 0L)))
                }
            }
        }
    }

    /**
     * Logs the attempt-test analytics event before opening. Course and test names are added only
     * when they are non-null.
     */
    fun openTest(contentBaseModel: ContentBaseModel) {
        val properties: MutableMap<String, Any> = hashMapOf()
        properties["course_id"] = contentBaseModel.courseId
        contentBaseModel.courseName?.let { properties["course_name"] = it }
        contentBaseModel.name?.let { properties["test_name"] = it }
        properties["screen_name"] = "course_content"
        EventAnalytics.logEvent("attempt_test_click", properties, requireContext())

        // Native tests open instructions under request code 69. Others open in the CMS web view
        // under code 70.
        if (contentBaseModel.isTestNative == PermissionUtils.PermissionFlag.YES.value) {
            startActivityForResult(
                Intent(context, InstructionsActivity::class.java)
                    .putExtra("PARAM_TEST_ID", contentBaseModel.testId)
                    .putExtra("PARAM_CMS_ACT", contentBaseModel.cmsAccessToken),
                69
            )
        } else {
            // The solution URL replaces the test URL only for a testbook test whose remaining
            // attempts equal the NO flag and whose solution URL is valid.
            val url =
                if (contentBaseModel.typeOfTest == PermissionUtils.TestType.TESTBOOK.value &&
                    contentBaseModel.numberOfAttemptsRemaining == PermissionUtils.PermissionFlag.NO.value &&
                    ValueUtils.isValid(contentBaseModel.solutionUrl)
                ) contentBaseModel.solutionUrl else contentBaseModel.testUrl
            startActivityForResult(
                Intent(context, CMSWebviewActivity::class.java)
                    .putExtra(
                        "PARAM_CMS_URL",
                        url
                    ),
                70
            )
        }
    }

    /**
     * Opens the stats screen under request code 513, so a successful return reloads the list.
     */
    fun openTestStats(contentBaseModel: ContentBaseModel) {
        startActivityForResult(
            Intent(context, StoreTestStatsActivity::class.java)
                .putExtra("PARAM_COURSE_ID", courseId)
                .putExtra("PARAM_BATCH_TEST_ID", contentBaseModel.testId)
                .putExtra("PARAM_CONTENT_ID", contentBaseModel.id)
                .putExtra("PARAM_TEST_NAME", contentBaseModel.name)
                .putExtra("PARAM_NO_OF_ATTEMPTS", contentBaseModel.numberOfAttemptsRemaining)
                .putExtra("IS_SUBJECTIVE_TEST", ValueUtils.isTrue(contentBaseModel.typeOfTest))
                .putExtra(
                    "PARAM_EMBLEM",
                    contentBaseModel.emblem as? Parcelable
                )
                .putExtra(
                    "PARAM_IS_TEST_NATIVE",
                    contentBaseModel.isTestNative
                )
                .putExtra("PARAM_CMS_ACT", contentBaseModel.cmsAccessToken)
                .putExtra("PARAM_CMS_URL", contentBaseModel.testUrl),
            513
        )
    }

    /**
     * Tells the host when sampling is off, tags the content's source as course, then opens YouTube
     * videos in the video player and every other type through launchPlayer.
     */
    fun openContent(contentBaseModel: ContentBaseModel) {
        if (contentBaseModel.isSamplingEnabled == 0) {
            listener?.onSamplingDisabled()
        }
        contentBaseModel.sourceType =
            ViewUtils.toSourceType(PermissionUtils.SourceType.COURSE.value)

        if (contentBaseModel.videoType.equals(AppUtils.VideoType.YOUTUBE.type)) {
            startActivity(
                Intent(context, PlayVideoActivity::class.java)
                    .putExtra("PARAM_SOURCE", "Course")
                    .putExtra("PARAM_SOURCE_ID", courseId.toString())
                    .putExtra("PARAM_IS_HIDE_SUGGESTION", true)
                    .putExtra("PARAM_VIDEO_ID", AppDateUtils.getYouTubeVideoId(contentBaseModel.url))
            )
        }
        else if (contentBaseModel.videoType.equals(AppUtils.VideoType.EXO_HOSTED.type)) {
            launchPlayer(contentBaseModel)
        } else {
            launchPlayer(contentBaseModel)
        }
    }

    /**
     * A video whose last position equals its full length is reset to 0 so it plays from the start.
     * The fragment's courseId is written into the model before the intent is built.
     */
    private fun launchPlayer(contentBaseModel: ContentBaseModel) {
        if (contentBaseModel.lastSeek == contentBaseModel.durationInMiliSecond) {
            contentBaseModel.lastSeek = 0L
        }
        contentBaseModel.courseId = courseId
        startActivityForResult(
            OnlineExoPlayerActivity
                .createIntent(
                    requireContext(),
                    contentBaseModel,
                    1
                )
                .putExtra(
                    "PARAM_SAMPLING_ENABLED",
                    ValueUtils.isTrue(contentBaseModel.isSamplingEnabled)
                )
                .putExtra(
                    "PARAM_SAMPLING_DURATION",
                    contentBaseModel.samplingDuration
                ),
            71
        )
    }

    /**
     * Reloads the first page, clearing the list.
     */
    fun reloadFromList() {
        loadContentPage(true, freeContentId ?: -1)
    }

    private fun logError(t: Throwable) {
        Log.d("sdf", t.message.toString())
    }

    /**
     * Maps a loading state to the refresh spinner. Success opens the test in the pair's second
     * element, and error stops the spinner.
     */
    private fun handleBatchState(state: Resource<Pair<Boolean, ContentBaseModel>>) {
        when (state.status) {
            Status.LOADING -> showRefreshing()
            Status.SUCCESS -> {
                state.data?.second?.let { openTest(it) }
            }
            Status.ERROR -> hideRefreshing()
            else -> {}
        }
    }

    /**
     * Detail mode has no search, so the bar is hidden and no listeners are set.
     */
    fun setupSearch() {
        if (isDetailView) {
            binding.includeSearch.root.visibility = View.GONE
            return
        }
        binding.includeSearch.svSearchView.findViewById<View>(androidx.appcompat.R.id.search_plate)
            .setBackgroundColor(resources.getColor(com.otpless.R.color.white))
        binding.includeSearch.svSearchView.setOnSearchClickListener { binding.includeSearch.ivSearch.visibility = View.GONE }
        binding.includeSearch.svSearchView.setOnCloseListener {
            binding.includeSearch.ivSearch.visibility = View.VISIBLE
            false
        }

        binding.includeSearch.svSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(txt: String): Boolean {
                return false
            }

            // Clearing the text drops the presenter's search query and reloads page one, but only
            // when the view has a non-zero width. Typing cancels the pending task and schedules a
            // new one 500 ms later, so only the last pause runs a search.
            override fun onQueryTextChange(newText: String): Boolean {
                if (TextUtils.isEmpty(newText)) {
                    if (binding.includeSearch.svSearchView.width > 0) {
                        presenter.setSearchQuery(null)
                        loadContentPage(true, freeContentId ?: -1)
                    }
                } else {
                    timer?.cancel()
                    timer = Timer()
                    timer!!.schedule(SearchTask(this@CourseContentFragment, newText), 500)
                }
                return true
            }
        })
    }

    /**
     * Does nothing until the presenter is injected. A refresh clears the adapter and resets paging
     * before fetching, while a non-refresh call appends the next page.
     */
    private fun loadContentPage(refreshEnabled: Boolean, freeViewId: Int) {
        if (::presenter.isInitialized) {
            this.refreshEnabled = refreshEnabled
            if (refreshEnabled) {
                adapter?.let {
                    it.clear()
                    presenter.resetPaging()
                }
            }
            presenter.fetchContents(
                folderId!!, if (courseId == -1) null else courseId,
                freeViewId
            )
        }
    }

    /**
     * In list mode, it appends the page and then shows the empty state, or hides it and rebinds
     * the header. In detail mode, it ignores the page and binds the model from the arguments.
     */
    override fun onContentsLoaded(batchContent: GetBatchContentModel.BatchContentModel?) {
        if (!isDetailView) {
            // Items are appended, so the count check below covers all loaded pages, not just this
            // one.
            batchContent!!.contentList?.let { adapter!!.addItems(it) }
            if (adapter!!.itemCount < 1) {
                binding.flEmptyContainer.visibility = View.VISIBLE
                binding.llDetailContainer.visibility = View.GONE
                binding.includeError.flFullVmError.visibility = View.GONE
                // The search bar is hidden on an empty result only when no query is active, so a
                // search with no hits can still be edited.
                if (presenter.searchQuery() == null)
                    binding.includeSearch.root.visibility = View.GONE

                return
            }
            binding.flEmptyContainer.visibility = View.GONE
            binding.includeError.flFullVmError.visibility = View.GONE
            if (presenter.searchQuery() == null && refreshEnabled) {
                binding.llDetailContainer.visibility = View.GONE
                // Only the first video of the list is shown in the detail header
                for (it in batchContent.contentList!!) {
                    if (it.type == PermissionUtils.ContentType.VIDEO.value) {
                        bindDetailView(it)
                        break
                    }
                }
            }
        } else {
            // Detail mode keeps the header visible. Its scroll flags are cleared so the app bar
            // does not collapse it.
            binding.flEmptyContainer.visibility = View.GONE
            binding.llDetailContainer.visibility = View.VISIBLE
            binding.includeError.flFullVmError.visibility = View.GONE
            (binding.llDetailContainer.layoutParams as? AppBarLayout.LayoutParams)?.scrollFlags = 0
            if (isDetailView) {
                bindDetailView(contentModel!!)
            }
        }

        showBuyNowButton()
    }

    /**
     * Stores the app bar's vertical offset, which is 0 when fully expanded, and re-evaluates
     * whether refresh is allowed.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        appBarOffset = verticalOffset
        updateRefreshEnabledState()
    }

    private fun updateRefreshEnabledState() {
        binding.cslRefreshContainer.isEnabled = scrollOffset == 0 && appBarOffset == 0
    }

    /**
     * The buy bar appears only when buy options are not hidden and the price is above 0. For
     * students, the tap also logs a checkout event.
     */
    fun showBuyNowButton() {
        val isBuyOptionHidden = listener?.isBuyOptionHidden() == true
        if (isBuyOptionHidden) {
            binding.btnBuyNow.visibility = View.GONE
            return
        }
        val mrp: Long = listener?.coursePrice() ?: 0
        if (mrp > 0) {
            binding.btnBuyNow.visibility = View.VISIBLE
            binding.tvBuyNow.text = String.format(
                getString(R.string.buy_now_for),
                AppUtils.getInstance().formatAmount((mrp.toDouble() / 100).toString(), 2)
            )
            binding.tvBuyNow.setOnClickListener {
                logCourseContentView()
                if (presenter.isStudent()) {
                    listener?.logEvent("fb_mobile_initiated_checkout", false)
                }
            }
        } else {
            binding.btnBuyNow.visibility = View.GONE
        }
    }

    /**
     * Every purchase button built in this fragment ends here, opening the purchase screen with the
     * "course_content" source.
     */
    fun logCourseContentView() {
        listener?.openPurchaseScreen("course_content", false)
    }
}
