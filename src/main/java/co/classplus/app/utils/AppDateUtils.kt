/*
 * Helpers for links, durations and dates that tolerate null and return null instead of throwing.
 */
package co.classplus.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppDateUtils {

    private val youTubeId = Regex("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/)([\\w-]{11})")

    /** The 11-character video id of a YouTube URL, or null when the URL holds none. */
    fun getYouTubeVideoId(url: String?): String? = url?.let { youTubeId.find(it)?.groupValues?.get(1) }

    /** Whole minutes and the seconds left over, unpadded: 150000 ms gives "2:30". */
    fun getMillisToMinuteSeconds(millis: Long, minimumSeconds: Int): String {
        // Negative input clamps to 0:0, and seconds are not padded, so 65000 ms gives 1:5.
        val seconds = maxOf(millis / 1000, 0)
        return "${seconds / 60}:${seconds % 60}"
    }

    /** The date in the pattern, or null when it does not parse. */
    fun parseDate(date: String?, pattern: String): Date? = try {
        date?.let { SimpleDateFormat(pattern, Locale.getDefault()).parse(it) }
    } catch (e: Exception) {
        null
    }
}
