/*
 * Drives a bottom-sheet view bound to an AddressesViewModel that morphs between a collapsed
 * greeting header and an expanded address-editing panel as the sheet slides. The full heights of
 * the expandable sections are measured once in init, then scaled by the slide offset in
 * applySlideOffset, which onSlide2, onStateChanged2, bindViewModel and resetBottomSheetState all
 * call. onStateChanged2 also refreshes visibilities from the view model, sends
 * PickupDropoffBottomStateChangedEvent to the state machine for the expanded, dragging and
 * collapsed states, and switches the keyboard padding listener. bottomSheetPeekHeight computes the
 * collapsed height, sizing it to the suggestion list when isDestinationFirst is on and reporting
 * growth or shrinkage to the observer. The context must be a FragmentActivity, because it is cast
 * to Activity and FragmentActivity.
 */
package via.rider.components.components

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import okhttp3.internal.immutableListOf
import java.util.Calendar
import kotlin.math.floor
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.adapters.AddressSuggestionsAdapterNew
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.components.map.OriginConfirmButtonView
import via.rider.components.passengers.AddRemovePassengersView
import via.rider.databinding.BaseRideSheetBinding
import via.rider.features.subservices.SubServicesBottomNavigationBar
import via.rider.features.subservices.SubServicesViewModel
import via.rider.frontend.entity.person.PersonName
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.AccessibilityUtils
import via.rider.infra.utils.CalculationUtils
import via.rider.infra.utils.KeyboardUtils
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.BottomSheetCallback
import via.rider.interfaces.BottomSheetHelper
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.idle.PickupDropoffBottomStateChangedEvent
import via.rider.statemachine.states.idle.suggestions.SwapDestinationToOriginState
import via.rider.statemachine.states.idle.suggestions.SwapOriginToDestinationState
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface
import via.rider.util.KeyboardLayoutCallback
import via.rider.util.KeyboardPaddingAdjuster
import via.rider.util.TextDisplayUtils
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionsUtils
import via.smvvm.transitions.AnimationTransition
import via.statemachine.Event
import via.statemachine.State

