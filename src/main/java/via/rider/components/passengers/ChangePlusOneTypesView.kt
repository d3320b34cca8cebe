package via.rider.components.passengers

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mparticle.MParticle
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.SizeAdjustingTextView
import via.rider.databinding.PassengersBinding
import via.rider.frontend.entity.rider.PlusOneType
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.interfaces.ActionCallback
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ListUtils
import via.rider.interfaces.BottomSheetCallback
import via.rider.interfaces.StickyFooterProvider
import via.rider.managers.PlusOneTypesManager
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.idle.IdlePlusOneTypesErrorEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.IdleState
import via.rider.util.PlusOneTypeFormatter
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView
import via.statemachine.Event

class ChangePlusOneTypesView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defaultStyle: Int = 0
) : BaseViewModelView<PassengersBinding, AddressesViewModel>(context, attributeSet, defaultStyle),
    View.OnFocusChangeListener, BottomSheetCallback, StickyFooterProvider {

    companion object {
        private val LOGGER = ViaLogger.getLogger(ChangePlusOneTypesView::class.java)
    }

    private var passengersViewModel: PassengersViewModel

    // Observers
    private var progressObserver: Observer<Boolean>? = null
    private var heightChangeObserver: Observer<Void?>? = null

    //misc
    private var response: GetPassengersTypesResponse? = null
    private var plusOnePassengers: List<PlusOneType>? = null
    private var plusOneItems: List<PlusOneType>? = null
    private val typeClickCallback = ActionCallback<PlusOneType> { onTypeClicked(it) }

    init {
        // The context must be a FragmentActivity; the view model is scoped to that activity, so it
        // is shared with other views in the same activity.
        passengersViewModel = ViewModelProvider(context as FragmentActivity).get(PassengersViewModel::class.java)

        @Suppress("LeakingThis")
        val res = context.resources

        res.getDimensionPixelSize(R.dimen.change_plus_one_types_collapsed_peek_height)
    }

    private val stickyFooter = ChangePlusOneTypesFooterView(context)

    @Override
    override fun getLayoutResourceId(): Int {
        return R.layout.change_plus_one_types_layout
    }

    /**
     * Shows the view and loads pax types.
     */
    fun show() {
        visibility = VISIBLE
        loadPassengerTypes()
        // Notified after loading starts so the bottom sheet can re-measure for the progress state.
        heightChangeObserver?.onChanged(null)

        //footer
        stickyFooter.setOnClickListener(::onDoneClicked)
    }


    override fun onStateChanged2(bottomSheet: View, newState: Int) {
        val expanded = newState == BottomSheetBehavior.STATE_EXPANDED
        updateSystemUi(expanded)
        if (expanded) {
            stickyFooter.setShadowVisibility(View.GONE)
            // If the content measured at the available width fills the available height, the
            // expanded sheet shows the footer and its shadow; otherwise the shadow stays hidden.
            if (getBottomSheetPeekHeight() >= availableHeight) {
                stickyFooter.setShadowVisibility(View.VISIBLE)
                findViewById<View>(ViewIds.footer).visibility = View.VISIBLE
            }
        } else {
            stickyFooter.setShadowVisibility(View.VISIBLE)
            findViewById<View>(ViewIds.footer).visibility = View.GONE
        }
    }


    /**
     * Requests the passenger types.
     */
    private fun loadPassengerTypes() {
        passengersViewModel.loadPlusOneTypes(context, progressCallback, responseListener, errorListener)
    }

    /**
     * Progress callback for the passenger types request.
     */
    private val progressCallback: ActionCallback<Boolean>
        get() = ActionCallback { if (it != null) onLoadingChanged(it) }

    /**
     * Callback for when the loading status is changed.
     *
     * @param loading true if we are loading
     */
    private fun onLoadingChanged(loading: Boolean) {
        findViewById<NestedScrollView>(ViewIds.svMain).visibility = if (loading) GONE else View.VISIBLE
        stickyFooter.setDoneButtonVisibility(if (loading) View.INVISIBLE else View.VISIBLE)
        findViewById<LottieAnimationView>(ViewIds.progressAnimation).apply {
            visibility = if (loading) View.VISIBLE else View.GONE
            // Starts the progress animation while loading and stops it otherwise, so it does not
            // run while hidden.
            if (loading) playAnimation() else cancelAnimation()
        }
        heightChangeObserver?.onChanged(null)
    }

    /**
     * Get response listener.
     */
    private val responseListener: ResponseListener<GetPassengersTypesResponse>
        get() = ResponseListener { onResponse(it) }

    /**
     * Callback for when the response is received.
     * Saves the response and its passenger and item types for future use.
     *
     * @param response The response from the passenger types async request.
     */
    private fun onResponse(response: GetPassengersTypesResponse) {
        this.response = response
        // Passengers and items are prepared separately; later counts and button limits are kept
        // per list.
        plusOnePassengers = PlusOneTypesManager.preparePlusOneTypes(response.plusOneTypePassengers)
        plusOneItems = PlusOneTypesManager.preparePlusOneTypes(response.plusOneTypeItems)

        // Clearing first keeps repeated responses from stacking duplicate rows.
        findViewById<LinearLayout>(ViewIds.passengersContainer).removeAllViews()

        // Items are only shown when there is at least one passenger type; with no passenger types
        // the container stays empty.
        if (!plusOnePassengers.isNullOrEmpty()) {
            val cachedTypes =
                PlusOneTypesManager.getInstance().cachedPlusOneTypes
            val cachedPlusOneTypes = cachedTypes?.allPlusOneTypes
            addPassengerElements(cachedPlusOneTypes, plusOnePassengers)
            addPassengerElements(cachedPlusOneTypes, plusOneItems)
        }
        // Passing null only refreshes add and remove button states for the new rows.
        onTypeClicked(null)

        // Set that the response is received for plus one types.
        progressObserver?.onChanged(true)

        // Reads the current state as IdleState; any other state makes the cast throw.
        trackChangeStart(response)

        // set texts
        findViewById<SizeAdjustingTextView>(ViewIds.changePlusOneTypesTitle).text = getTitleText(response)
        stickyFooter.setDoneButtonText(getConfirmButtonText(response))

        // Hide progress bar and show content.
        onLoadingChanged(false)

    }

    /**
     * Adds new passenger elements to the container layout.
     *
     * @param cachedPlusOneTypes a list of types to update the view's
     * count with.  If this parameter is null, the count will not change.
     */
    private fun addPassengerElements(cachedPlusOneTypes: List<PlusOneType>?, plusOneTypes: List<PlusOneType>?) {
        if (plusOneTypes == null || ListUtils.isEmpty(plusOneTypes)) return
        plusOneTypes.forEach {
            findViewById<LinearLayout>(ViewIds.passengersContainer).addView(
                createElement(syncPassengerCount(it, cachedPlusOneTypes))
            )
        }
    }


    private fun trackChangeStart(response: GetPassengersTypesResponse) {
        // A missing ride id maps to null, which selects the "set_pu_do" phase; a present id
        // selects "wfr" and is sent as ride_id.
        RepositoriesContainer.getInstance().rideRepository.rideId.orElse(null).apply {
            val plusOneTypesPassengers: String = PlusOneTypeFormatter.format(response.plusOneTypePassengers)
            val plusOneTypesItems: String = PlusOneTypeFormatter.format(response.plusOneTypeItems)

            AnalyticsLogger.logCustomProperty("change_pax_start", MParticle.EventType.Transaction, object :
                HashMap<String, String>() {
                init {
                    put("num_of_pax", (getViewModel().getCurrentState() as IdleState).payload.passengersCount.toString())
                    put("pax_types", plusOneTypesPassengers)

                    if (this@apply == null) {
                        put("phase", "set_pu_do")
                    } else {
                        put("phase", "wfr");
                        put("ride_id", this@apply.toString())
                    }

                    put("num_of_extra_items",
                        ((getViewModel().getCurrentState() as IdleState).payload as IdleStatePayload).plusOneTypesItemsCount.toString())
                    put("extra_items_types", plusOneTypesItems)
                }
            })
        }
    }

    private fun updateSystemUi(fullscreen: Boolean) {
        if (fullscreen) {
            // Light status bar icons need API 23; older versions get a grey status bar instead so
            // light content stays readable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (context as Activity).window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            } else {
                setStatusBarColor(R.color.color_grey70)
            }
        } else {
            (context as Activity).window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            setStatusBarColor(R.color.status_bar_color)
        }
    }


    /**
     * Updates the Add button in all the views in the container that are
     * related to passengers, or in all those related to items.
     *
     * @param enabled is the button enabled?
     */
    private fun updateAddButtons(enabled: Boolean, isItem: Boolean) {
        forEachPassengerElement(ActionCallback { it.setAddPassengersBtnEnabled(enabled) }, isItem)
    }

    /**
     * Updates the Remove button in all the views in the container that are
     * related to passengers, or in all those related to items.
     *
     * @param enabled is the button enabled?
     */
    private fun updateRemoveButtons(enabled: Boolean, isItem: Boolean) {
        forEachPassengerElement(ActionCallback { it.setRemovePassengersBtnEnabled(enabled) }, isItem)
    }

    /**
     * Updates the add and remove buttons whenever the user clicks add or remove passenger.
     */
    private fun onTypeClicked(type: PlusOneType?) {
        val canAddPassenger: Boolean
        val canRemovePassenger: Boolean

        if (!plusOnePassengers.isNullOrEmpty()) {
            val totalPassengers = PlusOneTypesManager.countPassengers(plusOnePassengers)
            if (response != null) {
                // The total must stay at least one passenger, so removal is disabled at one;
                // adding stops once the total reaches the response maximum.
                canAddPassenger = totalPassengers < response!!.maximumTotalPassengersCount
                canRemovePassenger = totalPassengers > 1

                updateAddButtons(canAddPassenger, true)
                updateRemoveButtons(canRemovePassenger, true)
            }
        }

        val canAddItem: Boolean
        val canRemoveItem: Boolean

        if (!plusOneItems.isNullOrEmpty()) {
            val totalItems = PlusOneTypesManager.countPassengers(plusOneItems)
            if (response != null) {
                canAddItem = totalItems < response!!.maximumTotalItemsCount
                // Items may go down to zero, unlike passengers.
                canRemoveItem = totalItems > 0

                updateAddButtons(canAddItem, false)
                updateRemoveButtons(canRemoveItem, false)
            }
        }
    }

    /**
     * @param callback function to be called on the matching passenger element views.
     */
    private fun forEachPassengerElement(
        callback: ActionCallback<PassengerElementView>, isPassenger: Boolean
    ) {
        val passengerContainer = findViewById<LinearLayout>(ViewIds.passengersContainer)
        for (i in 0 until passengerContainer.childCount) {
            val passengerView = passengerContainer.getChildAt(i)
            if (passengerView is PassengerElementView) {
                if (isPassenger) {
                    // Rows are split by isItem, so passenger limits never touch item rows and vice
                    // versa.
                    if (!passengerView.plusOneType.isItem) {
                        callback.call(passengerView)
                    }
                } else {
                    if (passengerView.plusOneType.isItem) {
                        callback.call(passengerView)
                    }
                }

            }
        }
    }

    /**
     * @param cachedPlusOneTypes previous settings from the cache manager.
     */
    private fun syncPassengerCount(
        plusOneType: PlusOneType,
        cachedPlusOneTypes: List<PlusOneType>?
    ): PlusOneType {
        // Only the count is copied from a cached type with the same id; the freshly loaded type
        // object is kept and modified in place.
        if (!ListUtils.isEmpty(cachedPlusOneTypes)) {
            cachedPlusOneTypes?.firstOrNull { it.id == plusOneType.id }?.also {
                plusOneType.currentPassengersCount = it.currentPassengersCount
            }
        }
        return plusOneType
    }

    fun setStatusBarColor(@ColorRes colorResId: Int) {
        val window = (this.context as Activity).window
        val intColor = ContextCompat.getColor(context, colorResId)

        // Writes the color only when it differs, avoiding redundant window updates.
        if (window.statusBarColor != intColor)
            window.statusBarColor = intColor
    }

    /** Returns error listener callback */
    private val errorListener: ErrorListener
        get() = ErrorListener { dispatchError(it) }

    private fun dispatchError(error: APIError) {
        StateMachineHolder.getInstance().dispatch(Event.Builder(IdlePlusOneTypesErrorEvent::class.java).setPayload(error))
    }

    //Done button
    override fun getStickyFooterView(): View {
        return stickyFooter
    }

    private fun getConfirmButtonText(response: GetPassengersTypesResponse): String {
        // Null or empty server titles fall back to a local string.
        return if (response.confirmationButtonTitle.isNullOrEmpty()) {
            resources.getString(R.string.done)
        } else response.confirmationButtonTitle
    }

    /**
     * Callback for when the done button is clicked.
     * Caches the selected types and notifies the view model.
     *
     * @param doneButton The done button that was clicked.
     */
    private fun onDoneClicked(doneButton: View?) {
        submitChanges()
    }

    private fun submitChanges() {
        // Both lists are cached before notifying the view model, so a later load can restore the
        // counts through syncPassengerCount.
        RepositoriesContainer.getInstance().concessionPlusOneResponseManager.cachePlusOneTypes(plusOnePassengers, plusOneItems)
        (getViewModel() as AddressesViewModel).onChangePlusOneTypesDone()
    }

    /**
     * Callback is executed when the view loses focus to hide the keyboard.
     *
     * @param view view whose focus has changed
     * @param hasFocus true if the view has focus.
     */
    @Override
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(context, view)
        }
    }

    ///region Other

    /**
     * Returns the title for the step.
     *
     * @param response the response that was received.
     * @return a string with the title.
     */
    private fun getTitleText(response: GetPassengersTypesResponse): String {
        return if (response.title.isNullOrEmpty()) {
            resources.getString(R.string.any_additional_passengers)
        } else response.title
    }

    private fun createElement(plusOneType: PlusOneType): PassengerElementView {
        val passengerView: PassengerElementView = PassengerElementViewImpl(context)
        passengerView.bind(plusOneType, typeClickCallback)
        return passengerView
    }

    /**
     * Sets the observer that is notified when the view height changes.
     *
     * @param observer observer to watch for height changes.
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Void?>) {
        heightChangeObserver = observer
    }

    // Measures the view at the available width, limited to the available height.
    private fun measureHeight(view: View): Int {
        // Width is forced to the available width while height may grow up to the available height,
        // so the result never exceeds availableHeight.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(availableHeight, View.MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    fun getBottomSheetPeekHeight(): Int {
        return measureHeight(findViewById<RelativeLayout>(ViewIds.changePlusOneTypesMain))
    }

    fun getCollapsedPeekHeight(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.change_plus_one_types_collapsed_peek_height)
    }

    override fun bindViewModel(data: MutableLiveData<AddressesViewModel>) {
        binding.setViewModel(data)
    }

    ///endregion

}
