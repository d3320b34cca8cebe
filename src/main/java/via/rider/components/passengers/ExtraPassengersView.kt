/*
 * Shows a booking header step where the rider picks how many passengers and items of each type
 * will travel. The base configure call is handed refreshAndNotify, which fetches the types through
 * the activity-shared PassengersViewModel while a loader is shown. The response listener stores
 * the passenger and item lists, records a snapshot in PlusOneTypesManager, dispatches a
 * state-machine event and builds one row per type. Every row change goes through one callback that
 * recounts totals, toggles add and remove buttons against the response's maximums and tells the
 * next-button observer whether any passenger is counted. postSelectionEvent later publishes the
 * edited lists next to the response's own lists on the event bus.
 */
package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.booking.AbstractBookingHeaderView
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.eventbus.event.ConfirmChangePlusOneTypeEvent
import via.rider.frontend.entity.rider.PlusOneResponse
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.proposal.ondemand.OnDemandExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.PrescheduleExtraPassengersResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent
import via.statemachine.Event

class ExtraPassengersView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AbstractBookingHeaderView(context, attrs, defStyleAttr), View.OnFocusChangeListener {

    /**
     * Receives true when at least one passenger (not item) is counted; it is called when set and
     * after every row change.
     */
    private var enableNextButtonObserver: Observer<Boolean>? = null
    /**
     * Last successful response; while it is null renderPassengerTypes builds no rows and the limit
     * checks are skipped.
     */
    private var response: GetPassengersTypesResponse? = null
    /**
     * Built by PlusOneTypesManager.copyPlusOneTypes from the response's passenger list; these
     * objects are bound to the rows and summed for the passenger limit.
     */
    private var adultPassengerTypes: List<PlusOneType>? = null
    /**
     * Built the same way from the response's item list and summed against the separate item limit.
     */
    private var itemTypes: List<PlusOneType>? = null
    private var heightChangeObserver: Observer<Void?>? = null

    /**
     * One callback shared by every row; renderPassengerTypes also calls it with null so the button
     * states are set once the rows exist.
     */
    private val elementCallback =
        ActionCallback<PlusOneType> { plusOneType -> onPassengerTypeChanged(plusOneType) }

    private lateinit var viewModel: PassengersViewModel

    init {
        LayoutInflater.from(context).inflate(R.layout.extra_passengers_layout, this, true)

        // The ViewModel is scoped to the hosting activity, so the context must be a
        // FragmentActivity or this cast throws; other views in that activity get the same
        // instance.
        viewModel = ViewModelProvider(getContext() as FragmentActivity).get(
            PassengersViewModel::class.java
        )
    }

    override val flowTrackingHeader: BookingFlowTrackingHeaderView
        get() = findViewById(ViewIds.flowTrackingHeader)

    override val step: BookingFlowTrackingStep
        get() = BookingFlowTrackingStep.EXTRA_PASSENGERS

