/*
 * The app's Application. It builds the DataManager and the Dagger component at start, and owns the
 * single event bus, a lazily made OfflineManager and ExoPlayer renderer factories.
 */
package co.classplus.app

import android.app.Application
import android.content.Context
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.RenderersFactory
import base.ActivityComponent
import base.AppModule
import base.DaggerActivityComponent
import co.classplus.app.ui.common.offline.manager.OfflineManager
import data.DataManager

class ClassplusApplication : Application() {

    lateinit var activityComponent: ActivityComponent
    private lateinit var dataManager: DataManager
    private val eventBus = RxBus()
    private var offlineManager: OfflineManager? = null
    private var securedDownloads: Int = -1
    private var downloadMode: Int = 0

    override fun onCreate() {
        super.onCreate()
        // Set first, so the static context is ready before anything else is built.
        context = this
        dataManager = DataManager(this)
        // Built after dataManager is assigned, since AppModule's provider reads it from this
        // object.
        activityComponent = DaggerActivityComponent.builder().appModule(AppModule(this)).build()
    }

    fun dataManager(): DataManager = dataManager

    fun eventBus(): RxBus = eventBus

    fun offlineManager(): OfflineManager =
        offlineManager ?: OfflineManager(this, dataManager, eventBus).also { offlineManager = it }

    fun createRenderersFactory(preferExtensionRenderer: Boolean): RenderersFactory =
        DefaultRenderersFactory(this).setExtensionRendererMode(
            if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        )

    fun setSecuredDownloads(securedDownloads: Int) {
        this.securedDownloads = securedDownloads
    }

    fun setDownloadMode(downloadMode: Int) {
        this.downloadMode = downloadMode
    }

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws.
         */
        lateinit var context: Context
    }
}
