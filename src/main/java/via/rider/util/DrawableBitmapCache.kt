package via.rider.util

import android.content.Context
import android.graphics.Bitmap
import android.util.LruCache
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * Caches bitmaps created from drawable resources, keyed by drawable and color resource.
 */
class DrawableBitmapCache(context: Context) {
    private val appContext = context

    companion object {
        /**
         * LruCache is sized in kilobytes here, so each entry must report its size in kilobytes for
         * this budget to hold.
         */
        private val MAX_MEMORY_KB = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        /**
         * Uses one eighth of the heap limit. For example, a 256 MB heap gives 32768 KB.
         */
        private val CACHE_SIZE_KB = MAX_MEMORY_KB / 8
    }

    private val bitmapCache = LruCache<Int, Bitmap>(CACHE_SIZE_KB)

    private fun cacheKey(
        drawableRes: Int,
        colorRes: Int?
    ): Int {
        // A null color shares its key with color resource 0. Different pairs can also collide, and
        // `option` is folded in by the caller.
        var result = 17
        result = 31 * result + drawableRes
        result = 31 * result + (colorRes ?: 0)
        return result
    }

    fun loadBitmap(
        @DrawableRes drawableRes: Int,
        @ColorRes colorRes: Int? = null,
        option: Int? = null
    ): Bitmap? {
        val key = 31 * cacheKey(drawableRes, colorRes) + (option ?: 0)

        // A bitmap that fails to build is not cached, so the next call tries again.
        if (bitmapCache.get(key) == null) {
            val bitmap = AuthNavigationUtils.createBitmap(appContext, drawableRes, colorRes, option)
            if (bitmap != null) {
                bitmapCache.put(key, bitmap)
            }
        }
        // Reads the cache again rather than the local bitmap, and returns null if creation failed.
        return bitmapCache.get(key)
    }

    fun getBitmap(
        @DrawableRes drawableRes: Int,
        @ColorRes colorRes: Int?
    ): Bitmap? {
        return loadBitmap(drawableRes, colorRes)
    }
}
