/*
 * SimpleDateFormat pattern constants and converters; each call builds fresh formatters in the
 * device's default locale.
 */
package helpers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateFormatPatterns {
    const val DATE = "yyyy-MM-dd"
    const val TIME = "HH:mm:ss"
    const val DEFAULT_DATE_FORMAT = "dd MMM yyyy"
    const val DEFAULT_TIME_FORMAT = "hh:mm a"
    const val DISPLAY_DATE_FORMAT = "dd MMM yyyy"

    /** Reads an ISO-8601 UTC date (its 'Z' literal means UTC) and writes it in the device's zone. */
    fun changeDateFormat(date: String, fromPattern: String, toPattern: String): String? = try {
        // Only parsing uses UTC, and formatting uses the device zone, so 10:00Z prints as 15:30 on
        // a device set to India time.
        val from = SimpleDateFormat(fromPattern, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        SimpleDateFormat(toPattern, Locale.getDefault()).format(from.parse(date)!!)
    } catch (e: Exception) {
        null
    }

    fun convertDateFormat(date: String, fromPattern: String, toPattern: String): String =
        SimpleDateFormat(toPattern, Locale.getDefault()).format(SimpleDateFormat(fromPattern, Locale.getDefault()).parse(date)!!)

    fun formatEpoch(epochMillis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(epochMillis))
}
