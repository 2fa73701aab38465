/*
 * Its id, and each Progress's action code, reach the ItemListener through BatchProgressViewHolder.
 */
package co.classplus.app.data.model.studentprofile.batch

/** A batch with its progress entries. */
class BatchProgressModel(var id: String, var name: String?, var progress: ArrayList<Progress> = arrayListOf()) {

    class Progress(var title: String, var value: String, var action: Int)
}
