/*
 * Common base of the app's fragments. It reaches the Dagger component through the application,
 * shows short toasts, and wraps runtime permissions so that subclasses get one accepted flag per
 * request code. It also forwards onViewCreated to a one-argument hook, which subclasses override
 * without handling the saved state.
 */
package base

import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import co.classplus.app.ClassplusApplication
import co.classplus.app.ui.base.BaseView

abstract class BaseFragment : Fragment(), BaseView {

    private var rootView: ViewGroup? = null
    private var dataLoaded: Boolean = false

    val activityComponent: ActivityComponent
        get() = (requireActivity().application as ClassplusApplication).activityComponent

    fun setUpRootView(view: ViewGroup) {
        rootView = view
    }

    fun getBaseApplication(): Application? = activity?.application

    fun setDataLoaded(loaded: Boolean) {
        dataLoaded = loaded
    }

    override fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    fun requestAppPermissions(requestCode: Int, vararg permissions: String) {
        requestPermissions(arrayOf(*permissions), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, which Android gives when the request is interrupted, counts as refused,
        // and one denied permission refuses the whole request.
        onPermissionResult(requestCode, grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    /** The answer to requestAppPermissions: accepted when every permission asked for was granted. */
    open fun onPermissionResult(permissionCode: Int, isAccepted: Boolean) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    open fun onViewCreated(view: View) {}
}
