/*
 * A Glide target that puts the loaded, failed or cleared drawable straight into the image view.
 * Only the loaded drawable is tinted, and only when compact style is on.
 */
package via.rider.fragments

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads a route leg's line image into its view; in the compact style the image is tinted with the
 * line's colour.
 */
class RouteLegImageTarget(
    imageView: ImageView,
    @ColorInt private val tintColor: Int,
    private val compactStyle: Boolean
) : CustomViewTarget<ImageView, Drawable>(imageView) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val drawable = if (compactStyle) {
            // mutate keeps the tint from spreading to other users of the same cached drawable, and
            // wrap lets DrawableCompat tint it on older platforms.
            DrawableCompat.wrap(resource.mutate()).also { DrawableCompat.setTint(it, tintColor) }
        } else {
            resource
        }
        view.setImageDrawable(drawable)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // The error and placeholder drawables may be null, which clears the view's image.
        view.setImageDrawable(errorDrawable)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        view.setImageDrawable(placeholder)
    }
}
