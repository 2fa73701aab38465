/*
 * Writes each analytics call to the Android log at info level under the tag EventAnalytics:
 * logEvent prints a name with its property map, and logCardClick prints a card click with its
 * carousel position.
 */
package analytics

import android.content.Context
import android.util.Log

/** Stand-in for the outside analytics service: it only logs what would be sent. */
object EventAnalytics {
    fun logEvent(name: String, properties: Map<String, Any>, context: Context) {
        Log.i("EventAnalytics", "$name $properties")
    }

    fun logCardClick(
        context: Context, position: Int, index: Int, cardType: String, cardId: String?, deeplink: String?,
        iconUrl: String?, title: String?, source: String?, extras: HashMap<String, Any?>
    ) {
        Log.i("EventAnalytics", "card_click $cardType at $position of carousel $index from $source: $title $deeplink $extras")
    }
}
