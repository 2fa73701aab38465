/*
 * Converts timestamps written in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into display text by
 * passing each one to DateFormatPatterns.changeDateFormat with a target pattern. formatDate
 * returns only the date. The two date-time methods convert the same input twice, once with the
 * default date pattern and once with the default time pattern, and join the two results through
 * the comma_separated_full_date_time string resource.
 */
package app.test.ui

import android.content.Context

import co.alicia.sbkxa.R
import helpers.DateFormatPatterns

object DateUtils2 {

    fun formatDate(date: String?, context: Context): String? {
        // A null date short-circuits through the safe call, so the method returns null without
        // calling the formatter.
        return date?.let {
            DateFormatPatterns.changeDateFormat(
                it,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                DateFormatPatterns.DEFAULT_DATE_FORMAT
            )
        }
    }

    fun formatDateTimeCompact(date: String?, context: Context): String? {
        return date?.let {
            String.format(
                context.getString(R.string.comma_separated_full_date_time),
                DateFormatPatterns.changeDateFormat(
                    it,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    DateFormatPatterns.DEFAULT_DATE_FORMAT
                ),
                DateFormatPatterns.changeDateFormat(
                    it,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    DateFormatPatterns.DEFAULT_TIME_FORMAT
                )
            )
        }
    }

    /**
     * Builds the same string as formatDateTimeCompact, using the same patterns and the same
     * resource.
     */
    fun formatDateTime(date: String?, context: Context): String? {
        return date?.let {
            String.format(
                context.getString(R.string.comma_separated_full_date_time),
                DateFormatPatterns.changeDateFormat(
                    it,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    DateFormatPatterns.DEFAULT_DATE_FORMAT
                ),
                DateFormatPatterns.changeDateFormat(
                    it,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    DateFormatPatterns.DEFAULT_TIME_FORMAT
                )
            )
        }
    }
}
