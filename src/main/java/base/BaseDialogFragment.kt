/*
 * Base class for dialog fragments. It inflates the subclass's ViewBinding by reflection, then
 * calls setupViews once the view exists. On every start it gives the window a transparent
 * background and applies the size and gravity getters. Subclasses change the layout by overriding
 * one link of each getter chain; for example, getLayoutWidth falls back to getContentWidth, which
 * falls back to MATCH_PARENT.
 */
package base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewbinding.ViewBinding
import java.lang.reflect.ParameterizedType

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {
    /**
     * This is set only in onCreateView, so reading it or binding any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewBinding: VB
    val binding: VB get() = mViewBinding

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var c: Class<*> = javaClass
        // Walks up from the runtime class to the nearest superclass declared with type arguments,
        // so a non-generic subclass of a concrete dialog still finds its binding type.
        while (c.genericSuperclass !is ParameterizedType) c = c.superclass
        // The first type argument of that ancestor must be the concrete binding class, because its
        // static inflate method is looked up next.
        val type = (c.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VB>
        // Passing false for attachToParent leaves attaching to the dialog; the returned root
        // becomes the fragment's view.
        mViewBinding = type.getMethod(
            "inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType
        ).invoke(null, inflater, container, false) as VB
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView, so mViewBinding is already set when setupViews reads it.
        initView()
    }

    override fun onStart() {
        super.onStart()
        // The dialog or its window can be null, and then no window setting is applied.
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(getLayoutWidth(), getDialogHeight())
            setGravity(getGravity())
        }
    }

    /**
     * Forwards to setupViews, so an override of initView that skips super also skips setupViews.
     */
    open fun initView() = setupViews()

    open fun setupViews() {}

    open fun getContentWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    open fun getLayoutWidth(): Int = getContentWidth()

    open fun getDialogHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun getDialogGravity(): Int = Gravity.CENTER

    open fun getGravity(): Int = getDialogGravity()

    /**
     * The tag is the runtime class's simple name, so a shown dialog can be found again by that
     * name with findFragmentByTag.
     */
    fun show(fm: FragmentManager) = show(fm, javaClass.simpleName)

    fun showDialog(fm: FragmentManager) = show(fm)
}
