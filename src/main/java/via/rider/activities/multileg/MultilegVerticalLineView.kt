/*
 * Draws a vertical line centred in the view, either solid or as a column of short rounded dashes.
 * initPaint sets the colour and the pixel sizes from dp at construction, and onSizeChanged stores
 * the size that onDraw needs. The setters change colour, stroke width and mode for later draws.
 */
package via.rider.activities.multileg

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import maacom.saptco.R
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.CalculationUtils

class MultilegVerticalLineView(context: Context?, attrs: AttributeSet?) : View(context, attrs) {

    private var viewWidth = 0
    private var viewHeight = 0
    private lateinit var linePaint: Paint
    private var cornerRadius = 0f
    private var dashWidth = 0f
    private var dashSpacing = 0f
    private var padding = 0f
    private var mode = LineMode.Dashed

    init {
        initPaint()
    }

    /**
     * Every size is given in dp and converted to pixels for this context's display.
     */
    fun initPaint() {
        try {


            linePaint = Paint()
            linePaint.color = ContextCompat.getColor(context, R.color.color_grey60)

            linePaint.strokeWidth = CalculationUtils.dpToPx(context,3f)
            linePaint.strokeCap = Paint.Cap.ROUND
            linePaint.isAntiAlias = true
            cornerRadius = CalculationUtils.dpToPx(context,3f)
            dashWidth = CalculationUtils.dpToPx(context,3f)
            dashSpacing = CalculationUtils.dpToPx(context,1f)
            padding = CalculationUtils.dpToPx(context,3f)
        } catch (e: Exception) {
            logger.error("Failed to init MultilegVerticalLineView", e)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineX = viewWidth / 2f
        val startY = 0f + padding
        val endY = viewHeight - padding
        // In Default mode the line runs down the horizontal centre from padding to height minus
        // padding, shaped by the stroke width and the round cap.
        if(mode == LineMode.Default){
        // Draw the vertical line
            canvas.drawLine(lineX, startY, lineX, endY, linePaint)
        }else if(mode == LineMode.Dashed){
            // Dashed mode splits the whole height into slots of dashSpacing + padding and fills
            // every even slot with a rounded rect dashWidth wide. If these convert to 1 and 3
            // pixels, each slot is 4 pixels, so a 40-pixel view has 10 slots with dashes at 0–4,
            // 8–12 and so on up to 32–36. Because Paint fills by default, stroke width doesn't
            // change the dashes.
            val dashTotal = (viewHeight / (dashSpacing + padding)).toInt()
            repeat(dashTotal) {
                if (it % 2 == 0) {
                    val dashStart = it * (dashSpacing + padding)
                    val dashEnd = (it + 1) * (dashSpacing + padding)
                    canvas.drawRoundRect(
                        lineX - dashWidth / 2f,
                        dashStart,
                        lineX + dashWidth / 2f,
                        dashEnd,
                        cornerRadius,
                        cornerRadius,
                        linePaint
                    )
                }
            }
        }
    }

    /**
     * Stores the new size for onDraw, which reads these fields rather than width and height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Resets the line to grey and tints the holder's icon to match; MULTIPLY multiplies the icon's
     * colours by that grey.
     */
    fun setDefaultLineColor(holder: LegViewHolder){
        linePaint.color = ContextCompat.getColor(context, R.color.color_grey60)
        holder.verticalLineIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_grey60), PorterDuff.Mode.MULTIPLY)
    }

    /**
     * None of these setters calls invalidate, so their changes appear on the view's next redraw.
     */
    fun setLineColor(color: Int) {
        linePaint.color = color
        linePaint.strokeCap = Paint.Cap.ROUND
    }

    fun setMode(lineMode: LineMode) {
        this.mode = lineMode
    }

    fun setStrokeWidth(width: Float) {
        linePaint.strokeWidth = CalculationUtils.dpToPx(context, width)
    }

    enum class LineMode {
        Default,
        Dashed
    }

    private companion object{

        private val logger: ViaLogger = ViaLogger.getLogger(MultilegVerticalLineView::class.java)

    }
}
