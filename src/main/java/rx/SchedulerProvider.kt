package rx

import io.reactivex.rxjava3.core.Scheduler
import javax.inject.Inject

/** Where work runs (io) and where results are shown (ui, the main thread). */
open class SchedulerProvider @Inject constructor() {
    open fun io(): Scheduler = eu.a_2.b()

    open fun ui(): Scheduler = jt.a_2.a()
}
