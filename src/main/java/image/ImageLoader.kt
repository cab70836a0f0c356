package image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.blankj.utilcode.util.SizeUtils

object ImageLoader {
    fun load(context: Context, url: String?, iv: ImageView, placeholder: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(iv)
    }

    fun loadRounded(context: Context, url: String?, iv: ImageView, placeholder: Int, radiusDp: Int) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
            .transform(RoundedCorners(SizeUtils.dp2px(radiusDp.toFloat()).coerceAtLeast(1))).into(iv)
    }
}
