/*
 * Its methods are open, so a subclass can return other schedulers, such as ones that run work
 * synchronously.
 */
package rx

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

/** Where work runs (io) and where results are shown (ui, the main thread). */
open class SchedulerProvider @Inject constructor() {
    open fun io(): Scheduler = Schedulers.io()

    open fun ui(): Scheduler = AndroidSchedulers.mainThread()
}
