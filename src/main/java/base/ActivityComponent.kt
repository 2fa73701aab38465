/*
 * Dagger graph for screen injection. AppModule hands out the application's single DataManager and,
 * being unscoped, a fresh CompositeDisposable on every request.
 */
package base

import app.course.content.CourseContentFragment
import co.classplus.app.ClassplusApplication
import dagger.Component
import dagger.Module
import dagger.Provides
import data.DataManager
import io.reactivex.rxjava3.disposables.CompositeDisposable

@Module
class AppModule(private val application: ClassplusApplication) {
    @Provides
    fun dataManager(): DataManager = application.dataManager()

    @Provides
    fun compositeDisposable(): CompositeDisposable = CompositeDisposable()
}

/** Injects the screens' presenters. */
@Component(modules = [AppModule::class])
interface ActivityComponent {
    fun inject(fragment: CourseContentFragment)
}
