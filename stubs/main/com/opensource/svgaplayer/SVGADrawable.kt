// Stands in for the SVGA animation player's drawable: draws the still frame.
package com.opensource.svgaplayer

import android.graphics.drawable.BitmapDrawable

class SVGADrawable(videoItem: SVGAVideoEntity) : BitmapDrawable(null, videoItem.frame)
