package testutil

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the paused main looper until the condition holds (results of io work arrive there). */
fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        Thread.sleep(10)
    }
}

/** The host's part for downloads: the device's active network is connected and validated. */
fun connectNetwork() {
    val connectivity = org.robolectric.RuntimeEnvironment.getApplication()
        .getSystemService(android.net.ConnectivityManager::class.java)
    val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(capabilities).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** The texts a person sees on the screen, in layout order. */
fun screenText(view: android.view.View, out: MutableList<String> = mutableListOf()): List<String> {
    if (!view.isShown) return out
    if (view is android.widget.TextView && view.text.isNotBlank()) out.add(view.text.toString())
    if (view is android.view.ViewGroup) for (i in 0 until view.childCount) screenText(view.getChildAt(i), out)
    return out
}
