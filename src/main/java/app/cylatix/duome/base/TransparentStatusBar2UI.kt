/*
 * Base activity that builds its view binding by reflection from its generic type argument, makes
 * the status bar transparent, then calls initView and initObservers in that order. Helpers attach
 * a shared loading spinner and error toasts to a BaseViewModel, push fragments onto the back stack
 * over the content area, and route permission results to grant or deny hooks.
 */
package app.cylatix.duome.base

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.mvvm.BaseViewModel
import java.lang.reflect.ParameterizedType

abstract class TransparentStatusBar2UI<VB : ViewBinding> : FragmentActivity() {
    lateinit var mViewBinding: VB
    private var loadingView: ProgressBar? = null

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The concrete subclass must name its binding class directly as the type argument; an
        // intermediate generic subclass makes the cast to ParameterizedType or Class fail.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        // Calls the binding class's static single-argument inflate(LayoutInflater) with a null
        // receiver.
        mViewBinding = type.getMethod("inflate", android.view.LayoutInflater::class.java).invoke(null, layoutInflater) as VB
        setContentView(mViewBinding.root)
        BarUtils.transparentStatusBar(this)
        // These hooks run after setContentView, so mViewBinding is ready when subclasses use it.
        initView()
        initObservers()
    }

    open fun initView() {}

    open fun initObservers() {}

    fun observeLoading(vm: BaseViewModel) {
        vm.loading.observe(this) { show ->
            val view = loadingView ?: ProgressBar(this).also {
                loadingView = it
                findViewById<FrameLayout>(android.R.id.content).addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
            }
            view.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    fun observeError(vm: BaseViewModel) {
        vm.error.observe(this) { ToastUtils.showShort(it) }
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment)
            .addToBackStack(fragment.javaClass.simpleName).commit()
    }

    fun requestPermission(code: Int, vararg perms: String) {
        ActivityCompat.requestPermissions(this, perms, code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val perms = arrayOf<String?>(*permissions)
        // Every permission must be granted; an empty result array, as after an interrupted
        // request, counts as denied.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onPermissionGranted(requestCode, perms)
        } else {
            onPermissionDenied(requestCode, perms)
        }
    }

    open fun onPermissionGranted(requestCode: Int, perms: Array<String?>) {}

    open fun onPermissionDenied(requestCode: Int, perms: Array<String?>) {}
}