    /**
     * Pushes the current state at once, so the caller does not have to wait for the first row
     * change.
     */
    fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
        this.enableNextButtonObserver = observer
        notifyNextButtonState()
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void?>) {
        this.heightChangeObserver = observer
    }

    /**
     * Pairs each edited list with the matching response list; before the first response all four
     * arguments are null.
     */
    fun postSelectionEvent() {
        val confirmChangePlusOneTypeEvent: ConfirmChangePlusOneTypeEvent = ConfirmChangePlusOneTypeEvent(adultPassengerTypes, response?.plusOneTypePassengers, itemTypes, response?.plusOneTypeItems)
        ViaRiderApplication.getInstance().eventBus.post(confirmChangePlusOneTypeEvent)
    }

    /**
     * The fetch is started before the loader is shown; the ViewModel's progress callback may
     * toggle loading again through setLoading.
     */
    private fun refreshAndNotify() {
        loadPassengerTypes()
        setLoading(true)
        notifyHeightChange()
    }

    /**
     * Exactly one of the scroll content and the Lottie loader is visible, and the animation is
     * stopped while the loader is hidden.
     */
    override fun setLoading(loading: Boolean) {
        val container = findViewById<NestedScrollView>(ViewIds.svPassengersMain)
        container.visibility = if (loading) View.GONE else View.VISIBLE

        val progressBar = findViewById<LottieAnimationView>(ViewIds.passengersLoader)
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            progressBar.playAnimation()
        } else {
            progressBar.cancelAnimation()
        }

        notifyHeightChange()
    }

    private fun loadPassengerTypes() {
        viewModel.loadPlusOneTypes(
            getContext(), getProgressCallback(), getResponseListener(), errorListener
        )
    }

    private fun renderPassengerTypes() {
        if (response != null) {
            val container = findViewById<LinearLayout>(ViewIds.passengersContainer)
            container.removeAllViews()

            // Item rows are added only inside this check, so with no passenger types no item rows
            // appear even if items exist; passenger rows always come before item rows.
            if (!adultPassengerTypes.isNullOrEmpty()) {
                // Counts cached from earlier selections are copied onto the new types, so a reload
                // keeps what the rider already chose.
                val cached = PlusOneTypesManager.getInstance().cachedPlusOneTypes
                val existingTypes = cached?.allPlusOneTypes

                addPassengerViews(existingTypes, adultPassengerTypes)
                addPassengerViews(existingTypes, itemTypes)
            }

            elementCallback.call(null)
        }

        // Runs even when the response is null, so the loader is hidden either way.
        setLoading(false)
    }

    // Carries over the count already chosen for a type with the same id.
    private fun syncPassengerCount(newType: PlusOneType, existingTypes: List<PlusOneType>?): PlusOneType {
        // Mutates newType in place and returns that same object; the first id match wins, e.g. new
        // id 3 with count 0 and cached id 3 with count 2 ends with count 2.
        if (!existingTypes.isNullOrEmpty()) {
            for (existing in existingTypes) {
                if (newType.id == existing.id) {
                    newType.currentPassengersCount = existing.currentPassengersCount
                    break
                }
            }
        }
        return newType
    }

    private fun addPassengerViews(existingTypes: List<PlusOneType>?, types: List<PlusOneType>?) {
        if (!types.isNullOrEmpty()) {
            for (type in types) {
                val container = findViewById<LinearLayout>(ViewIds.passengersContainer)
                container.addView(createElementView(syncPassengerCount(type, existingTypes)))
            }
        }
    }

    /**
     * Each row is bound to the shared elementCallback, so any count change re-runs
     * onPassengerTypeChanged.
     */
    private fun createElementView(plusOneType: PlusOneType): PassengerElementView {
        val element = PassengerElementViewImpl(getContext())
        element.bind(plusOneType, elementCallback)
        return element
    }

    /**
     * The argument is ignored; the totals are recomputed from the whole lists, e.g. a maximum of 4
     * with passenger counts summing to 4 disables add on every passenger row while remove stays
     * enabled because 4 > 1.
     */
    private fun onPassengerTypeChanged(plusOneType: PlusOneType?) {
        var totalPassengerCount = 0
        if (!adultPassengerTypes.isNullOrEmpty()) {
            totalPassengerCount = PlusOneTypesManager.countPassengers(adultPassengerTypes)

            response?.let { passengersResponse ->
                val canAdd = totalPassengerCount < passengersResponse.maximumTotalPassengersCount
                // At least one passenger must remain, so remove is disabled at a total of 1.
                val canRemove = totalPassengerCount > 1

                setAddButtonsEnabled(canAdd, true)
                setRemoveButtonsEnabled(canRemove, true)
            }
        }

        if (!itemTypes.isNullOrEmpty()) {
            val totalItemsCount = PlusOneTypesManager.countPassengers(itemTypes)

            response?.let { passengersResponse ->
                val canAdd = totalItemsCount < passengersResponse.maximumTotalItemsCount
                // Items have no minimum, so remove is disabled only at zero.
                val canRemove = totalItemsCount > 0

                setAddButtonsEnabled(canAdd, false)
                setRemoveButtonsEnabled(canRemove, false)
            }
        }

        notifyNextButtonState()
    }

    private fun setRemoveButtonsEnabled(enabled: Boolean, arePassengers: Boolean) {
        forEachElement(ActionCallback { element ->
            element.setRemovePassengersBtnEnabled(enabled)
        }, arePassengers)
    }

    private fun setAddButtonsEnabled(enabled: Boolean, arePassengers: Boolean) {
        forEachElement(ActionCallback { element ->
            element.setAddPassengersBtnEnabled(enabled)
        }, arePassengers)
    }

    /**
     * Passes each PassengerElementView child whose type has isItem false when arePassengers is
     * true, and isItem true otherwise; other children are skipped.
     */
    private fun forEachElement(elementCallback: ActionCallback<PassengerElementView>, arePassengers: Boolean) {
        val container = findViewById<LinearLayout>(ViewIds.passengersContainer)
        if (container.childCount > 0) {
            for (i in 0 until container.childCount) {
                if (container.getChildAt(i) is PassengerElementView) {
                    val element = container.getChildAt(i) as PassengerElementView
                    if (arePassengers) {
                        if (!element.plusOneType.isItem) {
                            elementCallback.call(element)
                        }
                    }
                    else {
                        if (element.plusOneType.isItem) {
                            elementCallback.call(element)
                        }
                    }
                }
            }
        }
    }

    private fun notifyNextButtonState() {
        if (enableNextButtonObserver != null) {
            enableNextButtonObserver!!.onChanged(hasExtraPassengers())
        }
    }

    /**
     * Only passenger types are summed; items never count, and before any response this returns
     * false.
     */
    fun hasExtraPassengers(): Boolean {
        var totalPassengerCount = 0
        if (!adultPassengerTypes.isNullOrEmpty()) {
            totalPassengerCount = PlusOneTypesManager.countPassengers(adultPassengerTypes)
        }

        return totalPassengerCount > 0
    }

    fun showPassengers(visible: Boolean) {
        // The same flag is used for both active and skipAnimation.
        displayPassengers(visible, visible)
    }

    fun displayPassengers(active: Boolean, skipAnimation: Boolean, fromTracking: Boolean = false) {
        setVisibility(VISIBLE)

        // The base class receives refreshAndNotify as its observer, which reloads the types.
        super.configure(active, Observer { v -> refreshAndNotify() }, skipAnimation, fromTracking)
    }

    private fun getProgressCallback(): ActionCallback<Boolean> {
        // Null progress values are ignored.
        return ActionCallback { loading: Boolean? ->
            if (loading != null) {
                setLoading(loading)
            }
        }
    }

    private fun getResponseListener(): ResponseListener<GetPassengersTypesResponse> {
        return ResponseListener { getPassengersTypesResponse ->
            response = getPassengersTypesResponse
            // The response is stored first, then the snapshot is taken, then the event is
            // dispatched, and only then are the rows rendered.
            adultPassengerTypes = PlusOneTypesManager.copyPlusOneTypes(response!!.plusOneTypePassengers)
            itemTypes = PlusOneTypesManager.copyPlusOneTypes(response!!.plusOneTypeItems)

            val plusOneResponse: PlusOneResponse = PlusOneResponse(adultPassengerTypes, itemTypes)

            PlusOneTypesManager.getInstance().setPlusOneTypesSnapshot(plusOneResponse)

            // A feature toggle chooses between the preschedule and on-demand response events.
            if (RepositoriesContainer.getInstance().featureToggleRepository.shouldBlockOnDemandBooking()) {
                StateMachineHolder.getStateMachine()
                    .dispatch(Event.Builder(PrescheduleExtraPassengersResponseEvent::class.java))
            }
            else {
                StateMachineHolder.getStateMachine()
                    .dispatch(Event.Builder(OnDemandExtraPassengersResponseEvent::class.java))
            }

            renderPassengerTypes()
        }
    }

    /**
     * Each access builds a new listener; the APIError, which can be null when the ViewModel lacks
     * input data, is sent as the event payload.
     */
    private val errorListener: ErrorListener
        get() = ErrorListener { apiError: APIError? ->
            StateMachineHolder.getStateMachine()
                .dispatch(Event.Builder(PlusOneTypesErrorEvent::class.java).setPayload(apiError))
        }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Hides the keyboard only when a view this listener is attached to loses focus.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(getContext(), view)
        }
    }

    private fun notifyHeightChange() {
        // The observer receives null; the call only signals that the height may have changed.
        if (heightChangeObserver != null) {
            heightChangeObserver!!.onChanged(null)
        }
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(ExtraPassengersView::class.java)
    }
}
