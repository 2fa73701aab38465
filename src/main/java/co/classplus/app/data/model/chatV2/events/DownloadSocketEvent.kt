/*
 * Carries the changed content's id, possibly null, over the RxBus.
 */
package co.classplus.app.data.model.chatV2.events

/** Posted when the download of the content with this id has changed state. */
class DownloadSocketEvent(private val id: String?) : BaseSocketEvent() {
    fun getId(): String? = id
}
