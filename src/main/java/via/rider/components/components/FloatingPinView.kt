/*
 * Draws a map pin that floats over the map centre. It lifts when the map moves and lands when it
 * stops by animating the bottom margin of the inner pin image. onViewModelChanged reads
 * isMapMoving and starts the liftoff or landing animator, and each of these cancels the other. The
 * pin counts as landed while the image's bottom margin is at or below the default. Separately,
 * onDimensionsChange applies TOP and BOTTOM specs from other components to this view's own
 * RelativeLayout margins, animating bottom changes once a positive bottom margin is in place.
 */
package via.rider.components.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import androidx.annotation.IntRange
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.GoogleMap
import maacom.saptco.R
import via.rider.databinding.FloatingPinViewBinding
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.IdleStateViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType
import via.smvvm.dimensions.DimensionsUtils

class FloatingPinView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : BaseViewModelView<FloatingPinViewBinding, IdleStateViewModel>(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private val logger = ViaLogger.getLogger(FloatingPinView::class.java)
    }

    /**
     * Resting bottom margin of the pin image and the threshold for the landed state.
     */
    private val defaultBottomMargin: Int = context.resources.getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin)
    /**
     * Both animators are kept so their running state can be checked and the opposite one
     * cancelled.
     */
    private var landAnimator: AnimatorSet? = null
    private var liftoffAnimator: AnimatorSet? = null

    override fun getLayoutResourceId() = R.layout.layout_floating_pin_view
    override fun getDimensions(): List<DimensionSpec>? = DimensionsUtils.getDimensions(this)

    override fun bindViewModel(liveData: MutableLiveData<IdleStateViewModel>) {
        binding.setViewModel(liveData)
    }

    /**
     * The pin stands over the map's centre, and its tip, the bottom of the pin bitmap, marks the
     * chosen spot: the pin is raised by half the bitmap's height so the tip sits on the centre.
     */
    fun attachMap(googleMap: GoogleMap, pinHeight: Int) {
        // Example: a 96 px pin gives translationY -48, lifting the view by half its height.
        translationY = -pinHeight / 2f
    }


    /**
     * Returns true if any TOP or BOTTOM spec changed a margin. A null spec matches neither type
     * and is skipped.
     */
    override fun onDimensionsChange(vararg dimensions: DimensionSpec?): Boolean {
        var hasChanges = false

        if (!dimensions.isNullOrEmpty()) {
            for (dimension in dimensions) {
                // Read on each pass because an earlier spec in the same call may already have
                // applied new margins.
                val currentBottomMargin = getFloatingPinLayoutParams().bottomMargin

                if (dimension?.type == DimensionType.BOTTOM) {
                    if (currentBottomMargin != dimension.size) {
                        // A positive current margin animates over 200 ms; from 0, as on first
                        // layout, the new value is applied at once and the top margin is kept.
                        if (currentBottomMargin > 0) animateBottomMargin(dimension.size)
                        else applyMargins(getFloatingPinLayoutParams().topMargin, dimension.size)
                        logger.debug("onDimensionsChange bottomMargin: $currentBottomMargin")
                        hasChanges = true
                    }
                } else if (dimension?.type == DimensionType.TOP) {
                    if (getFloatingPinLayoutParams().topMargin != dimension.size) {
                        // The top margin is applied at once, keeping the current bottom margin.
                        applyMargins(dimension.size, currentBottomMargin)
                        logger.debug("onDimensionsChange topMargin: ${getFloatingPinLayoutParams().topMargin}")
                        hasChanges = true
                    }
                }

            }
        }

        return hasChanges

    }

    override fun onViewModelChanged(viewModel: IdleStateViewModel?) {
        super.onViewModelChanged(viewModel)
        val isLandAnimationRunning = landAnimator?.isRunning == true
        val isLiftoffAnimationRunning = liftoffAnimator?.isRunning == true

        // While the map moves, the pin lifts only if it is landed or landing, and only if no
        // liftoff is already under way.
        if (viewModel?.isMapMoving == true) {
            if (getLanded() || isLandAnimationRunning) {
                if (!isLiftoffAnimationRunning) {
                    logger.debug("animateLiftoff: currentMarkerBottomMargin = ${getCurrentMarkerBottomMargin()}")
                    animateLiftoff()
                }
            }
        } else {
            // When the map stops, a landed pin with no liftoff running stays put. Otherwise a
            // landing starts unless one is already running, and a liftoff in progress is
            // cancelled.
            if (getLanded() && !isLiftoffAnimationRunning) {
                return
            } else if (!isLandAnimationRunning) {
                logger.debug("animateLand: currentMarkerBottomMargin = ${getCurrentMarkerBottomMargin()}")
                animateLand()
            }
        }
    }

    /**
     * Falls back to the default when the image's params carry no margins.
     */
    private fun getCurrentMarkerBottomMargin() = (binding.ivPin.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
            ?: defaultBottomMargin

    private fun getFloatingPinLayoutParams(): RelativeLayout.LayoutParams {
        return layoutParams as RelativeLayout.LayoutParams
    }

    private fun getLanded(): Boolean {

        return getCurrentMarkerBottomMargin() <= defaultBottomMargin
    }

    /**
     * Lands in two steps: from the flying margin down to 0 in 250 ms, accelerating, then up to the
     * default in 70 ms, decelerating. It always starts from the flying margin, even if a liftoff
     * was cut short.
     */
    private fun animateLand() {

        liftoffAnimator?.cancel()
        landAnimator = AnimatorSet().apply {
            playSequentially(
                    createMarginAnimator(
                            resources.getDimensionPixelSize(
                                    R.dimen.marker_pin_bottom_flying_margin
                            ), 0, 250L, AccelerateInterpolator()
                    ),
                    createMarginAnimator(
                            0, resources.getDimensionPixelSize(
                            R.dimen.marker_pin_bottom_default_margin
                    ), 70L, DecelerateInterpolator()
                    )
            )
            start()
        }
    }

    /**
     * Rises from the default to the flying margin in 300 ms, accelerating.
     */
    private fun animateLiftoff() {

        landAnimator?.cancel()
        liftoffAnimator = AnimatorSet().apply {
            play(
                    createMarginAnimator(
                            resources.getDimensionPixelSize(
                                    R.dimen.marker_pin_bottom_default_margin
                            ), resources.getDimensionPixelSize(
                            R.dimen.marker_pin_bottom_flying_margin
                    ), 300L, AccelerateInterpolator()
                    )
            )
            start()
        }
    }

    /**
     * Animates the bottom margin of this view to the given value over 200 ms.
     */
    private fun animateBottomMargin(@IntRange(from = 0) newMargin: Int): Animator {
        return ValueAnimator.ofInt(getFloatingPinLayoutParams().bottomMargin, newMargin)
                .apply {
                    duration = 200L

                    // Each frame reassigns the layout params so the new margin is laid out.
                    addUpdateListener { animation ->
                        val params = getFloatingPinLayoutParams()
                        params.bottomMargin = animation.animatedValue.toString().toInt()
                        layoutParams = params
                        logger.debug("animateMarginBottomMovement bottomMargin: ${params.bottomMargin}")
                    }

                    start()
                }
    }

    private fun createMarginAnimator(
            @IntRange(from = 0) start: Int,
            @IntRange(from = 0) end: Int,
            duration: Long,
            interpolator: TimeInterpolator
    ): Animator {
        // Returned unstarted; the AnimatorSet in animateLand or animateLiftoff starts it.
        return ValueAnimator.ofInt(start, end).apply {
            this.duration = duration
            this.interpolator = interpolator

            addUpdateListener { animation ->
                val params = binding.ivPin.layoutParams as ViewGroup.MarginLayoutParams
                params.bottomMargin = animation.animatedValue.toString().toInt()
                binding.ivPin.layoutParams = params
                logger.debug("animateMovement bottomMargin: ${params.bottomMargin}")

            }
        }
    }

    private fun applyMargins(
            @IntRange(from = 0) topMargin: Int,
            @IntRange(from = 0) bottomMargin: Int
    ) {
        getFloatingPinLayoutParams().apply {
            // Left and right margins are set to 0.
            this.setMargins(0, topMargin, 0, bottomMargin)
        }
        // The params are changed in place rather than reassigned, so a layout pass is requested
        // explicitly.
        requestLayout()
    }
}
