/*
 * Finds every view of a test row by id once, when the binding is built, so the code that fills the
 * row only sets values.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import co.alicia.sbkxa.R

/** The views of item_test, as view binding would give them. */
class ItemTestBinding(val root: LinearLayout) {
    /**
     * Each field is non-null, so an id missing from item_test makes construction fail immediately.
     */
    val tvTestName: TextView = root.findViewById(R.id.tvTestName)
    val tvTutorName: TextView = root.findViewById(R.id.tvTutorName)
    val tvTestDate: TextView = root.findViewById(R.id.tvTestDate)
    val tvTestTime: TextView = root.findViewById(R.id.tvTestTime)
    val llOnlineTest: LinearLayout = root.findViewById(R.id.llOnlineTest)
    val llOfflineTest: LinearLayout = root.findViewById(R.id.llOfflineTest)
    val llPracticeTest: LinearLayout = root.findViewById(R.id.llPracticeTest)
    val tvAttemptTest: TextView = root.findViewById(R.id.tvAttemptTest)
    val tvAttemptsLeft: TextView = root.findViewById(R.id.tvAttemptsLeft)
    val extraInfoView: View = root.findViewById(R.id.extraInfoView)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemTestBinding {
            // Pass attachToParent as false from a RecyclerView adapter; the list adds rows itself
            // and rejects a row that already has a parent.
            val root = inflater.inflate(R.layout.item_test, parent, false)
            if (attachToParent) parent?.addView(root)
            return ItemTestBinding(root as LinearLayout)
        }
    }
}
