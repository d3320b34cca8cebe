/*
 * Shows a card warning that the rider's email is not verified, switching between a narrow
 * collapsed state, where the view is invisible, and a full-width expanded state that shows the
 * warning text and a refresh button. initViews measures the view once, pins the container height
 * and then collapses. Attaching to a window starts observing account responses, and each account
 * update or view-model change runs updateVisibility, which expands or collapses from the view
 * model's emailVerificationVisibility. The refresh click listener is installed by setTopOffset and
 * starts a five-second poll that collapses the card once the account reads verified. getDimensions
 * reports the space the card takes at the top of the screen.
 */
package via.rider.components.components

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.transition.AutoTransition
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.databinding.EmailNotVerifiedComponentBinding
import via.rider.frontend.entity.verification.VerificationState
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ObjectUtils
import via.rider.repository.repository.RepositoriesContainer
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType

class EmailVerificationWarningViewNew @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseViewModelView<EmailNotVerifiedComponentBinding, AddressesViewModel>(context, attrs, defStyleAttr) {

    /**
     * Set in initViews from a dimension resource; the card width while collapsed.
     */
    private var collapsedWidth: Int = 0
    /**
     * Screen width minus the toolbar payment margin on both sides, e.g. 1080 px with a 16 px
     * margin gives 1048 px.
     */
    private var expandedWidth: Int = 0

    /**
     * Null until the first collapse in initViews; while null, both collapse and expand run their
     * transition.
     */
    private var appearanceState: AppearanceState? = null
    private lateinit var fadeTransition: Fade
    private lateinit var revealTransition: TransitionSet
    /**
     * Remembers the owner already observed, so attaching again under the same owner does not
     * register a second observer.
     */
    private var accountObserverOwner: LifecycleOwner? = null

    companion object {
        private val logger = ViaLogger.getLogger(EmailVerificationWarningViewNew::class.java)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.email_not_verified_component_layout
    }

    override fun initViews() {

        elevation = resources.getDimension(R.dimen.view_default_elevation)
        binding.card.radius = resources.getDimensionPixelSize(R.dimen.view_default_radius).toFloat()
        setupTransitions()

        expandedWidth = resources.displayMetrics.widthPixels - resources.getDimensionPixelOffset(R.dimen.toolbar_payment_margin) * 2

        val widthSpec = View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(resources.displayMetrics.heightPixels, View.MeasureSpec.AT_MOST)

        // Measures against the screen bounds with AT_MOST so the view takes its content size; this
        // runs before the text and button are set to GONE, so the pinned container height keeps
        // room for the expanded content.
        measure(widthSpec, heightSpec)

        val layoutParams = binding.container.layoutParams as FrameLayout.LayoutParams
        layoutParams.height = measuredHeight
        binding.container.layoutParams = layoutParams

        binding.btnRefresh.visibility = View.GONE
        binding.tvWarning.visibility = View.GONE

        collapsedWidth = resources.getDimensionPixelOffset(R.dimen.email_verification_warning_collapsed_width)
        // appearanceState is still null here, so this applies the collapsed layout and leaves the
        // view invisible.
        collapse()

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        observeAccountResponse()
    }

    fun setTopOffset(topMargin: Int) {
        applyTopMargin(topMargin)
    }

    override fun onViewModelChanged(viewModel: AddressesViewModel?) {
        super.onViewModelChanged(viewModel)
        // Re-evaluates expand or collapse each time a new view model arrives.
        updateVisibility()
    }

    @JvmOverloads
    fun collapse(doOnEnd: TransitionListenerAdapter? = null) {
        // When already collapsed, no transition runs; the listener gets onTransitionEnd at once
        // with a fresh, empty TransitionSet, so callers that chain work on the end still continue.
        if (AppearanceState.COLLAPSED != appearanceState) {
            appearanceState = AppearanceState.COLLAPSED

            applyAppearance(doOnEnd)
        } else doOnEnd?.onTransitionEnd(TransitionSet())
    }

    @JvmOverloads
    fun expand(doOnEnd: TransitionListenerAdapter? = null) {
        if (appearanceState != AppearanceState.EXPANDED) {
            appearanceState = AppearanceState.EXPANDED
            applyAppearance(doOnEnd)
        } else doOnEnd?.onTransitionEnd(TransitionSet())
    }


    override fun getDimensions(): List<DimensionSpec> {

        // Collapsing leaves the view INVISIBLE, so it reports zero size. When visible, height is
        // the card's measured height plus the top margin dimension twice, e.g. a 120 px card and
        // an 8 px margin give 136 px.
        return if (visibility == View.VISIBLE) {
            val componentHeight = binding.card.measuredHeight + 2 * resources.getDimensionPixelSize(R.dimen.email_verification_top_margin)
            logger.debug("EmailVerificationWarningViewNew getDimensions height: $componentHeight")
            listOf(
                DimensionSpec(
                    EmailVerificationWarningViewNew::class.java,
                    DimensionType.TOP,
                    componentHeight,
                    measuredWidth
                )
            )
        } else {
            listOf(
                DimensionSpec(
                    EmailVerificationWarningViewNew::class.java,
                    DimensionType.TOP,
                    0, 0
                )
            )
        }
    }

    //region Timer
    private var timer: CountDownTimer? = null

    /**
     * Restarts any running poll, then checks the account response about once a second for five
     * seconds. It reads the current response rather than requesting one, and collapses on the
     * first tick that sees VERIFIED.
     */
    private fun startVerificationPolling() {
        if (isTimerRunning) {
            cancelTimer()
        }

        timer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val emailVerificationState = ViaRiderApplication.getInstance().responseManager2.getAccountResponse()?.riderAccount?.emailVerificationState?.state
                if (emailVerificationState == VerificationState.VERIFIED) {
                    cancelTimer()
                    collapse()
                    return
                }
            }

