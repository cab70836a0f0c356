// Stands in for the SVGA animation player's parser: decodes the asset (a PNG placeholder) as one still frame.
package com.opensource.svgaplayer

import android.content.Context
import android.graphics.BitmapFactory

class SVGAParser(private val context: Context) {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)
        fun onError()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion) {
        val bitmap = runCatching { context.assets.open(name).use { BitmapFactory.decodeStream(it) } }.getOrNull()
        if (bitmap == null) callback.onError() else callback.onComplete(SVGAVideoEntity(bitmap))
    }
}
