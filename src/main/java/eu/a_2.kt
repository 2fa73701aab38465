package eu

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** The io Scheduler. */
object a_2 {
    fun b(): Scheduler = Schedulers.io()
}
