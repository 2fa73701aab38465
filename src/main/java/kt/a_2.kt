package kt

import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Inject

/** A composite of disposables: hands on to RxJava's CompositeDisposable. */
class a_2 @Inject constructor() {
    private val disposables = CompositeDisposable()

    fun c(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun dispose() {
        disposables.dispose()
    }
}
