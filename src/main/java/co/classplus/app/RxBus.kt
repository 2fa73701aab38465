/*
 * Passes BaseSocketEvents between parts of the app. A subscriber gets only events sent after it
 * subscribed, since a PublishSubject keeps no past events.
 */
package co.classplus.app

import co.classplus.app.data.model.chatV2.events.BaseSocketEvent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/** The app's event bus: what is sent reaches every current subscriber. */
class RxBus {
    /**
     * Serialized, so send may be called from several threads at once.
     */
    private val subject = PublishSubject.create<BaseSocketEvent>().toSerialized()

    fun send(event: BaseSocketEvent) = subject.onNext(event)

    fun toObservable(): Observable<BaseSocketEvent> = subject
}
