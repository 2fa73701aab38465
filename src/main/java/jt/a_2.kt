package jt

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/** The main-thread Scheduler. */
object a_2 {
    fun a(): Scheduler = AndroidSchedulers.mainThread()
}
