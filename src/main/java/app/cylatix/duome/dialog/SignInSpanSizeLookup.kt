package app.cylatix.duome.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import kotlin.properties.Delegates.observable

class SignInSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int) = if (position == 6) 2 else 1
}

class SignInProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint().apply { color = Color.rgb(255, 160, 0) }
    var maxValue by observable(100) { _, _, _ -> invalidate() }
    var progress by observable(0) { _, _, _ -> invalidate() }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.LTGRAY)
        canvas.drawRect(0f, 0f, width * progress / maxValue.toFloat(), height.toFloat(), paint)
    }
}
