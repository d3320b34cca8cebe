/*
 * Shows the booking flow header: a title, an optional back button, a step counter and a progress
 * bar animated to a percentage. Step positions and progress are read from the shared
 * BookingFlowSteps instance, and the minimum step count comes from the rider app configuration.
 * setStep, setProgress and showFullProgress all end in updateHeader, which shows or hides the
 * counter, sets the matching top margin and starts the progress animation.
 */
package via.rider.components.tracking

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap
import via.rider.repository.RiderConfigurationRepository

class BookingFlowTrackingHeaderView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RelativeLayout(context, attrs, defStyle) {

    init {
        // Inflates the header layout and attaches it to this view, so the findViewById lookups
        // below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.flow_tracking_header, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setTitleText(title: String) {
        findViewById<CustomTextView>(ViewIds.tvTitle).setText(title)
    }

    fun setBackButton(listener: View.OnClickListener, lastStep: String, goBackIfFirst: Boolean = false) {
        val index = BookingFlowSteps.getInstance().indexOfStep(lastStep)
        // The button shows for any step after the first; index 0, -1 for a step not in the flow,
        // or null when no steps are set hides it unless goBackIfFirst is true, and a hidden button
        // also loses its listener.
        val show = (index != null && index > 0) || goBackIfFirst
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(if (show) listener else null)
        findViewById<ImageView>(ViewIds.ivBack).setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    fun setStep(step: String) {
        val h = BookingFlowSteps.getInstance()
        // The label comes from the given step but the percentage from the flow's current step, so
        // the two agree only when step is current.
        updateHeader(h.getStepLabel(step), h.getProgressPercent())
    }

    fun setProgress(progress: Int) {
        updateHeader(null, progress)
    }

    fun showFullProgress() {
        setProgress(100)
    }

    /** Hides the step counter and the progress bar, leaving the title and back button. */
    fun hideProgress() {
        findViewById<CustomTextView>(ViewIds.tvStepCounter).setVisibility(View.GONE)
        findViewById<ProgressBar>(ViewIds.progressBar).setVisibility(View.GONE)
    }

    fun isMinStepsReached(): Boolean {
        val flow = BookingFlowSteps.getInstance()
        // Falls back to a minimum of 2 when no configuration value is set, so a two-step flow
        // qualifies by default.
        return flow.getStepCount() >= getMinNumOfSteps()
    }

    private fun getMinNumOfSteps(): Int {
        val config: AppConfigurationMap? = RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).appConfigurationMap
        val minStepsToShowNumbers: Int? = config?.minNumOfStepsToShowTrackingNumber
        return minStepsToShowNumbers ?: 2
    }

    fun getProgress(): Int {
        return findViewById<ProgressBar>(ViewIds.progressBar).getProgress()
    }

    private fun updateHeader(subtitle: String?, progress: Int) {
        val headerView = findViewById<RelativeLayout>(ViewIds.headerContainer)
        val params = headerView.getLayoutParams() as ViewGroup.MarginLayoutParams
        // A null or empty subtitle hides the counter and applies the plain top margin dimension;
        // otherwise the counter shows and the with-tracker margin applies.
        if (subtitle.isNullOrEmpty()) {
            findViewById<CustomTextView>(ViewIds.tvStepCounter).setVisibility(View.GONE)
            params.setMargins(params.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.tracking_header_margin_top),
                    params.rightMargin, params.bottomMargin)
        } else {
            findViewById<CustomTextView>(ViewIds.tvStepCounter).setVisibility(View.VISIBLE)
            findViewById<CustomTextView>(ViewIds.tvStepCounter).setText(subtitle)
            params.setMargins(params.leftMargin,
                    getResources().getDimensionPixelOffset(R.dimen.tracking_header_margin_top_with_tracker),
                    params.rightMargin, params.bottomMargin)
        }
        headerView.setLayoutParams(params)
        setProgressAnimate(progress)
    }

    private fun setProgressAnimate(progressTo: Int) {
        // Animates the bar's progress property from its present value to the target over 500 ms
        // with deceleration, so getProgress read mid-animation returns an intermediate value.
        val animation = ObjectAnimator.ofInt(findViewById<ProgressBar>(ViewIds.progressBar), "progress",
                findViewById<ProgressBar>(ViewIds.progressBar).getProgress(), progressTo)
        animation.setDuration(500)
        animation.setInterpolator(DecelerateInterpolator())
        animation.start()
    }
}
