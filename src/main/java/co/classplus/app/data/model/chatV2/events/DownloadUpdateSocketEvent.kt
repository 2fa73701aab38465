/*
 * Carries only the deleted flag, not which download changed.
 */
package co.classplus.app.data.model.chatV2.events

/** Posted when a download record changed; deleted when the download was cancelled or removed. */
class DownloadUpdateSocketEvent(private val deleted: Boolean) : BaseSocketEvent() {
    fun isDeleted(): Boolean = deleted
}
