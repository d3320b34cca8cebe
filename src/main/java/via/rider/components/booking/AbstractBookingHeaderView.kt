package via.rider.components.booking

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import via.rider.ViaRiderApplication
import via.rider.activities.BaseMapActivity
import via.rider.components.tracking.BookingFlowSteps
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.eventbus.event.APIErrorEvent
import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.managers.TimeslotsManager
import via.rider.repository.FeatureToggleRepository
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent
import via.rider.util.LatLngConverter
import via.statemachine.Event

/**
 * Abstract base class for booking flow views that show a flow tracking header.
 * 
 * Handles header configuration and prescheduled timeslot fetching.
 * 
 * Subclasses provide the [step], the [flowTrackingHeader] and the loading state
 * handling in [setLoading].
 */
abstract class AbstractBookingHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** The booking flow step this view represents */
    abstract val step: BookingFlowTrackingStep
    
    /** The header tracking view to configure */
    abstract val flowTrackingHeader: BookingFlowTrackingHeaderView

    /** The base activity for timeslot fetching */
    var activity: BaseMapActivity? = null
    
    /** Origin coordinates for timeslot fetching */
    protected var originLatLng: LatLng? = null
    /** Destination coordinates for timeslot fetching */
    protected var destinationLatLng: LatLng? = null

    /**
     * Fetches prescheduled timeslots if preschedule v3 is enabled and both locations and the activity are available.
     * 
     * @param stepObserver Observer to notify after timeslots are fetched (or if not needed)
     */
    private fun fetchPrescheduledTimeslots(stepObserver: Observer<Boolean>) {
        // Any failed check skips the fetch but still reports success, so the flow continues
        // without timeslots.
        val repository = FeatureToggleRepository(context)
        if (!repository.isPreschedulingV3Enabled() || originLatLng == null || destinationLatLng == null || activity == null) {
            stepObserver.onChanged(true)
            return
        }

        // Loading is turned on here; both the success and the error path below turn it off.
        setLoading(true)
        // The non-null assertions hold because the null checks above returned early, unless the
        // fields change before this call.
        TimeslotsManager.getInstance().getPrescheduledTimeslotsMethods(
            activity,
            LatLngConverter.toViaLatLng(originLatLng!!),
            LatLngConverter.toViaLatLng(destinationLatLng!!),
            { response -> setLoading(false); onTimeslotsLoaded(stepObserver, response) },
            { apiError -> setLoading(false); onTimeslotsError(apiError) }
        )
    }

    /**
     * Handles successful timeslots response.
     * Removes the schedule step when immediate booking is available.
     */
    private fun onTimeslotsLoaded(observer: Observer<Boolean>, response: PrescheduledTimeslotsMethodsResponse) {
        val bookingTypes = response.getBookingTypes()
        // Only a response that offers IMMEDIATE drops the schedule step; a null or empty list
        // keeps it.
        if (bookingTypes != null && bookingTypes.isNotEmpty() && bookingTypes.contains(BookingTypeEnum.IMMEDIATE)) {
            BookingFlowSteps.getInstance().let {
                // The step is both removed and marked completed, so later navigation neither shows
                // it nor waits on it.
                it.removeStep(BookingFlowTrackingStep.SCHEDULE.name)
                it.markCompleted(BookingFlowTrackingStep.SCHEDULE.name)
            }
        }
        
        // Success always notifies the observer, whether or not the schedule step was removed.
        observer.onChanged(true)
    }

    /**
     * Handles timeslots fetch error.
     * Logs error and posts event to application event bus.
     */
    private fun onTimeslotsError(apiError: APIError) {
        // The error path never notifies the step observer, so a caller waiting on it does not
        // continue after a failed fetch.
        logger.error("Failed to get timeslots methods", apiError)
        ViaRiderApplication.getInstance().getEventBus().post(APIErrorEvent(apiError))
    }

    /**
     * Configures the header UI with a back button.
     * Override to customize header behavior.
     * 
     * @param withProgress Whether the header shows the step progress
     */
    protected open fun setInitialHeaderTexts(withProgress: Boolean = true) {
        val stepName = step.name
        // navigateTo runs before the visibility check, so the shared flow position moves to this
        // step even when the header stays hidden.
        val canNavigate = BookingFlowSteps.getInstance().navigateTo(stepName)
        val header = flowTrackingHeader
        // The header is shown only when this step can be reached and the header reports its
        // minimum step count as met.
        val shouldShow = canNavigate && header.isMinStepsReached()
        
        if (shouldShow) {
            if (withProgress) {
                header.setStep(stepName)
            } else {
                header.hideProgress()
            }
            header.setTitleText(context.getString(step.titleId))
            header.setBackButton({
                StateMachineHolder.getInstance().dispatch(
                    Event.Builder(FlowTrackerPreviousStepEvent::class.java)
                )
            }, stepName)
        }
        
        // Visibility is set on every call, so a header shown earlier is hidden again once the
        // conditions fail.
        header.visibility = if (shouldShow) VISIBLE else GONE
    }

    /**
     * Configures and activates the step.
     * 
     * @param enabled Whether the flow step should be enabled
     * @param stepObserver Observer to notify when the step is configured
     * @param shouldFetchTimeslots Whether to fetch prescheduled timeslots
     * @param notifyImmediately Whether to notify the observer right away
     */
    fun configure(
        enabled: Boolean,
        stepObserver: Observer<Boolean>,
        shouldFetchTimeslots: Boolean,
        notifyImmediately: Boolean
    ) {
        if (enabled) {
            // The header is always configured without step progress from this entry point.
            setInitialHeaderTexts(false)
            if (shouldFetchTimeslots) {
                // With timeslots fetched and notifyImmediately also true, the observer can be
                // notified twice: once here and again when the fetch finishes or is skipped.
                fetchPrescheduledTimeslots(stepObserver)
            }
            if (notifyImmediately) {
                stepObserver.onChanged(true)
            }
        } else {
            // A disabled step still notifies the observer, so the flow skips past it instead of
            // stalling.
            stepObserver.onChanged(true)
        }
    }

    /**
     * Sets the loading state of the view.
     * 
     * @param loading Whether the view is in a loading state
     */
    abstract fun setLoading(loading: Boolean)

    companion object {
        private val logger = ViaLogger.getLogger(AbstractBookingHeaderView::class.java)
    }
}