class PickupDropoffBottomView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseViewModelView<BaseRideSheetBinding, AddressesViewModel>(context, attrs, defStyleAttr),
    BottomSheetCallback {
    /**
     * Index into getGreetingList, kept in 0..3. It only advances through refreshHeaderTitle and
     * wraps back to 0 after the last entry.
     */
    private var greetingIndex = 0
    private var suggestionsAdapter: AddressSuggestionsAdapterNew? = null
    /**
     * Set on the first STATE_DRAGGING callback so the keyboard is hidden once per drag.
     * STATE_EXPANDED and STATE_COLLAPSED clear it again.
     */
    private var keyboardHideRequested = false
    /**
     * Last value computed by bottomSheetPeekHeight. It is returned unchanged whenever the view
     * model reports the sheet as not expanded.
     */
    private var peekHeight: Int = 0
    /**
     * Sum of the non-list parts of the destination-first peek height: the collapsed header, the
     * edit-address block, the passenger selector and the sub-service banner.
     */
    private var basePeekHeight: Int = 0
    /**
     * Suggestion count that the next peek-height change is compared against. It stays 0 until the
     * first destination-first computation, and afterwards it updates only when the observer is
     * notified.
     */
    private var lastSuggestionCount = 0
    private lateinit var bottomSheetHelper: KeyboardPaddingAdjuster
    /**
     * Null until setViewModel creates it, so bottomSheetPeekHeight treats a missing helper as no
     * banner.
     */
    private var subServicesHelper: SubServicesViewModel? = null

    /**
     * Full spacer height at slide offset 0. applyCollapseOffset scales it down to 0 at offset 1.
     */
    private var collapsedTopSpaceHeight = 0

    /**
     * Full height and margins of the destination description row, captured in init and used as the
     * values at slide offset 1.
     */
    private var describeDestinationHeight = 0
    private var describeDestinationTopMargin = 0
    private var describeDestinationBottomMargin = 0

    private var describeOriginHeight = 0

    private var setOnMapHeight = 0

    init {
        applyStatusBarTopMargin(true)
        setHeaderTitleText(false)

        // pre-measure the collapsed header
        measureHeight(findViewById<LinearLayout>(ViewIds.PD_collapsedTopLinearLayoutId))

        // The top spacer's full height comes from the margin_16 dimension resource, not from
        // measuring the spacer.
        collapsedTopSpaceHeight =
            context.resources.getDimensionPixelSize(R.dimen.margin_16)

        describeDestinationHeight =
            measureHeight(findViewById<RelativeLayout>(ViewIds.PD_describeDestinationRelativeLayoutId))
        // A safe cast is used, so these margins fall back to 0 when the row's layout params are
        // not MarginLayoutParams.
        describeDestinationTopMargin =
            (findViewById<View>(ViewIds.PD_describeDestinationRelativeLayoutId).layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0
        describeDestinationBottomMargin =
            (findViewById<View>(ViewIds.PD_describeDestinationRelativeLayoutId).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin
                ?: 0

        describeOriginHeight =
            measureHeight(findViewById<RelativeLayout>(ViewIds.PD_describeOriginRelativeLayoutId))

        setOnMapHeight = measureHeight(findViewById<LinearLayout>(ViewIds.PD_setOnMapLinearLayoutId))

        // With no item animator, suggestion list changes show without add, remove or change
        // animations.
        findViewById<RecyclerView>(ViewIds.PD_rvAddressSuggestionsId).itemAnimator = null

        AccessibilityUtils.changeTalkBackViewClassNameToButton(
            findViewById<LinearLayout>(ViewIds.PD_setOnMapLinearLayoutId)
        )

        // The padding adjuster is built over the address container and the suggestion list, using
        // the screen height. Its callback stops any running list scroll while the layout is being
        // adjusted.
        bottomSheetHelper = KeyboardPaddingAdjuster(
            findViewById<LinearLayout>(ViewIds.PD_llAddressBottomId),
            findViewById<RecyclerView>(ViewIds.PD_rvAddressSuggestionsId),
            screenHeight,
            object : KeyboardLayoutCallback {
                override fun onLayoutAdjusting() {
                    findViewById<RecyclerView>(ViewIds.PD_rvAddressSuggestionsId).stopScroll()
                }

                override fun onLayoutAdjusted() {}
            })

        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
        // Focusable and clickable settings, together with the custom delegate, make accessibility
        // services treat the whole sheet as one actionable element.
        ViewCompat.setAccessibilityDelegate(this, PickupDropoffAccessibilityDelegate())
        // Nested scrolling is disabled so the suggestion list does not pass scroll gestures to the
        // enclosing bottom sheet behavior.
        binding.suggestionsList.isNestedScrollingEnabled = false
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.pickup_dropoff_bottom_layout
    }

    override fun getDimensions(): List<DimensionSpec>? {
        return DimensionsUtils.dimensionsOf(this)
    }

    /**
     * Only one observer is kept, and a new call replaces the previous one. It is notified from
     * bottomSheetPeekHeight.
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Int>) {
        this.onViewHeightChangeObserver = observer
    }

    /**
     * Each pair is a greeting and whether the rider's first name is shown under it. Only the third
     * and fourth entries show the name.
     */
    private fun getGreetingList(): List<Pair<String, Boolean>> {
        return immutableListOf(
            Pair(context.getString(R.string.hi_there), false),
            Pair(context.getString(R.string.howdy), false),
            Pair(context.getString(R.string.hi), true),
            Pair(context.getString(R.string.hello), true)
        )
    }

    /**
     * A new AnimatorSet is built on every access, so each swap transition gets fresh animators
     * based on the origin row's current measured height.
     */
    private val swapAnimator: Animator
        get() {
            //measure height for origin view
            binding.rlOrigin.measure(
                MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
            )
            // The origin row is measured at full screen width first, so the offset is valid even
            // before layout. For a 56 px row, origin moves from +56 to 0 and destination from -56
            // to 0 over 200 ms, so the rows start where the other sat.
            val originViewHeight = binding.rlOrigin.measuredHeight.toFloat()

            val originMoveAnimation = ObjectAnimator.ofFloat(
                binding.rlOrigin,
                "translationY",
                originViewHeight,
                0f
            )
            val destinationMoveAnimation = ObjectAnimator.ofFloat(
                binding.rlDestination,
                "translationY",
                -originViewHeight,
                0f
            )
            // The arrival button turns half a turn while the rows slide, marking the swap.
            val rotationAnimation = ObjectAnimator.ofFloat(
                binding.arrivalButton,
                "rotation",
                0f,
                180f
            )
            return AnimatorSet().apply {
                duration = 200L
                playTogether(destinationMoveAnimation, originMoveAnimation, rotationAnimation)
            }
        }

    /**
     * With isDraggable the address container's top margin is the system status_bar_height dimen,
     * or 24 dp when that resource id is not found. Otherwise the margin is 0. The other three
     * margins are kept.
     */
    private fun applyStatusBarTopMargin(isDraggable: Boolean) {
        val topPadding: Int = if (isDraggable) {
            val defaultHeight = CalculationUtils.dpToPx(context, 24f).toInt()
            val resourceId = resources.getIdentifier(
                "status_bar_height", "dimen", "android"
            )
            if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else {
                defaultHeight
            }
        } else {
            0
        }

        val layoutParams =
            (findViewById<LinearLayout>(ViewIds.PD_addressLinearLayoutId).layoutParams) as MarginLayoutParams
        layoutParams.setMargins(
            layoutParams.leftMargin, topPadding, layoutParams.rightMargin, layoutParams.bottomMargin
        )
        findViewById<LinearLayout>(ViewIds.PD_addressLinearLayoutId).layoutParams = layoutParams
        logger.debug("calculateTopMargin")
    }

    /**
     * The shared default slide handling runs first, then this view's own fading and resizing for
     * the same offset.
     */
    override fun onSlide2(bottomSheet: View, slideOffset: Float) {
        BottomSheetHelper.onSlideDefault(this, bottomSheet, slideOffset)
        applySlideOffset(slideOffset)
    }

    /**
     * The offset runs from 0 (collapsed) to 1 (expanded). Expanded-only parts fade and grow with
     * the offset, and collapsed-only parts fade with 1 minus the offset. At 0.5 the description
     * rows are at half height and half alpha, while the collapsed header's alpha is already 0.
     */
    private fun applySlideOffset(slideOffset: Float) {
        logger.debug("slideOffset $slideOffset")
        findViewById<LinearLayout>(ViewIds.PD_addressLinearLayoutId).alpha = slideOffset

        findViewById<RelativeLayout>(ViewIds.PD_describeOriginRelativeLayoutId).alpha = slideOffset
        findViewById<RelativeLayout>(ViewIds.PD_describeDestinationRelativeLayoutId).alpha = slideOffset
        // Only the destination row passes its margins, so they shrink in step with its height.
        applySlideHeight(
            findViewById<RelativeLayout>(ViewIds.PD_describeDestinationRelativeLayoutId),
            slideOffset,
            describeDestinationHeight,
            describeDestinationTopMargin,
            describeDestinationBottomMargin
        )
        // The origin row and the set-on-map row use the default margins of 0, so their top and
        // bottom margins are forced to 0 at every offset.
        applySlideHeight(
            findViewById<RelativeLayout>(ViewIds.PD_describeOriginRelativeLayoutId),
            slideOffset,
            describeOriginHeight
        )
        applyCollapseOffset(
            slideOffset,
            collapsedTopSpaceHeight,
            findViewById<View>(ViewIds.PD_collapsedTopSpaceId)
        )
        // The collapsed header fades twice as fast as the sheet opens: alpha 1 at offset 0, 0 at
        // offset 0.5, and negative beyond that.
        findViewById<LinearLayout>(ViewIds.PD_collapsedTopLinearLayoutId).alpha = 1 - 2 * slideOffset
        applySlideHeight(
            findViewById<LinearLayout>(ViewIds.PD_setOnMapLinearLayoutId),
            slideOffset,
            setOnMapHeight
        )
        findViewById<RelativeLayout>(ViewIds.PD_suggestionsRelativeLayoutId).alpha = 1F - slideOffset
        findViewById<RelativeLayout>(ViewIds.PD_editAddressRelativeLayoutId).alpha = 1F - slideOffset
        findViewById<OriginConfirmButtonView>(ViewIds.PD_originConfirmViewId).alpha = 1F - slideOffset
        findViewById<FrameLayout>(ViewIds.PD_raiseHandCardId).alpha = 1F - slideOffset
        findViewById<AddRemovePassengersView>(ViewIds.PD_addRemovePassengersViewId).alpha = 1F - slideOffset

        // Floor makes this all-or-nothing: offset 0 gives alpha 1, and any offset above 0, such as
        // 0.3 giving floor(0.7) = 0, hides the bar and scrim.
        val selfAlpha = floor((1 - slideOffset).toDouble()).toFloat()
        findViewById<SubServicesBottomNavigationBar>(ViewIds.PD_subServicesBottomNavigationBarId).alpha =
            selfAlpha
        findViewById<View>(ViewIds.PD_configureSavedLocationsStateTopScrimId).alpha = selfAlpha

        // The light status bar with dark icons is chosen only when the sheet is at least 96%
        // expanded.
        updateStatusBarStyle(slideOffset >= 0.96)

        suggestionsAdapter?.setSlideOffset(slideOffset)
    }

    /**
     * The adapter is created once and attached once, so rebinding keeps the same adapter instance.
     * The final call resets all slide visuals to the collapsed layout.
     */
    override fun bindViewModel(addressesViewModel: MutableLiveData<AddressesViewModel>) {
        binding.rideLiveData = addressesViewModel

        if (suggestionsAdapter == null) {
            suggestionsAdapter = AddressSuggestionsAdapterNew(
                context, addressesViewModel, screenWidth, screenHeight
            )
        }
        if (binding.suggestionsList.adapter == null) {
            binding.suggestionsList.adapter = suggestionsAdapter
        }
        applySlideOffset(0f)
    }

    override fun getStateToPerformCloseAction(): Int {
        return BottomSheetHelper.closeActionDefault(this)
    }

    /**
     * Scales the view's height and the given margins by slideOffset and truncates to Int. For
     * example, maxHeight 100, topMargin 16 and offset 0.5 give height 50 and top margin 8. A null
     * margin argument leaves that margin unchanged, while the default 0 sets it to 0.
     */
    private fun applySlideHeight(
        view: View,
        slideOffset: Float,
        maxHeight: Int,
        topMargin: Int? = 0,
        bottomMargin: Int? = 0
    ) {
        // The alpha is set here as well, so callers get fade and resize together.
        view.alpha = slideOffset
        val height = (maxHeight * slideOffset).toInt()
        val layoutParams = view.layoutParams as MarginLayoutParams
        layoutParams.height = height
        topMargin?.let {
            val newMargin = (it * slideOffset).toInt()
            layoutParams.setMargins(
                layoutParams.leftMargin, newMargin, layoutParams.rightMargin, layoutParams.bottomMargin
            )
        }
        bottomMargin?.let {
            val newMargin = (it * slideOffset).toInt()
            layoutParams.setMargins(
                layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, newMargin
            )
        }
        view.layoutParams = layoutParams
        logger.debug(
            "changeSlidingUpHeight offsetHeight:  " + height + " alpha: " + view.alpha + " layoutParams " + layoutParams + " " + view
        )
    }

    /**
     * The opposite of applySlideHeight: the height is (1 - offset) * maxHeight, so a 48 px spacer
     * is 36 px at offset 0.25 and 0 at offset 1. Its alpha matches the collapsed header, reaching
     * 0 at offset 0.5.
     */
    private fun applyCollapseOffset(slideOffset: Float, maxHeight: Int, view: View) {
        val collapseValue = (1 - slideOffset) * maxHeight
        view.alpha = 1 - 2 * slideOffset
        val height = collapseValue.toInt()
        logger.debug("offsetHeight:  " + height + " alpha: " + view.alpha)
        val layoutParams = view.layoutParams
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    /**
     * From API 23 (M) the light case sets the light-status-bar UI flag. Below that level it only
     * sets a grey bar color, since that flag is not available there. The dark case leaves the
     * light flag out and restores status_bar_color. Both cases keep the layout-stable and
     * fullscreen flags, so content stays drawn behind the status bar.
     */
    private fun updateStatusBarStyle(isLightStatus: Boolean) {
        if (isLightStatus) {
            // Light status bar with dark text
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (context as Activity).window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                setStatusBarColor(R.color.color_grey70)
            }
        } else {
            //Dark status bar with light text
            (context as Activity).window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setStatusBarColor(R.color.status_bar_color)
        }
    }

    @ColorInt
    private fun resolveColor(@ColorRes colorRes: Int): Int {
        return ContextCompat.getColor(context, colorRes)
    }

    /**
     * The window color is written only when it differs from the resolved color, so repeated slide
     * callbacks do not reassign it.
     */
    fun setStatusBarColor(@ColorRes colorId: Int) {
        val window = (context as Activity).window
        val color = resolveColor(colorId)
        if (window.statusBarColor != color) {
            window.statusBarColor = color
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(PickupDropoffBottomView::class.java)

        /**
         * Read from the application's cached account response on each access. It is null when
         * there is no response or when any step from account to name is null.
         */
        private val riderFirstName: String?
            get() {
                val response: GetAccountResponse? =
                    ViaRiderApplication.getInstance().responseManager2.getAccountResponse()
                var personName: PersonName? = null
                if (response != null) {
                    personName = response.riderAccount?.riderProfile?.name
                }
                return personName?.firstName
            }

        /**
         * Runs when the swap transition animation ends and tells the view model that the swap is
         * complete.
         */
        private fun onSwapAnimationEnd(
            pickupDropoffBottomView: PickupDropoffBottomView, event: Any?
        ) {
            pickupDropoffBottomView.viewModel.onSwapFinished()
        }
    }

    override fun setViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        super.setViewModel(viewModel)
        // The view model LiveData must already hold a value here, otherwise the non-null assertion
        // throws.
        binding.suggestionLiveData = viewModel.value!!.viewActionLiveData
        // The sub-services model is created per call, using the application and the host activity.
        // bottomSheetPeekHeight later reads its banner visibility.
        subServicesHelper =
            SubServicesViewModel.create(context.applicationContext as Application, context as FragmentActivity)
        binding.subServices = subServicesHelper
        // The binding observes with the host activity lifecycle, so it stops when the activity
        // is destroyed.
        binding.lifecycleOwner = context as FragmentActivity
    }

    /**
     * After binding, visibilities and the title style are refreshed from the model. When
     * destination-first search is on and the sheet is expanded, the keyboard layout listener is
     * detached and the padding reset, so the list is not padded while the peek height is sized to
     * it.
     */
    override fun onViewModelBound(addressesViewModel: AddressesViewModel?) {
        super.onViewModelBound(viewModel)
        setBindingVisibilities(addressesViewModel)
        updateTitleTypeface()
        if (RepositoriesContainer.getInstance().settingsManager.isDestinationFirst() && viewModel.isBottomSheetExpanded()) {
            bottomSheetHelper.removeLayoutListener()
            bottomSheetHelper.resetPadding()
        }
    }

    /**
     * Puts the collapsed visuals back and shows the state arrow without dispatching any
     * state-machine event.
     */
    fun resetBottomSheetState() {
        applySlideOffset(0f)
        binding.ivBottomSheetStateArrowButton.visibility = VISIBLE
    }

    override fun getStateTransitionAnimation(
        fromState: State<*>?, toState: State<*>?
    ): AnimationTransition? {
        // The swap animation is used for every transition out of SwapOriginToDestinationState, but
        // out of SwapDestinationToOriginState only when the target is an edit-address state. All
        // other transitions get no animation.
        return if (fromState is SwapOriginToDestinationState
            || (fromState is SwapDestinationToOriginState
                    && toState is EditIdleAddressStateInterface)
        ) {
            AnimationTransition(swapAnimator, null) {
                onSwapAnimationEnd(
                    this@PickupDropoffBottomView,
                    it
                )
            }
        } else {
            null
        }
    }

    /**
     * Has side effects: when expanded it may reset padding, update cached counts and notify the
     * height observer. When not expanded it returns the last cached value.
     */
    val bottomSheetPeekHeight: Int
        get() {
            if (viewModel.isBottomSheetExpanded()) {
                val isDestinationSearch =
                    RepositoriesContainer.getInstance().settingsManager.isDestinationFirst()
                if (isDestinationSearch) {
                    bottomSheetHelper.resetPadding()
                    // One suggestion item is inflated and measured, and every row is assumed to
                    // have that height. The list height is count times item height.
                    val itemView =
                        LayoutInflater.from(context).inflate(R.layout.layout_suggestions_item_new, null, false)
                    val itemLayoutHeight = measureHeight(itemView)
                    val suggestions = viewModel.addressSuggestionsList

                    val suggestionListItemCount = suggestions.size

                    val listHeight = suggestionListItemCount * itemLayoutHeight

                    val showSubService = subServicesHelper != null && subServicesHelper!!.isBannerVisible()
                    val subServiceHeight = if (showSubService) {
                        context.resources.getDimensionPixelSize(R.dimen.sub_service_selector_height)
                    } else {
                        0
                    }

                    val addExtraPassengerVisibility = viewModel.addExtraPassengerVisibility
                    val isExtraPassenger = addExtraPassengerVisibility == View.VISIBLE

                    val extraPassengerSelectorHeight = if (isExtraPassenger) {
                        val extraPassengerSelector =
                            findViewById<AddRemovePassengersView>(ViewIds.PD_addRemovePassengersViewId)
                        // The passenger selector's existing measured height is used, not a fresh
                        // measure, and it counts only when VISIBLE.
                        getVisibleHeight(extraPassengerSelector)
                    } else {
                        0
                    }

                    val collapsedHeight =
                        measureHeight(findViewById<LinearLayout>(ViewIds.PD_collapsedTopLinearLayoutId))
                    val selfHeight =
                        measureHeight(findViewById<RelativeLayout>(ViewIds.PD_editAddressRelativeLayoutId))
                    // For example, header 120 + edit block 200 + passengers 0 + banner 0 gives a
                    // base of 320. With 3 items of 64 px the new peek height is 512.
                    basePeekHeight = collapsedHeight +
                            selfHeight + extraPassengerSelectorHeight + subServiceHeight
                    val newPeekHeight = basePeekHeight + listHeight

                    logger.debug(
                        "adding list height in DO first collapsed listHeight: " +
                                listHeight + " " + suggestionListItemCount + " items newPeekHeight " +
                                newPeekHeight + " bottomSheetPeekHeight " + peekHeight + " " +
                                (isExtraPassenger) + " " + viewModel.currentState().javaClass
                    )

                    val prevCount = lastSuggestionCount

                    // The observer is notified only in the set-destination state, for 1 to 3
                    // items, after a first count has been recorded, and when the item count and
                    // the height move the same way. For example, going from 2 to 3 items with the
                    // height rising from 448 to 512 notifies with 512.
                    if (viewModel.isInSetDestinationState() && suggestionListItemCount in 1..3 && prevCount > 0 &&
                        ((suggestionListItemCount > prevCount && newPeekHeight > peekHeight) ||
                                (suggestionListItemCount < prevCount && newPeekHeight < peekHeight))
                    ) {
                        onViewHeightChangeObserver?.onChanged(newPeekHeight)
                        peekHeight = newPeekHeight
                        lastSuggestionCount = suggestionListItemCount
                    } else if (lastSuggestionCount == 0) {
                        peekHeight = newPeekHeight
                        lastSuggestionCount = suggestionListItemCount
                    } else {
                        // Other cases update the height but keep the old count, so later
                        // comparisons still use the last notified count.
                        peekHeight = newPeekHeight
                    }
                } else {
                    // Without destination-first search, the peek height is the measured height of
                    // the whole address container.
                    peekHeight =
                        measureHeight(findViewById<LinearLayout>(ViewIds.PD_llAddressBottomId))
                }
            }
            return this.peekHeight
        }

    /**
     * Uses the measuredHeight from the last measure pass. Views that are INVISIBLE or GONE count
     * as 0.
     */
    private fun getVisibleHeight(view: View): Int {
        return if (view.visibility == VISIBLE) {
            view.measuredHeight
        } else {
            0
        }
    }

    /**
     * Measures at exactly the screen width and at most the screen height. The view's measured size
     * is overwritten as a side effect.
     */
    private fun measureHeight(view: View): Int {
        view.measure(
            MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }

    /**
     * A null model leaves every visibility as it was. The collapsed header is GONE whenever the
     * model reports the sheet half-expanded.
     */
    private fun setBindingVisibilities(addressesViewModel: AddressesViewModel?) {
        logger.debug("setBindingVisibilities")
        addressesViewModel?.let {
            binding.pickupAddressView.visibility =
                it.readOnlyOriginAddressVisibility
            binding.favoriteSuggestionName.visibility = it.originSuggestionsVisibility
            binding.originSubtitleText.visibility = it.originDescriptionVisibility
            binding.destinationHintText.visibility =
                it.destinationDescriptionVisibility
            binding.rlAddress.visibility =
                it.addressSuggestionsListVisibility
            binding.pbProgressBarAddresses.visibility =
                it.addressSuggestionsProgressVisibility
            binding.confirmButton.visibility = it.dropoffConfirmVisibility
            binding.idleMapView.originConfirmButton.visibility = it.originConfirmButtonVisibility
            binding.passengersView.visibility =
                it.addExtraPassengerVisibility
            binding.llExpandedTop.visibility = it.addressBottomVisibility
            binding.llCollapsedTop.visibility =
                if (it.isAddressBottomSheetHalfExpanded) GONE else View.VISIBLE
            binding.locationIconView.visibility = it.originSetVisibility
            binding.originButton.visibility = it.originPickupVisibility
        }
    }

    /**
     * Visibilities are refreshed and the arrow shown for every state except STATE_EXPANDED. Only
     * the expanded, dragging and collapsed states also dispatch the state to the state machine and
     * change the keyboard handling.
     */
    override fun onStateChanged2(bottomSheet: View, newState: Int) {
        setBindingVisibilities(viewModel)
        binding.ivBottomSheetStateArrowButton.visibility =
            if (newState == BottomSheetBehavior.STATE_EXPANDED) GONE else VISIBLE
        when (newState) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                // Expanding reattaches the keyboard padding listener and forces the visuals to
                // offset 1, in case slide callbacks stopped short of it.
                bottomSheetHelper.reattachLayoutListener()
                StateMachineHolder.getStateMachine()
                    .dispatch(
                        Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                            .setPayload(newState)
                    )
                keyboardHideRequested = false
                applySlideOffset(1f)
            }

            BottomSheetBehavior.STATE_DRAGGING -> {
                StateMachineHolder.getStateMachine()
                    .dispatch(
                        Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                            .setPayload(newState)
                    )
                // Dragging removes focus from both address fields and hides the keyboard only on
                // the first drag callback.
                binding.originEditText.clearFocus()
                binding.destinationEditText.clearFocus()
                if (!keyboardHideRequested) {
                    keyboardHideRequested = true
                    KeyboardUtils.hideKeyboard(context, bottomSheet)
                }
            }

            BottomSheetBehavior.STATE_COLLAPSED -> {
                keyboardHideRequested = false
                // Collapsing detaches the listener before the padding reset, so the padding is not
                // re-applied, and then snaps the visuals to offset 0.
                bottomSheetHelper.removeLayoutListener()
                KeyboardUtils.hideKeyboard(
                    context,
                    findViewById<CustomEditText>(
                        ViewIds.PD_etDestinationAddressId
                    )
                )

                StateMachineHolder.getStateMachine()
                    .dispatch(
                        Event.Builder(PickupDropoffBottomStateChangedEvent::class.java)
                            .setPayload(newState)
                    )

                bottomSheetHelper.resetPadding()
                applySlideOffset(0f)
            }
        }
    }

    private fun getUserFirstName(): String? {
        return ObjectUtils.resolveOrNull { riderFirstName }
    }

    /**
     * The subtitle is hidden first, so only the greetings that show a name reveal it again. Hours
     * follow HOUR_OF_DAY: 5–11 morning, 12–15 rotating greeting, 16–18 afternoon, 19–21 evening,
     * and 22–4 night.
     */
    private fun setHeaderTitleText(incrementNextGreetingIndex: Boolean) {
        findViewById<CustomTextView>(ViewIds.PD_tvHeaderSubtitleId).visibility = GONE

        val cal = Calendar.getInstance()
        val hour = cal[Calendar.HOUR_OF_DAY]

        when (hour) {
            in 5..11 -> {
                findViewById<CustomTextView>(ViewIds.PD_tvHeaderTitleId).text =
                    context.getString(R.string.good_morning)
            }

            in 12..15 -> {
                // The current greeting is shown before the index advances. With 4 entries, index 3
                // wraps to 0.
                val (text, showName) = getGreetingList()[greetingIndex]
                findViewById<CustomTextView>(ViewIds.PD_tvHeaderTitleId).text = text
                if (incrementNextGreetingIndex) {
                    greetingIndex =
                        if (getGreetingList().size == greetingIndex + 1) 0 else greetingIndex + 1
                }
                if (showName) {
                    val riderFirstName = getUserFirstName()
                    TextDisplayUtils.bindTextOrHide(
                        findViewById<CustomTextView>(ViewIds.PD_tvHeaderSubtitleId), riderFirstName
                    )
                }
            }

            in 16..18 -> {
                findViewById<CustomTextView>(ViewIds.PD_tvHeaderTitleId).text =
                    context.getString(R.string.good_afternoon)
            }

            in 19..21 -> {
                findViewById<CustomTextView>(ViewIds.PD_tvHeaderTitleId).text =
                    context.getString(R.string.good_evening)
            }

            else -> {
                findViewById<CustomTextView>(ViewIds.PD_tvHeaderTitleId).text =
                    context.getString(R.string.good_night)
            }
        }
    }

    /**
     * Each call advances the midday greeting rotation, unlike the call from init.
     */
    fun refreshHeaderTitle() {
        setHeaderTitleText(true)
    }

    /**
     * The larger bold title is used when the user is in zone or the sheet is half-expanded. The
     * font family is set after the text appearance, so the style does not override it.
     */
    private fun updateTitleTypeface() {
        if (viewModel.isUserInZone() || viewModel.isAddressBottomSheetHalfExpanded) {
            TextViewCompat.setTextAppearance(binding.tvHeaderTitle, R.style.TextAndroidH3)
            binding.tvHeaderTitle.setFontFamily(context.getString(R.string.typeface_bold))
        } else {
            TextViewCompat.setTextAppearance(binding.tvHeaderTitle, R.style.TextAndroidSubtitle1)
            binding.tvHeaderTitle.setFontFamily(context.getString(R.string.typeface_medium))
        }
    }

    /**
     * Holds the single observer registered by setOnViewHeightChangeObserver. It stays null until
     * one is set, and then it is simply skipped.
     */
    private var onViewHeightChangeObserver: Observer<Int>? = null
}
