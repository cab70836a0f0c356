// Stands in for the SVGA animation player's view: shows its drawable for two seconds.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class SVGAImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    private val stop = Runnable { visibility = GONE }

    fun startAnimation() {
        visibility = VISIBLE
        removeCallbacks(stop)
        postDelayed(stop, 2000)
    }
}
