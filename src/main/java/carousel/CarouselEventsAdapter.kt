/*
 * Adapter that shows event cards in a RecyclerView and computes a time-based status label for each
 * one. onCreateViewHolder inflates one item layout per holder, and onBindViewHolder passes the
 * card at that position to the holder's bindCard. bindCard fills in the texts, the emblem and the
 * footer, and then picks the status. The status is either the card's own text or the result of
 * computeEventStatus, which uses parseDateTime, isToday and formatTimeUntilStart. Clicks on a card
 * log an analytics event and then open the card's deeplink, while clicks on the date row open the
 * footer's deeplink.
 */
package carousel

import android.annotation.SuppressLint
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.EventAnalytics
import helpers.DateFormatPatterns
import helpers.DeeplinkHandler
import helpers.ResourceUtils
import co.alicia.sbkxa.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.dynamiccards.CardResponseModel
import co.classplus.app.utils.AppDateUtils
import co.classplus.app.utils.ImageLoader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

class CarouselEventsAdapter(
    private val mContext: Context,
    private val cards: ArrayList<CardResponseModel>?,
    private val source: String?,
    private val index: Int
) : RecyclerView.Adapter<CarouselEventsAdapter.CardViewHolder>() {

    /**
     * Matches a 12-hour clock prefix with an optional space and am/pm, such as "9:05 pm",
     * "11:30am" or "07:45"; the hour may be 0-9, 00-09 or 10-12.
     */
    private val timePattern = Pattern.compile("^(?:1[0-2]|0?[0-9]):[0-5][0-9]\\s?(?:am|pm)?")
    /**
     * Set to the current moment on every computeEventStatus call. The `!!` comparisons that follow
     * depend on the assignment before them having run.
     */
    private var lastCheckedDate: Date? = null
    /**
     * Status shown when no label applies to a card.
     */
    val emptyStatus = ""

    /**
     * A null card list shows no items.
     */
    override fun getItemCount(): Int = cards?.size ?: 0

    // Builds the status label (countdown, ongoing, completed or start date) of a time-series card
    private fun computeEventStatus(model: CardResponseModel): String {
        val today = Calendar.getInstance().time
        var computedStatus = ""

        val startDate = model.startDate
        val endDate = model.endDate
        val startTime = model.startTime
        val endTime = model.endTime

        // Built from the same pattern as nowParser and parseDateTime: DATE and TIME joined by the
        // comma_separated_full_date_time resource.
        val nowFormatter = SimpleDateFormat(
            String.format(
                ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                DateFormatPatterns.DATE,
                DateFormatPatterns.TIME
            ),
            Locale.getDefault()
        )
        val nowParser = SimpleDateFormat(
            String.format(
                ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                DateFormatPatterns.DATE,
                DateFormatPatterns.TIME
            ), Locale.getDefault()
        )

        // This only prints to standard output; the computed status does not depend on which branch
        // runs.
        if (today.after(parseDateTime(startDate, startTime))) {
            println(" 1002 true after  ")
        } else if (today.before(parseDateTime(startDate, startTime))) {
            println(" 1002 true before  ")
        } else {
            println(" 1002 same  ")

        }
        // Formatting now and parsing it back drops any precision the pattern does not hold, such
        // as milliseconds if TIME has no millisecond field. The current moment is then compared at
        // the same granularity as the card's parsed start and end moments.
        lastCheckedDate = nowParser.parse(nowFormatter.format(today))

        // A card with a null or empty startDate gets emptyStatus.
        if (!startDate.isNullOrEmpty()) {
            // Start day without its time. It is used only in the no-end branch below to choose
            // between the "on date" label and a countdown.
            val startDateOnly = AppDateUtils.parseDate(startDate, DateFormatPatterns.DATE)
            if (!startDate.isNullOrEmpty() && !endDate.isNullOrEmpty()) {
                // Both start and end dates are available
                val endDateOnly = AppDateUtils.parseDate(endDate, DateFormatPatterns.DATE)

                // Both start and end fall today. Now strictly between them gives "ongoing", before
                // the start gives a countdown, and after the end gives "completed". At exactly the
                // start or end no case matches and the status stays empty. Example: start 10:00,
                // end 11:00, now 09:15 gives a countdown of 0 hours 45 minutes.
                if (isToday(parseDateTime(startDate, startTime)) && isToday(parseDateTime(endDate, endTime))) {
                    //  Ongoing
                    if (lastCheckedDate!!.time > parseDateTime(startDate, startTime)!!.time && lastCheckedDate!!.time < parseDateTime(endDate, endTime)!!.time) {
                        computedStatus = ClassplusApplication.context.getString(R.string.event_ongoing)
                    }
                    // watch countdown
                    if (lastCheckedDate!!.time < parseDateTime(startDate, startTime)!!.time) {
                        computedStatus = startTime.formatTimeUntilStart()
                    }
                    // replay
                    if (lastCheckedDate!!.time > parseDateTime(endDate, endTime)!!.time) {
                        computedStatus = ClassplusApplication.context.getString(R.string.event_completed)
                    }

                } else if (isToday(parseDateTime(startDate, startTime))) {

                    // Ongoing
                    if (lastCheckedDate!!.time > parseDateTime(startDate, startTime)!!.time && lastCheckedDate!!.time < parseDateTime(endDate, endTime)!!.time) {
                        // The start is today but the end is on another day. "Ongoing" is set if
                        // now is inside the range, but the check after it overwrites it. Before
                        // the start, the countdown wins. Otherwise "completed" is set only once
                        // the end has passed.
                        computedStatus = ClassplusApplication.context.getString(R.string.event_ongoing)
                    }
                    // watch countdown
                    if (lastCheckedDate!!.time - parseDateTime(startDate, startTime)!!.time < 0) {
                        computedStatus = startTime.formatTimeUntilStart()
                    }else {
                        // replay
                        if (lastCheckedDate!!.time > parseDateTime(endDate, endTime)!!.time) {
                            computedStatus = ClassplusApplication.context.getString(R.string.event_completed)
                        }
                    }
                } else {
                    // Watch date
                    if (lastCheckedDate!!.time < parseDateTime(startDate, startTime)!!.time) {

                        // The start is not today. Before the start, the label is the start date
                        // put into on_date_formate. After the end it is "completed", and in
                        // between it is empty. Example: an event that began yesterday and ends
                        // tomorrow shows no status.
                        computedStatus = String.format(
                            ClassplusApplication.context.getString(R.string.on_date_formate),
                            DateFormatPatterns.convertDateFormat(startDate, DateFormatPatterns.DATE, DateFormatPatterns.DATE)
                        )
                    } else {
                        // replay

                        if (lastCheckedDate!!.time > parseDateTime(endDate, endTime)!!.time) {
                            computedStatus = ClassplusApplication.context.getString(R.string.event_completed)
                        } else {
                            computedStatus = emptyStatus
                        }
                    }
                }
            } else if (!endTime.isNullOrEmpty() && !startDate.isNullOrEmpty() && !startTime.isNullOrEmpty()) {
                // Start date with start and end time
                if (isToday(parseDateTime(startDate, startTime))) {

                    // Ongoing
                    if (lastCheckedDate!!.time > parseDateTime(startDate, startTime)!!.time && lastCheckedDate!!.time < parseDateTime(startDate, endTime)!!.time) {
                        // Start date with start and end times but no end date. The end moment is
                        // built from startDate plus endTime. The else-if gives a countdown for any
                        // moment before the end that is not ongoing, and the final check
                        // overwrites the result with "completed" once the end has passed. Example:
                        // today 14:00–15:00 and now 13:00 gives 1 hour 0 minutes.
                        computedStatus = ClassplusApplication.context.getString(R.string.event_ongoing)
                    } else if (lastCheckedDate!!.time - parseDateTime(startDate, endTime)!!.time < 0) {
                        // watch countdown
                        computedStatus = startTime.formatTimeUntilStart()
                    }
                    // replay
                    if (lastCheckedDate!!.time > parseDateTime(startDate, endTime)!!.time) {
                        computedStatus = ClassplusApplication.context.getString(R.string.event_completed)
                    }
                } else {
                    // Watch on_date
                    if (lastCheckedDate!!.before(parseDateTime(startDate, startTime))) {
                        // The start is not today. Before the start it shows the "on date" label.
                        // After the start it shows "completed", because a start on another day
                        // that is already past lies on an earlier day.
                        computedStatus = String.format(
                            ClassplusApplication.context.getString(R.string.on_date_formate),
                            DateFormatPatterns.convertDateFormat(startDate, DateFormatPatterns.DATE, DateFormatPatterns.DATE)
                        )
                    } else {
                        // replay
                        // Check if a date is after another date
                        if (lastCheckedDate!!.after(parseDateTime(startDate, startTime))) {
                            computedStatus = ClassplusApplication.context.getString(R.string.event_completed)
                        }
                    }

                }
            } else if (endTime.isNullOrEmpty() && endDate.isNullOrEmpty()) {
                // No end date and no end time
                if (lastCheckedDate!!.time > parseDateTime(startDate, startTime)!!.time) {

                    // replay

                    computedStatus = ClassplusApplication.context.getString(R.string.event_completed)
                } else {
                    // countdown "Watch on"

                    if (lastCheckedDate!!.before(startDateOnly)) {
                        // Watch on
                        computedStatus = String.format(
                            ClassplusApplication.context.getString(R.string.on_date_formate),
                            DateFormatPatterns.convertDateFormat(startDate, DateFormatPatterns.DATE, DateFormatPatterns.DATE)
                        )
                    } else if (!lastCheckedDate!!.before(startDateOnly)) {
                        // countdown
                        if (lastCheckedDate!!.time < parseDateTime(startDate, startTime)!!.time) {
                            // With no end date and no end time: past the start gives "completed".
                            // Before the start day gives the "on date" label. On the start day but
                            // before the start time gives a countdown. A card with an end time but
                            // no end date and no start time matches none of the branches and keeps
                            // the empty status.
                            computedStatus = startTime?.formatTimeUntilStart().toString()
                        }

                    }
                }
            }

        } else {
            computedStatus = emptyStatus
        }

        // Any path that assigns nothing returns the empty string.
        return computedStatus
    }


    /**
     * Joins date and time with the comma_separated_full_date_time resource and parses the result
     * with a formatter built from the same resource filled with DATE and TIME. The inputs must
     * therefore match those patterns. A null argument becomes the text "null" and fails to parse.
     * Any exception is printed and the method returns null.
     */
    fun parseDateTime(date: String?, time: String?): Date? {
        try {
            val dateTimeFormat = SimpleDateFormat(
                String.format(
                    ClassplusApplication.context.getString(R.string.comma_separated_full_date_time),
                    DateFormatPatterns.DATE,
                    DateFormatPatterns.TIME
                ), Locale.getDefault()
            )
            return dateTimeFormat.parse(String.format(ClassplusApplication.context.getString(R.string.comma_separated_full_date_time), date, time))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * A null date counts as not today. DateUtils.isToday compares against today in the device's
     * default time zone.
     */
    fun isToday(date: Date?): Boolean {
        return date?.let { DateUtils.isToday(it.time) } ?: false
    }


    fun onStatusChanged(status: String) {}

    fun onPositionChanged(position: Int) {}

    // Hours and minutes from now until the given time of day, wrapping past midnight
    @SuppressLint("SimpleDateFormat")
    private fun String?.formatTimeUntilStart(): String {
        // Get current time
        val currentTimeSDF = SimpleDateFormat(DateFormatPatterns.TIME, Locale.getDefault())
        // The current time is formatted to TIME and parsed back, so it becomes a time of day on
        // the same base date as the parsed start time. The two can then be subtracted directly.
        val currentTimeString: String = currentTimeSDF.format(Date())

        val sdf = SimpleDateFormat(DateFormatPatterns.TIME, Locale.getDefault())

        val currentTime = sdf.parse(currentTimeString)
        // An unparseable receiver makes parse throw, and the exception propagates to the catch in
        // bindCard.
        val startTime = sdf.parse(this)
        var diffInMillis = startTime.time - currentTime.time
        // A negative difference means today's start time has already passed, so the count runs to
        // the next occurrence. It adds the time left until midnight to the time from midnight to
        // the start. Example, with endOfDay taken as the following midnight: now 23:00 and start
        // 01:30 give 1 h + 1.5 h = 2.5 h.
        if (diffInMillis < 0) {
            val endOfDay = sdf.parse("24:00:00") // Represents the end of the day
            val beginningOfDay = sdf.parse("00:00:00") // Represents the beginning of the day

            val millisToEndOfDay = endOfDay.time - currentTime.time // Time left until end of day
            val millisFromStartOfDay = startTime.time - beginningOfDay.time // Time until event starts

            diffInMillis = millisToEndOfDay + millisFromStartOfDay // Total time difference

        }
        val MILLIS_PER_DAY = 86400000L
        val MILLIS_PER_HOUR = 3600000L
        val MILLIS_PER_MINUTE = 60000L


        // Removes whole days so the remainder stays under 24 hours. Example: 90,000,000 ms (25 h)
        // leaves 3,600,000 ms, which is 1 hour.
        val millisWithinDay = diffInMillis - (MILLIS_PER_DAY * (diffInMillis / MILLIS_PER_DAY))

        // Example: 9,000,000 ms gives 2 hours. The 1,800,000 ms left over gives 30 minutes.
        val hours = millisWithinDay / MILLIS_PER_HOUR
        val minutes = (millisWithinDay - (hours * MILLIS_PER_HOUR)) / MILLIS_PER_MINUTE
        // Hours and minutes are passed as two numbers into the event_start_time resource.
        return String.format(mContext.getString(R.string.event_start_time), hours, minutes)
    }


    /**
     * Parses the receiver with the TIME pattern and returns null after printing the error if
     * parsing fails.
     */
    fun String.parseTimeString(): Date? {
        try {
            val sdf = SimpleDateFormat(DateFormatPatterns.TIME, Locale.getDefault())
            return sdf.parse(this)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Concatenates the optional label, then the start date and time, then " - " and the end date
     * and time. The date and time of each are joined by the comma_separated_full_date_time
     * resource. Missing parts are skipped, and the label is placed directly before the start with
     * no separator. Example: label "On " with both epochs gives "On " + start + " - " + end.
     */
    private fun setDateRangeText(tv: TextView, label: String?, start: Long?, end: Long?) {
        val sb = StringBuilder()
        if (label != null) {
            sb.append(label)
        }
        if (start != null) {
            sb.append(
                String.format(
                    tv.context.getString(R.string.comma_separated_full_date_time),
                    DateFormatPatterns.formatEpoch(start, DateFormatPatterns.DATE),
                    DateFormatPatterns.formatEpoch(start, DateFormatPatterns.TIME)
                )
            )
        }
        if (end != null) {
            sb.append(
                " - " + String.format(
                    tv.context.getString(R.string.comma_separated_full_date_time),
                    DateFormatPatterns.formatEpoch(end, DateFormatPatterns.DATE),
                    DateFormatPatterns.formatEpoch(end, DateFormatPatterns.TIME)
                )
            )
        }
        tv.text = sb.toString()
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // If the list or the element is null, nothing is bound and the recycled views keep their
        // earlier content.
        val card = cards?.get(position)
        card?.let { holder.bindCard(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_event, parent, false)
        return CardViewHolder(view)
    }


    /**
     * Declared as an inner class so it can reach the adapter's mContext, emptyStatus,
     * computeEventStatus and setDateRangeText.
     */
    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvHeading: TextView = itemView.findViewById(R.id.tvHeading)

        val tvSubHeading: TextView = itemView.findViewById(R.id.subHeading)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvEmblem: TextView = itemView.findViewById(R.id.tvEmblem)
        val imgFooterIcon: ImageView = itemView.findViewById(R.id.imgFootericon)
        val imgThreeDots: ImageView = itemView.findViewById(R.id.imgThreeDots)
        val llDate: LinearLayout = itemView.findViewById(R.id.ll_Date)
        val llThreeDots: LinearLayout = itemView.findViewById(R.id.ll_threedots)

        /**
         * Listeners are set once per holder and look up the card at click time through
         * absoluteAdapterPosition. They therefore follow the holder when it is recycled to another
         * position.
         */
        init {

            imgThreeDots.setOnClickListener {
                onThreeDotsClicked(it)
            }
            llDate.setOnClickListener {
                onDateClicked(this@CarouselEventsAdapter, this@CardViewHolder, it)
            }
            itemView.setOnClickListener {
                onCardClicked(this@CarouselEventsAdapter, this@CardViewHolder, it)
            }
        }

        fun onThreeDotsClicked(view: View) {

        }

        /**
         * Opens the footer's deeplink, not the card's own deeplink. Nothing happens when the card,
         * the footer or the link is null.
         */
        fun onDateClicked(adapter: CarouselEventsAdapter, holder: CardViewHolder, view: View) {
            adapter.cards?.get(holder.absoluteAdapterPosition)?.footer?.deeplink?.run {
                DeeplinkHandler.openDeeplink(adapter.mContext, this, null)
            }
        }

        /**
         * Analytics runs first inside its own try, so a logging failure is recorded and the card's
         * deeplink still opens. The extra map holds only those of heading, sub_heading and text
         * that are non-null.
         */
        fun onCardClicked(adapter: CarouselEventsAdapter, holder: CardViewHolder, view: View) {
            val model = adapter.cards?.get(holder.absoluteAdapterPosition)
            try {
                val extraParamHashMap: HashMap<String, Any?> = HashMap<String, Any?>()
                if (model?.heading != null) {
                    extraParamHashMap.put("heading", model.heading)
                }
                if (model?.subHeading != null) {
                    extraParamHashMap.put("sub_heading", model.subHeading)
                }
                if (model?.text != null) {
                    extraParamHashMap.put("text", model.text)
                }
                EventAnalytics.logCardClick(
                    adapter.mContext, holder.absoluteAdapterPosition, adapter.index, "carousel_events_card", null, model?.deeplink, null, model?.title, adapter.source, extraParamHashMap
                )
            } catch (e: Exception) {
                ResourceUtils.logException(e)
            }
            model?.deeplink?.run {
                DeeplinkHandler.openDeeplink(adapter.mContext, this, null)
            }
        }

        fun bindCard(card: CardResponseModel) {
            // Called on every bind with the holder's position.
            onPositionChanged(position)
            val drawable = ResourceUtils.getDrawable(R.drawable.shape_rectangle_filled_white_outline_gray_r17, mContext)
            // Tints the emblem background with the emblem's bgColor, passing "#ffffff" as the
            // other colour argument.
            ImageLoader.tintDrawable(drawable, tvEmblem, card.emblem?.bgColor,"#ffffff")
            tvEmblem.background = drawable
            tvHeading.text = card.heading
            tvSubHeading.text = card.subHeading

            // The footer1 date range is used whenever either epoch is present. Otherwise the
            // footer heading is shown as plain text.
            if (card?.footer1?.epoch1 == null && card?.footer1?.epoch2 == null) {
                tvTime.text = card.footer?.heading
            } else {

                setDateRangeText(tvTime, card.footer1?.txt, card.footer1?.epoch1, card.footer1?.epoch2)
            }
            ImageLoader.loadImage(imgFooterIcon, card.footer?.icon, R.drawable.ic_clock_time)
            // The three-dots container is visible only when the menu has at least one entry.
            llThreeDots.visibility = if (card.threeDotMenu!!.size > 0) View.VISIBLE else View.GONE
            tvEmblem.text = card.emblem?.text
            ImageLoader.setTextColor(tvEmblem, card.emblem?.color,"#ffffff")

            var text = emptyStatus
               // "TEXT" shows statusText, or an empty string if it is null. "TIMESERIES" computes
               // the status. Any other or null statusType keeps emptyStatus.
               if (card.statusType.equals("TEXT")
            ) {
                text = card.statusText ?: ""

            } else if ((card.statusType.equals("TIMESERIES"))) {
                // An exception from computeEventStatus, such as a `!!` on a date that failed to
                // parse or a ParseException from the countdown, is logged. The status then stays
                // empty.
                try {
                    text = computeEventStatus(card)
                } catch (e: java.lang.Exception) {
                    ResourceUtils.logException(e)
                }
            }
            tvStatus.setText(text)

        }
    }
}
