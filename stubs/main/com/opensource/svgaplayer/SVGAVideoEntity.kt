// Stands in for the SVGA animation player's decoded animation: one still frame.
package com.opensource.svgaplayer

import android.graphics.Bitmap

class SVGAVideoEntity(val frame: Bitmap)
