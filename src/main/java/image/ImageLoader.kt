/*
 * Glide helpers that build one request per call from a context and a URL. Each request adds
 * optional placeholder and error drawables, may apply rounded corners, and loads the image into
 * the given ImageView.
 */
package image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.blankj.utilcode.util.SizeUtils

object ImageLoader {
    fun load(context: Context, url: String?, iv: ImageView, placeholder: Int) {
        request(context, url, placeholder).into(iv)
    }

    fun loadRounded(context: Context, url: String?, iv: ImageView, placeholder: Int, radiusDp: Int) {
        // Converts the dp radius to pixels and raises it to at least 1, because RoundedCorners
        // rejects a radius of 0. For example, a radiusDp of 0 gives 1 px.
        request(context, url, placeholder).transform(RoundedCorners(SizeUtils.dp2px(radiusDp.toFloat()).coerceAtLeast(1))).into(iv)
    }

    /** Placeholder 0 means none. */
    private fun request(context: Context, url: String?, placeholder: Int): RequestBuilder<Drawable> {
        val request = Glide.with(context).load(url)
        // The same resource is used as the error drawable, so a failed or null URL still shows the
        // placeholder.
        return if (placeholder == 0) request else request.placeholder(placeholder).error(placeholder)
    }
}
