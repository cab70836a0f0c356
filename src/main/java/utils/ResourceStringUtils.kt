package utils

import android.content.Context

/**
 * Returns a string resource through the given context.
 */
object ResourceStringUtils {
    fun getString(context: Context, resId: Int): String = context.getString(resId)
}
