/*
 * Finds every view of the course-content layout once, when the binding is built, and exposes each
 * as a field, with the search bar and the full-screen error as nested bindings. Every field is
 * typed non-null, so an id missing from the layout makes construction fail at once rather than
 * later on use.
 */
package databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import co.alicia.sbkxa.R
import com.google.android.material.appbar.AppBarLayout

/** The views of fragment_course_content, as view binding would give them. */
class FragmentCourseContentBinding(val root: SwipeRefreshLayout) {
    /**
     * The refresh container is the root view itself, not a child found by id.
     */
    val cslRefreshContainer: SwipeRefreshLayout = root
    val appBarLayout: AppBarLayout = root.findViewById(R.id.appBarLayout)
    val rvContent: RecyclerView = root.findViewById(R.id.rvContent)
    val llDetailContainer: LinearLayout = root.findViewById(R.id.llDetailContainer)
    val flEmptyContainer: FrameLayout = root.findViewById(R.id.flEmptyContainer)
    val ivThumbnail: ImageView = root.findViewById(R.id.ivThumbnail)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val tvEmblem: TextView = root.findViewById(R.id.tvEmblem)
    val tvTag: TextView = root.findViewById(R.id.tvTag)
    val tvDescription: TextView = root.findViewById(R.id.tvDescription)
    val tvThresholdText: TextView = root.findViewById(R.id.tvThresholdText)
    val llVideoCountContainer: LinearLayout = root.findViewById(R.id.llVideoCountContainer)
    val tvVideoCount: TextView = root.findViewById(R.id.tvVideoCount)
    val llVideoDurationContainer: LinearLayout = root.findViewById(R.id.llVideoDurationContainer)
    val tvVideoDuration: TextView = root.findViewById(R.id.tvVideoDuration)
    val pbContent: ProgressBar = root.findViewById(R.id.pbContent)
    val btnBuyContent: LinearLayout = root.findViewById(R.id.btnBuyContent)
    val btnViewContent: ImageView = root.findViewById(R.id.btnViewContent)
    val tvBtnText: TextView = root.findViewById(R.id.tvBtnText)
    val btnBuyNow: LinearLayout = root.findViewById(R.id.btnBuyNow)
    val tvBuyNow: TextView = root.findViewById(R.id.tvBuyNow)
    /**
     * The search include's root must be a FrameLayout that holds svSearchView and ivSearch.
     */
    val includeSearch = LayoutSearchBinding(root.findViewById(R.id.includeSearch))
    /**
     * The error binding is located by flFullVmError, the same id the tests use to check whether
     * the error view is shown.
     */
    val includeError = LayoutErrorBinding(root.findViewById(R.id.flFullVmError))

    /**
     * Nested bindings look up their views under the include's root, not under the whole layout.
     */
    class LayoutSearchBinding(val root: FrameLayout) {
        val svSearchView: SearchView = root.findViewById(R.id.svSearchView)
        val ivSearch: ImageView = root.findViewById(R.id.ivSearch)
    }

    class LayoutErrorBinding(val root: FrameLayout) {
        val flFullVmError: FrameLayout = root
        val tvErrorMsg: TextView = root.findViewById(R.id.tvErrorMsg)
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCourseContentBinding {
            // Inflating against the parent without attaching gives the root the parent's layout
            // params; the view is added only when asked.
            val root = inflater.inflate(R.layout.fragment_course_content, parent, false)
            if (attachToParent) parent?.addView(root)
            // A root that is not a SwipeRefreshLayout fails this cast with ClassCastException.
            return FragmentCourseContentBinding(root as SwipeRefreshLayout)
        }
    }
}
