/*
 * Opens a link string as a view intent, and logs the failure instead of throwing when it cannot
 * start.
 */
package helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

object DeeplinkHandler {
    /** Opens the deeplink's URI with whatever handles it. */
    fun openDeeplink(context: Context, deeplink: String, extras: Bundle?) {
        // NEW_TASK lets a non-Activity context start the screen.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        extras?.let { intent.putExtras(it) }
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            ResourceUtils.logException(e)
        }
    }
}
