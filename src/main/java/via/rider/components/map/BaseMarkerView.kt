/*
 * Base for map marker icons drawn off screen. The constructor inflates the subclass's layout into
 * this frame and lets it find its views; getBitmap then measures, lays out and draws the view into
 * a new bitmap.
 */
package via.rider.components.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes

/**
 * A view drawn into a bitmap to serve as a map marker's icon: subclasses name their layout and find
 * their views in it, then [getBitmap] measures, lays out and draws the view.
 */
abstract class BaseMarkerView(context: Context) : FrameLayout(context) {

    @get:LayoutRes
    protected abstract val layoutId: Int

    protected abstract fun findViews()

    /**
     * Runs inside the base constructor, before any subclass property or init block, so findViews
     * may only look up views. Lateinit fields assigned there keep their values.
     */
    init {
        inflate(context, layoutId, this)
        findViews()
    }

    /** The view as it looks now, at its wrapped size. */
    open fun getBitmap(): Bitmap {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        // createBitmap rejects a zero side, so an empty view measured 0×0 becomes a 1×1 bitmap.
        val width = measuredWidth.coerceAtLeast(1)
        val height = measuredHeight.coerceAtLeast(1)
        layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap
    }
}
