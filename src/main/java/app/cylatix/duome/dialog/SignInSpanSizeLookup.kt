/*
 * A grid span rule where the item at position 6, the seventh, takes two columns and every other
 * item takes one, plus a ProgressBar that exposes max as maxValue.
 */
package app.cylatix.duome.dialog

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.recyclerview.widget.GridLayoutManager

class SignInSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = if (position == 6) 2 else 1
}

class SignInProgressView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {
    var maxValue: Int
        get() = max
        set(value) { max = value }
}
