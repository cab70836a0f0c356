// Stands in for the SVGA animation player's view: shows its drawable, then fades it out once.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SVGAImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    fun startAnimation() {
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
        animate().alpha(0f).setDuration(2000).withEndAction { visibility = GONE }
    }
}
