/*
 * Shows course models as rows with a thumbnail, title, enrolment date, expiry date and options
 * icon, and passes row and options taps to a CourseClickListener. The adapter holds the given list
 * by reference, and updateCourses refills that same list in place before redrawing. Dates arrive
 * as UTC timestamps with milliseconds and are reformatted during binding into the display pattern
 * for the device locale. Each bind sets the visibility of every optional part in both branches,
 * since a recycled row would otherwise keep the previous course's state.
 */
package profile.course

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.alicia.sbkxa.R
import co.classplus.app.data.model.studentprofile.course.CourseModel
import co.classplus.app.utils.ImageLoader
import co.classplus.app.utils.PermissionUtils
import helpers.DateFormatPatterns
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CourseListAdapter(context: Context,
                        courseList: ArrayList<CourseModel>,
                        var onCourseClickListener: CourseClickListener) : RecyclerView.Adapter<CourseListAdapter.CourseViewHolder>() {

    /**
     * Nullable. getItemCount reports 0 when it is null, so no positions are bound then.
     */
    var courseList: ArrayList<CourseModel>? = courseList
    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The quoted 'Z' is matched as a literal, so the parsers are set to UTC, the zone it stands for.
     */
    private val enrollDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * A second parser with the same pattern and zone, used only for expiry dates.
     */
    private val expiryDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * No zone is set, so parsed UTC instants are shown in the device's default zone.
     */
    private val dateFormat = SimpleDateFormat(DateFormatPatterns.DISPLAY_DATE_FORMAT, Locale.getDefault())

    /**
     * Implemented by the host. onCourseClick fires for a tap anywhere on the row, onMoreClick only
     * for the options icon.
     */
    interface CourseClickListener {
        fun onCourseClick(course: CourseModel)
        fun onMoreClick(course: CourseModel)
    }

    override fun getItemCount(): Int {
        return courseList?.size ?: 0
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CourseViewHolder, position: Int) {
        // The !! relies on getItemCount returning 0 for a null list, so RecyclerView asks for no
        // position then.
        val course = courseList!![position]

        // The placeholder drawable is passed for rows whose thumbnail is missing or still loading.
        ImageLoader.loadImage(holder.thumbnailView, course.thumbnail, R.drawable.course_placeholder)

        holder.titleView.text = course.name

        // An empty date hides the row with INVISIBLE, so it keeps its space. A parse failure is
        // logged and the date text is cleared.
        if (!TextUtils.isEmpty(course.buyDate)) {
            holder.enrollDateLayout.visibility = View.VISIBLE

            try {
                val buyDate: Date = enrollDateFormat.parse(course.buyDate)
                holder.enrollDateView.text = dateFormat.format(buyDate)
            } catch (e: Exception) {
                e.printStackTrace()
                holder.enrollDateView.text = null
            }
        } else {
            holder.enrollDateLayout.visibility = View.INVISIBLE
        }

        if (!TextUtils.isEmpty(course.expiresAt)) {
            holder.expiryDateLayout.visibility = View.VISIBLE

            try {
                val expiryDate: Date = expiryDateFormat.parse(course.expiresAt)
                holder.expiryDateView.text = dateFormat.format(expiryDate)
            } catch (e: Exception) {
                e.printStackTrace()
                holder.expiryDateView.text = null
            }
        } else {
            holder.expiryDateLayout.visibility = View.INVISIBLE
        }

        // Set again on every bind, so a recycled row reports the course it currently shows, not
        // the one it was created for.
        holder.itemView.setOnClickListener {
            trackEvent(holder.itemView.context, "ProfileIndvCourseClick")
            onCourseClickListener.onCourseClick(course)
        }


        // The options icon appears only when hasPermission equals the YES flag value. Otherwise it
        // is INVISIBLE, keeping its space, and an invisible view takes no taps, so the old
        // listener left on it does not fire.
        if (course.hasPermission == PermissionUtils.PermissionFlag.YES.value) {
            holder.optionsView.visibility = View.VISIBLE
            holder.optionsView.setOnClickListener {
                trackEvent(holder.itemView.context, "ProfileMoreIconClick")
                onCourseClickListener.onMoreClick(course)
            }
        } else {
            holder.optionsView.visibility = View.INVISIBLE
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout params are resolved.
        val view = inflater.inflate(R.layout.layout_user_profile_course_item, parent, false)
        return CourseViewHolder(view)
    }


    /**
     * A null argument changes nothing. Otherwise the current contents are replaced by the new
     * courses, and every row is redrawn because notifyDataSetChanged gives no per-item detail.
     */
    fun updateCourses(courses: ArrayList<CourseModel>?) {

        if (courses != null) {
            this.courseList?.clear()
            this.courseList?.addAll(courses)
            notifyDataSetChanged()
        }

    }

    fun trackEvent(context: Context, eventName: String) {}

    /**
     * Looks up the row's views once at creation, so binding only assigns values.
     */
    inner class CourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailView: ImageView = itemView.findViewById(R.id.iv_thumbnail)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val optionsView: ImageView = itemView.findViewById(R.id.ivOptions)
        val enrollDateLayout: LinearLayout = itemView.findViewById(R.id.llEnrollDate)
        val enrollDateView: TextView = itemView.findViewById(R.id.tvEnrollDateValue)
        val expiryDateLayout : LinearLayout = itemView.findViewById(R.id.llExpiryDate)
        val expiryDateView : TextView = itemView.findViewById(R.id.tvExpiryDateValue)

    }
}