            override fun onFinish() {
                // Clearing the field lets isTimerRunning report false after the five seconds run
                // out.
                timer = null
            }

        }

        timer!!.start()
    }

    private val isTimerRunning
        get() = timer != null
    //endregion

    override fun bindViewModel(liveData: MutableLiveData<AddressesViewModel>) {
        binding.setViewModel(liveData)
    }

    // region Animation

    private fun updateVisibility() {
        // The warning title is set only when the view goes from not visible to visible, so a later
        // account update does not replace the text while the card is shown.
        if (viewModelLiveData?.value?.emailVerificationVisibility == View.VISIBLE) {
            val previousIsVisible = visibility == View.VISIBLE
            if (!previousIsVisible) setEmailVerificationWarningText(ObjectUtils.resolveOrNull { RepositoriesContainer.getInstance().responseManager.getAccountResponse()?.riderAccount?.emailVerificationState?.warningTitle })
            expand()
        } else collapse()
    }

    private fun shakeIcon() {
        // Swings the icon between -30° and 30° for 100 ms per pass, with five reversing repeats
        // (six passes, about 600 ms); the end listener resets rotation to 0 so the icon is not
        // left tilted.
        val animator = ObjectAnimator.ofFloat(binding.ivAttention, "rotation", -30f, 30f).setDuration(100)
        animator.repeatCount = 5
        animator.repeatMode = ValueAnimator.REVERSE
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                binding.ivAttention.rotation = 0f
            }
        })
        animator.start()
    }

    private fun applyAppearance(doOnEnd: TransitionListenerAdapter? = null) {
        val layoutParams = binding.card.layoutParams

        // beginDelayedTransition is called before the layout params and visibility change, so the
        // transition captures the old state and animates to the new one.
        when (appearanceState) {
            AppearanceState.COLLAPSED -> {
                val transition = AutoTransition()
                transition.duration = 150
                if (doOnEnd != null) {
                    transition.addListener(doOnEnd)
                }
                TransitionManager.beginDelayedTransition(this, transition)
                layoutParams.width = collapsedWidth
                binding.card.layoutParams = layoutParams

                // INVISIBLE keeps the view's layout space while hiding it.
                visibility = View.INVISIBLE
                binding.tvWarning.visibility = View.GONE
                binding.btnRefresh.visibility = View.GONE
            }
            AppearanceState.EXPANDED -> {
                // doOnEnd is attached to the shared revealTransition built in setupTransitions.
                doOnEnd?.let(revealTransition::addListener)
                TransitionManager.beginDelayedTransition(this, revealTransition)
                layoutParams.width = expandedWidth
                binding.card.layoutParams = layoutParams

                visibility = View.VISIBLE
                binding.tvWarning.visibility = View.VISIBLE
                binding.btnRefresh.visibility = View.VISIBLE
            }
            null -> {}
        }
    }

    private fun observeAccountResponse() {
        // The observer uses the lifecycle of the screen hosting this view, so it is removed when
        // that screen is destroyed. The process lifecycle is used only when no such owner exists.
        val owner = findViewTreeLifecycleOwner() ?: ProcessLifecycleOwner.get()
        // A re-attach under the same lifecycle owner keeps the existing observer.
        if (owner == accountObserverOwner) return
        accountObserverOwner = owner
        RepositoriesContainer.getInstance().responseManager.observeAccount(owner) {
            updateVisibility()
        }

    }

    /**
     * Public so callers can stop the poll; cancelling before the timer finishes still clears the
     * field.
     */
    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    private fun setupTransitions() {
        // Inner set: a fade (300 ms, starting after 100 ms) and a 500 ms bounds change run
        // together. The icon shakes whether the set ends or is cancelled.
        val changeBoundsTransition = TransitionSet().apply {
            addTransition(Fade().apply {
                duration = 300
                startDelay = 100
            })
            addTransition(ChangeBounds().apply {
                duration = 500
            })
            ordering = TransitionSet.ORDERING_TOGETHER
            addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    shakeIcon()
                }

                override fun onTransitionCancel(transition: Transition) {
                    super.onTransitionCancel(transition)
                    shakeIcon()
                }
            })
        }

        // The reveal first fades for 300 ms, not including the refresh button, and then runs the
        // inner set, about 800 ms in all.
        revealTransition = TransitionSet().apply {
            fadeTransition = Fade().apply {
                duration = 300
            }
            fadeTransition.removeTarget(binding.btnRefresh)
            addTransition(fadeTransition)
            addTransition(changeBoundsTransition)
            ordering = TransitionSet.ORDERING_SEQUENTIAL
        }
    }

    private fun applyTopMargin(topMargin: Int) {
        binding.btnRefresh.setOnClickListener {
            startVerificationPolling()
            (viewModel as AddressesViewModel).onRefreshEmailVerificationClick(it)
        }

        val lp = binding.card.layoutParams as ViewGroup.MarginLayoutParams
        // The card's top margin is the given offset plus the email verification top margin, e.g.
        // 40 + 8 = 48 px.
        lp.topMargin = topMargin + resources.getDimensionPixelSize(R.dimen.email_verification_top_margin)
    }

    fun setEmailVerificationWarningText(text: String?) {
        binding.tvWarning.text = text
    }

    // endregion

    private enum class AppearanceState {
        COLLAPSED,
        EXPANDED,
    }

}
