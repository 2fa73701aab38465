// Stand-in for a screen outside this code: the content screen starts it by Intent, and its extras are the result.
package co.classplus.app.ui.common.offline.player

import androidx.appcompat.app.AppCompatActivity
import android.content.Context
import android.content.Intent
import co.classplus.app.data.model.videostore.content.ContentBaseModel

/**
 * Adds nothing to AppCompatActivity: it sets no layout and reads neither extra.
 */
class OnlineExoPlayerActivity : AppCompatActivity() {
    companion object {
        /**
         * Passing the model as an extra compiles only because ContentBaseModel is Serializable or
         * Parcelable; the source int goes under PARAM_SOURCE.
         */
        fun createIntent(context: Context, contentModel: ContentBaseModel, source: Int): Intent =
            Intent(context, OnlineExoPlayerActivity::class.java)
                .putExtra("PARAM_CONTENT", contentModel)
                .putExtra("PARAM_SOURCE", source)
    }
}
