/*
 * View helpers: a click listener that drops rapid repeat clicks, and an item decoration that adds
 * the same spacing around every item.
 */
package viewext

import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils

private const val THROTTLE_MS = 500L

/** Clicks within 500 ms of the last one taken on this view are dropped. */
fun View.setThrottleClickListener(listener: View.OnClickListener) {
    // Starting at minus the interval lets the very first click through even when elapsedRealtime
    // is still below 500.
    var last = -THROTTLE_MS
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= THROTTLE_MS) {
            // last moves only on accepted clicks, so dropped clicks do not extend the window.
            last = now
            listener.onClick(it)
        }
    }
}

class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    private var horizontal = 0
    private var vertical = 0

    /**
     * Sets vertical spacing only and resets horizontal spacing to 0.
     */
    fun setSpace(dp: Float) = withSpacing(0f, dp)

    fun withSpacing(hDp: Float, vDp: Float): SpaceItemDecoration {
        horizontal = SizeUtils.dp2px(hDp)
        vertical = SizeUtils.dp2px(vDp)
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each side gets half the spacing. For example, 8 dp vertical gives 4 dp above and below
        // each item, so 8 dp lies between items and 4 dp at the list ends.
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2)
    }
}
