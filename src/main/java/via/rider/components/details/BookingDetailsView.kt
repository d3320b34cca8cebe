/*
 * Shows the booking-flow details step: a collapsible travel-reason section backed by a wheel
 * picker, and a collapsible pickup/dropoff notes section. displayBookingDetails collapses both
 * sections, optionally resets them, then hands a callback to the inherited configure that decides
 * which sections appear using two feature toggles. On the travel-reason path the shared view model
 * drives three observers: loading toggles a skeleton, a response fills the picker and dispatches a
 * state-machine event, and an error hides the section and dispatches an error event. Picker
 * selections and typed notes are saved to repositories as they happen, and header clicks made
 * while the keyboard is open wait until it closes.
 */
package via.rider.components.details

import android.animation.LayoutTransition
import android.content.Context
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import com.mparticle.MParticle
import java.util.Collections
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.activities.BaseMapActivity
import via.rider.components.CheckableImageView
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.CustomTypefaceSpan
import via.rider.components.booking.AbstractBookingHeaderView
import via.rider.components.tracking.BookingFlowTrackingHeaderView
import via.rider.components.tracking.BookingFlowTrackingStep
import via.rider.frontend.entity.ride.TravelReason
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.KeyboardUtils
import via.rider.interfaces.IPayloadWithCore
import via.rider.repository.FeatureToggleRepository
import via.rider.repository.NotesRepository
import via.rider.repository.TravelReasonRepository
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTravelReasonResponseEvent
import via.rider.statemachine.events.proposal.preschedule.error.TravelReasonErrorEvent
import via.rider.util.KeyboardVisibilityMonitor
import via.rider.util.TextDisplayUtils
import via.rider.util.TypefaceUtils
import via.statemachine.Event

/**
 * Height changes are reported to heightChangeObserver so the host can resize, and next-button
 * availability goes to enableNextButtonObserver.
 */
class BookingDetailsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) :
    AbstractBookingHeaderView(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Null until the rider picks a reason in the wheel picker; reset() clears it, and
     * isNextButtonEnabled() requires it while the travel-reason toggle is on.
     */
    var travelReason: TravelReason? = null
    /**
     * Receives whether the next button may be enabled; setEnableNextButtonObserver pushes the
     * current answer as soon as it is set.
     */
    private var enableNextButtonObserver: Observer<Boolean>? = null
    /**
     * Comes from the hosting activity's ViewModelProvider, so any view in the same activity that
     * asks for TravelReasonsViewModel gets this instance.
     */
    private var viewModel: TravelReasonsViewModel
    /**
     * Called with null after any change that can alter this view's height; there is no payload,
     * only the signal.
     */
    private var heightChangeObserver: Observer<Void?>? = null
    /**
     * Set together with pendingClickView in onClick when the keyboard is open, and cleared once
     * the keyboard-hidden event picks it up or the view is detached.
     */
    private var clickPending: Boolean = false
    private var pendingClickView: View? = null

    init {
        // Inflation must come first, because setupListeners looks up every child by id.
        LayoutInflater.from(context).inflate(R.layout.booking_details_layout, this, true)
        // The cast throws if the view is created with a context that is not a FragmentActivity.
        viewModel = ViewModelProvider(this.context as FragmentActivity).get(TravelReasonsViewModel::class.java)
        setupListeners()
        // The same visibility listener logic is registered here on the view and again on the
        // activity by registerErrorDialogListener.
        KeyboardVisibilityMonitor.register(this, createVisibilityListener())
    }

    override val step: BookingFlowTrackingStep
        get() = BookingFlowTrackingStep.DETAILS

    override val flowTrackingHeader: BookingFlowTrackingHeaderView
        get() = findViewById(ViewIds.flowTrackingHeader)

    private fun registerErrorDialogListener() {
        // Uses the inherited activity, so it is only called after setActivityForErrorDialog has
        // assigned it.
        KeyboardVisibilityMonitor.registerForActivity(
            activity, createVisibilityListener()
        )
    }

    // A section click made while the keyboard was open is handled once the keyboard has closed.
    private fun createVisibilityListener(): KeyboardVisibilityMonitor.KeyboardVisibilityListener {
        // The listener only acts on a hide event while a click is pending, and returns false in
        // every case.
        return KeyboardVisibilityMonitor.KeyboardVisibilityListener { isVisible: Boolean, _: Int ->
            if (!isVisible && clickPending && pendingClickView != null) {
                // Cleared before scheduling so a second hide event cannot queue the same click
                // twice.
                clickPending = false
                // pendingClickView is read again when the task runs, so a detach that clears it
                // before then drops the click.
                ActivityUtil.scheduleOnMainThread({
                    val view = pendingClickView
                    if (view != null) {
                        handleSectionClick(view)
                        pendingClickView = null
                    }
                }, 10)
            }
            false
        }
    }

    /**
     * Each address string goes through TextDisplayUtils.setTextOrHide, and the coordinates are
     * stored on the inherited fields.
     */
    fun setAddresses(origin: String?, destination: String?, originLatLng: LatLng?, destinationLatLng: LatLng?) {
        val originTextView = findViewById<CustomTextView>(ViewIds.tvNotesPickupAddress)
        TextDisplayUtils.setTextOrHide(origin, originTextView)
        val destinationTextView = findViewById<CustomTextView>(ViewIds.tvNotesDropoffAddress)
        TextDisplayUtils.setTextOrHide(destination, destinationTextView)
        this.originLatLng = originLatLng
        this.destinationLatLng = destinationLatLng
    }

    fun setActivityForErrorDialog(activity: BaseMapActivity) {
        this.activity = activity
        registerErrorDialogListener()
    }

    private fun observeViewModel() {
        // The cast requires the context to be a LifecycleOwner. The three getters below build a
        // new Observer on each access, so each call passes fresh instances.
        viewModel.observeTravelReasons((context as LifecycleOwner), progressObserver, responseObserver, errorObserver)
    }

    /**
     * On failure the whole travel-reason block (header and content) is hidden and the exception
     * travels as the event payload.
     */
    private val errorObserver: Observer<Exception?>
        get() = Observer { e ->
            logger.error("Failed to get travel reasons response", e)
            findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).visibility = GONE
            findViewById<LinearLayout>(ViewIds.llTravelReasonContent).visibility = GONE
            StateMachineHolder.getInstance().dispatch(Event.Builder(TravelReasonErrorEvent::class.java).setPayload(e))
        }

    private val progressObserver: Observer<Boolean>
        get() = Observer { setLoading(it) }

    private val responseObserver: Observer<TravelReasonResponse?>
        get() = Observer { travelReasonResponse ->
            dispatchTravelReasonRequest()
            travelReasonResponse?.travelReasonDetailsList?.let { list ->
                findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setItems(list)
            }
        }

    private fun dispatchTravelReasonRequest() {
        StateMachineHolder.getInstance().dispatch(Event.Builder(PrescheduleTravelReasonResponseEvent::class.java))
    }

    /**
     * Returns the step to its initial state. The selection is cleared, the picker is emptied, the
     * title and subtitle return to their defaults and both note fields are emptied.
     */
    private fun reset() {
        travelReason = null
        findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setItems(emptyList())
        findViewById<CustomTextView>(ViewIds.tvTravelReasonTitle).text = context.getString(R.string.travel_reason)
        setTravelReasonSubtitle(false)
        // setText fires the TextWatchers from setupListeners, which write the emptied text into
        // NotesRepository before drop() runs below.
        findViewById<CustomEditText>(ViewIds.cetNotesPickup).setText(null)
        findViewById<CustomEditText>(ViewIds.cetNotesDropoff).setText(null)
        // With the travel-reason toggle on and travelReason now null, observers are told the
        // button is disabled.
        notifyEnableNextButton()
        NotesRepository.getInstance(context).drop()
    }

    /**
     * The first flag selects the travel-reason path. When it is false the loading skeleton is
     * hidden and, with notes on, the response event is dispatched at once so the flow continues
     * without fetching reasons.
     */
    private fun updateSectionsVisibility(isPreschedule: Boolean, isSupportNotesEnabled: Boolean) {
        if (isPreschedule) {
            observeViewModel()
            findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).visibility = VISIBLE
        } else {
            setLoading(isLoading = false)
            findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).visibility = GONE
            if (isSupportNotesEnabled) {
                findViewById<ScrollView>(ViewIds.svDetailsMain).visibility = VISIBLE
                dispatchTravelReasonRequest()
            }
        }
        // Both notifyHeightChanged and the call at the end of this method signal the height
        // observer, one before and one after the notes section is filled.
        notifyHeightChanged()
        findViewById<RelativeLayout>(ViewIds.rlNotesTitle).visibility = if (isSupportNotesEnabled) VISIBLE else GONE
        updateNotesTitle()
        // Filling the fields fires the TextWatchers, which write the same values back to
        // NotesRepository.
        loadNotes()
        heightChangeObserver?.onChanged(null)
    }

    /**
     * Builds "<prefix> <reason>" and sets the regular typeface on the reason part only. For
     * example, if the prefix is "Reason:" and the reason is "Work", fullText is "Reason: Work",
     * startIndex is 8 and endIndex is 12.
     */
    private fun updateTravelReasonTitle(travelReason: TravelReason) {
        try {
            val initialString = context.getString(R.string.travel_reason_with_selection)
            val reasonText = travelReason.travelReasonText
            val fullText = "$initialString $reasonText"
            val spannableString = SpannableStringBuilder(fullText)

            val typeface = TypefaceUtils.getTypeface(context, R.string.typeface_regular)

            // indexOf finds the first match. If the reason text also occurs inside the prefix, the
            // span lands there instead.
            val startIndex = fullText.indexOf(reasonText)
            val endIndex = startIndex + reasonText.length

            spannableString.setSpan(CustomTypefaceSpan(typeface), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            findViewById<CustomTextView>(ViewIds.tvTravelReasonTitle).text = spannableString
        } catch (e: Exception) {
            logger.error("Failed to updateTravelReasonTitle", e)
        }
    }

    /**
     * Appends the optional label to the notes title and styles only that label with the regular
     * typeface, the primary colour and a fixed pixel size.
     */
    private fun updateNotesTitle() {
        try {
            val initialString = context.getString(R.string.notes_title)
            val optionalText = context.getString(R.string.optional)
            val fullText = "$initialString $optionalText"
            val spannableString = SpannableStringBuilder(fullText)

            val typeface = TypefaceUtils.getTypeface(context, R.string.typeface_regular)

            val startIndex = fullText.indexOf(optionalText)
            val endIndex = startIndex + optionalText.length

            spannableString.setSpan(CustomTypefaceSpan(typeface), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Unlike the two spans above, this one is inclusive at both ends, so text inserted at
            // the label's edges would also take the size.
            spannableString.setSpan(
                AbsoluteSizeSpan(context.resources.getDimensionPixelSize(R.dimen.optional_text_size)),
                startIndex,
                endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            findViewById<CustomTextView>(ViewIds.tvNotesTitle).text = spannableString
        } catch (e: Exception) {
            logger.error("Failed to updateNotesTitle", e)
        }
    }

    private fun loadNotes() {
        // Reloads both fields from NotesRepository, so notes survive the view being shown again
        // until reset() drops them.
        findViewById<CustomEditText>(ViewIds.cetNotesPickup).setText(NotesRepository.getInstance(context).getPickupNotes())
        findViewById<CustomEditText>(ViewIds.cetNotesDropoff).setText(NotesRepository.getInstance(context).getDropoffNotes())
    }

    // Opening one section collapses the other one.
    private fun travelReasonSectionClicked() {
        // The clicked section flips, and the other one is forced closed with the collapse-only
        // flag.
        toggleTravelReasonSection()
        toggleNotesSection(true)
        heightChangeObserver?.onChanged(null)
    }

    /**
     * Mirror of travelReasonSectionClicked: notes flips and travel reason is forced closed.
     */
    private fun notesSectionClicked() {
        toggleNotesSection()
        toggleTravelReasonSection(true)
        heightChangeObserver?.onChanged(null)
    }

    /**
     * true always collapses. false flips visibility and the selector's checked state separately,
     * so the two only stay in step because displayBookingDetails starts both collapsed and
     * unchecked.
     */
    private fun toggleNotesSection(isLongExpandedHeightChange: Boolean = false) {
        if (isLongExpandedHeightChange) {
            findViewById<LinearLayout>(ViewIds.llNotesContent).visibility = GONE
            findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked = false
        } else {
            findViewById<LinearLayout>(ViewIds.llNotesContent).visibility = if (findViewById<LinearLayout>(ViewIds.llNotesContent).visibility == VISIBLE) {
                GONE
            } else {
                VISIBLE
            }
            findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked = !findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked
        }
        logger.debug("notesClicked civNotesSelector.isChecked ${findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked}")
        // Accessibility text is rebuilt after every change so TalkBack announces the new expanded
        // or collapsed state.
        updateContentDescriptions(
            findViewById(ViewIds.civNotesSelector),
            findViewById(ViewIds.rlNotesTitle),
            findViewById(ViewIds.tvNotesTitle),
            findViewById(ViewIds.tvSubtitle)
        )
    }

    /**
     * Same contract as toggleNotesSection: true forces collapse, false flips content visibility
     * and the selector.
     */
    private fun toggleTravelReasonSection(isLongExpandedHeightChange: Boolean = false) {
        if (isLongExpandedHeightChange) {
            findViewById<LinearLayout>(ViewIds.llTravelReasonContent).visibility = GONE
            findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).isChecked = false
        } else {
            val travelReasonContent = findViewById<LinearLayout>(ViewIds.llTravelReasonContent)
            travelReasonContent.visibility = if (travelReasonContent.visibility == VISIBLE) GONE else VISIBLE
            // When the section opens, the picker's current item is set again as its default
            // selection, so the wheel shows the last choice.
            if (travelReasonContent.visibility == VISIBLE) {
                travelReasonContent.findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setDefaultSelection(
                    travelReasonContent.findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).selectedItem
                )
            }
            findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).isChecked = !findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).isChecked
        }

        updateContentDescriptions(
            findViewById(ViewIds.civTravelReasonSelector),
            findViewById(ViewIds.rlTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonSubtitle)
        )
    }

    /**
     * The parent reads as header text, subtitle text and state. Its click action names the
     * opposite action: "collapse" when checked, "expand" when not.
     */
    private fun updateContentDescriptions(imageView: CheckableImageView, parent: ViewGroup, headerTo: TextView, titleTo: TextView) {
        val context: Context = this.context
        if (imageView.isChecked) {
            parent.contentDescription = context.getString(
                R.string.talkback_three_values,
                headerTo.text,
                titleTo.text,
                context.getString(R.string.talkback_expanded)
            )
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(
                context.getString(R.string.talkback_collapse),
                parent
            )
        } else {
            parent.contentDescription = context.getString(
                R.string.talkback_three_values,
                headerTo.text,
                titleTo.text,
                context.getString(R.string.talkback_collapsed)
            )
            AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(
                context.getString(R.string.talkback_expand),
                parent
            )
        }
    }

    private fun setupListeners() {
        // One transition object is shared by both containers. With DISAPPEARING disabled, sections
        // that go GONE vanish without an exit animation, while appearing and layout changes still
        // animate.
        val layoutTransition = LayoutTransition()
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        findViewById<LinearLayout>(ViewIds.llDetailsContainer).layoutTransition = layoutTransition
        findViewById<ScrollView>(ViewIds.svDetailsMain).layoutTransition = layoutTransition

        // Starts with no deferred click, matching the state onDetachedFromWindow leaves behind.
        clickPending = false
        pendingClickView = null

        findViewById<RelativeLayout>(ViewIds.rlTravelReasonTitle).setOnClickListener(this)
        findViewById<TravelReasonsWheelPicker>(ViewIds.travelReasonsWheelPicker).setOnTravelReasonSelectionListener(object : TravelReasonsWheelPicker.OnTravelReasonSelectedListener {
            // Each pick is logged to analytics and its type saved in TravelReasonRepository, then
            // the title, subtitle and stored selection are updated.
            override fun onTravelReasonSelected(travelReason: TravelReason) {
                AnalyticsLogger.logCustomProperty(
                    "travel_reason_click", MParticle.EventType.Transaction,
                    Collections.singletonMap(
                        "travel_reason_click",
                        travelReason.travelReasonType
                    )
                )
                TravelReasonRepository.getInstance(context)
                    .save(travelReason.travelReasonType)
                updateTravelReasonTitle(travelReason)
                setTravelReasonSubtitle(true)
                this@BookingDetailsView.travelReason = travelReason
                // Sends true directly instead of calling isNextButtonEnabled(), since a selection
                // now exists.
                enableNextButtonObserver?.onChanged(true)
            }
        })
        findViewById<RelativeLayout>(ViewIds.rlNotesTitle).setOnClickListener(this)
        val pickupNotes = findViewById<CustomEditText>(ViewIds.cetNotesPickup)
        // Every text change, typed or programmatic, overwrites the stored pickup notes with the
        // field's full text.
        pickupNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val notes: String = editable.toString()
                NotesRepository.getInstance(context).setPickupNotes(notes)
            }
        })
        val dropoffNotes: CustomEditText = findViewById(ViewIds.cetNotesDropoff)
        // Same as the pickup watcher, for the dropoff notes.
        dropoffNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                val notes = editable.toString()
                NotesRepository.getInstance(context).setDropoffNotes(notes)
            }
        })
    }

    /**
     * true shows the change-reason prompt after a selection, and false shows the
     * select-from-options prompt used before one.
     */
    private fun setTravelReasonSubtitle(isChanged: Boolean) {
        if (isChanged) {
            findViewById<CustomTextView>(ViewIds.tvTravelReasonSubtitle).setText(R.string.change_travel_reason)
        } else {
            findViewById<CustomTextView>(ViewIds.tvTravelReasonSubtitle).setText(R.string.select_from_options)
        }
    }

    private fun notifyEnableNextButton() {
        enableNextButtonObserver?.onChanged(isNextButtonEnabled())
    }

    /**
     * The button is enabled when the travel-reason feature toggle is off, or when a reason has
     * been picked. The toggle is read again on each call.
     */
    fun isNextButtonEnabled(): Boolean {
        return !FeatureToggleRepository(context).isShowTravelReasonPopup || travelReason != null
    }

    /**
     * The observer is notified immediately, so the host gets the current state without waiting for
     * a change.
     */
    fun setEnableNextButtonObserver(observer: Observer<Boolean>) {
        this.enableNextButtonObserver = observer
        notifyEnableNextButton()
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void?>) {
        this.heightChangeObserver = observer
    }

    /**
     * The scroll content and the skeleton are always shown one at a time. The skeleton animation
     * runs only while the skeleton is visible.
     */
    override fun setLoading(isLoading: Boolean) {
        findViewById<ScrollView>(ViewIds.svDetailsMain).visibility = if (isLoading) GONE else VISIBLE
        val skeletonView = findViewById<BookingDetailsSkeletonView>(ViewIds.detailsSkeletonView)
        skeletonView.visibility = if (isLoading) VISIBLE else GONE
        if (isLoading) {
            skeletonView.startLoadingAnimation()
        } else {
            skeletonView.stopLoadingAnimation()
        }
        heightChangeObserver?.onChanged(null)
    }

    private fun notifyHeightChanged() {
        heightChangeObserver?.onChanged(null)
    }

    /**
     * Reports only the skeleton's visibility flag, which setLoading keeps opposite to the main
     * content.
     */
    fun isSkeletonVisible(): Boolean {
        return findViewById<BookingDetailsSkeletonView>(ViewIds.detailsSkeletonView).visibility == VISIBLE
    }

    /**
     * Read straight from the fields, so the values match what is on screen, not what
     * NotesRepository holds.
     */
    val pickupNotes: String
        get() = findViewById<CustomEditText>(ViewIds.cetNotesPickup).text.toString()

    val dropoffNotes: String
        get() = findViewById<CustomEditText>(ViewIds.cetNotesDropoff).text.toString()

    /**
     * A non-loading display, so the current selection and notes are kept.
     */
    fun display(isPreschedule: Boolean, isSupportNotesEnabled: Boolean) {
        displayBookingDetails(false, isPreschedule, isSupportNotesEnabled)
    }

    /**
     * Both sections start collapsed and unchecked, which the toggle methods rely on. reset() runs
     * only when isLoading is true.
     */
    fun displayBookingDetails(isLoading: Boolean, isPreschedule: Boolean, isSupportNotesEnabled: Boolean) {
        visibility = VISIBLE
        // Both toggles are read once here and captured by the configure callback below.
        val isShowTravelReason = FeatureToggleRepository(context).isShowTravelReasonPopup
        val isNotesEnabled = FeatureToggleRepository(context).isPickupAndDropoffNotesEnabled

        findViewById<CheckableImageView>(ViewIds.civTravelReasonSelector).isChecked = false
        findViewById<CheckableImageView>(ViewIds.civNotesSelector).isChecked = false
        findViewById<LinearLayout>(ViewIds.llTravelReasonContent).visibility = GONE
        findViewById<LinearLayout>(ViewIds.llNotesContent).visibility = GONE
        if (isLoading) {
            reset()
        }
        updateContentDescriptions(
            findViewById(ViewIds.civTravelReasonSelector),
            findViewById(ViewIds.rlTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonTitle),
            findViewById(ViewIds.tvTravelReasonSubtitle)
        )
        updateContentDescriptions(
            findViewById(ViewIds.civNotesSelector),
            findViewById(ViewIds.rlNotesTitle),
            findViewById(ViewIds.tvNotesTitle),
            findViewById(ViewIds.tvSubtitle)
        )
        // The arguments decide how the inherited configure runs. The callback then picks which
        // sections show using the feature toggles read above.
        super.configure(isPreschedule, { _ ->
            updateSectionsVisibility(
                isShowTravelReason,
                isNotesEnabled
            )
        }, isSupportNotesEnabled, false)
    }

    /**
     * Drops any deferred click so a later keyboard-hidden event cannot act on a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clickPending = false
        pendingClickView = null
    }

    /**
     * When the keyboard is open, the view is remembered so the visibility listener can run the
     * click after the keyboard closes. Otherwise the click is handled right away.
     */
    override fun onClick(view: View?) {
        // A null view is ignored. When the keyboard is open, hiding it produces the event that
        // runs the remembered click.
        view?.let {
            if (isKeyboardOpenInState) {
                clickPending = true
                pendingClickView = view
                KeyboardUtils.hideKeyboard(context, view)
            } else {
                handleSectionClick(view)
            }
        }
    }

    /**
     * Only the two section headers are handled; clicks from any other view do nothing.
     */
    private fun handleSectionClick(view: View) {
        when (view.id) {
            R.id.rlNotesTitle -> notesSectionClicked()
            R.id.rlTravelReasonTitle -> travelReasonSectionClicked()
        }
    }

    private val isKeyboardOpenInState: Boolean
        get() {
            // Reads keyboard state from the state machine's current payload rather than from the
            // view. It throws if that payload is not an IPayloadWithCore.
            return (StateMachineHolder.getInstance().state.payload as IPayloadWithCore).corePayload.isKeyboardOpen
        }

    companion object {
        /**
         * Shared by all instances for the error and debug messages in this class.
         */
        private val logger: ViaLogger = ViaLogger.getLogger(
            BookingDetailsView::class.java
        )
    }
}
