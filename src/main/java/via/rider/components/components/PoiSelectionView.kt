/*
 * Shows the details of a selected point of interest in a bottom sheet. bindPoi reads the current
 * idle state from the addresses view model and picks the origin or destination POI. It logs an
 * impression, fills the title, description, identifier and link views, and passes the POI to a
 * StationAccessibilityViewModel held by the activity. A link click becomes a start_activity view
 * action that carries a web view intent, while the accessibility button starts its own intent
 * directly. After each bind an optional observer is told, so its owner can read
 * getBottomSheetPeekHeight again.
 */
package via.rider.components.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import maacom.saptco.R
import via.rider.activities.GenericWebViewActivity
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.trip.publictransport.PoiDetailsImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PoiViewType
import via.rider.databinding.PoiSelectionBinding
import via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel
import via.rider.infra.logging.ViaLogger
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.rider.util.UrlValidator
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.ViewAction
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionsUtils

class PoiSelectionView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseViewModelView<PoiSelectionBinding, AddressesViewModel>(context,
                                                                   attrs,
                                                                   defStyleAttr) {

    /**
     * The context must be a FragmentActivity or this cast throws; because the provider is scoped
     * to the activity, other views in that activity that ask for this class get the same instance.
     */
    private val poiViewModel =
            ViewModelProvider(context as FragmentActivity).get(StationAccessibilityViewModel::class.java)
    private var heightChangeObserver: Observer<Void?>? = null

    init {
        binding.poiViewModel = poiViewModel
        // Binding to the activity's lifecycle lets LiveData expressions in the layout update while
        // the activity is active.
        binding.lifecycleOwner = this.context as FragmentActivity
    }

    /**
     * Width is forced to availableWidth, and height may be anything up to availableHeight, so text
     * wrapping is measured at the real width.
     */
    private fun measureHeight(view: View): Int {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(this.availableWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(this.availableHeight, View.MeasureSpec.AT_MOST)
        )
        return view.measuredHeight
    }
    override fun getLayoutResourceId() = R.layout.poi_selection_layout

    override fun getDimensions(): List<DimensionSpec>? = DimensionsUtils.getDimensions(this)

    /**
     * Only gives the current height after bindPoi has set the texts and visibilities it depends
     * on.
     */
    fun getBottomSheetPeekHeight() = measureHeight(binding.poiSelectionMain)

    override fun bindViewModel(viewModel: MutableLiveData<AddressesViewModel>) {
        binding.viewModel = viewModel
    }

    /**
     * When you add a POI to a trip, update the UI.  User can select either an origin POI or a
     * destination POI.
     */
    fun bindPoi() {
        // The cast assumes the current state is an IdleState; any other state throws
        // ClassCastException here.
        val idleStatePayload = (viewModel.currentState() as IdleState).payload
        val isOriginSelection = (viewModel.currentState() is SetOriginState)
        val poi = when (isOriginSelection) {
            true -> (idleStatePayload.originPoiEntity)
            else -> (idleStatePayload.destinationPoiEntity)
        }

        EventTracker.getInstance(context).trackAnalyticsLog(
                PoiDetailsImpressionAnalyticsLog(
                        poiEntity = poi,
                        viewType = PoiViewType.Static
                )
        )

        binding.titleView.text = poi.title
        binding.descriptionView.text = poi.description

        // The shared accessibility view model takes this POI, so views bound to poiViewModel show
        // its status.
        poiViewModel.updateStatus(poi)

        // Open the accessibility html page
        binding.accessibilityButton.setOnClickListener {
            // The listener keeps the POI and selection side from this bind; a later bindPoi
            // replaces it.
            openAccessibilityPage(poi, isOriginSelection)
        }

        // If there's only whitespace, don't show the detailed identifier text view.
        if (!TextUtils.isEmpty(poi.detailedIdentifier)) {
            // A null or empty identifier is hidden by the outer check; a blank one such as "  "
            // trims to empty and is hidden here; anything else is shown untrimmed.
            if (!TextUtils.isEmpty(poi.detailedIdentifier.trim { it <= ' ' })) {
                binding.detailedIdentifierView.text = poi.detailedIdentifier
                binding.detailedIdentifierView.visibility = View.VISIBLE
            } else {
                binding.detailedIdentifierView.visibility = View.GONE
            }
        } else {
            binding.detailedIdentifierView.visibility = View.GONE
        }
        // Show the POI's link, if any, and open it on click
        val urlToLoad = poi.linkUrl
        val linkTitle = poi.linkTitle
        if (!TextUtils.isEmpty(urlToLoad)) {
            // With a link title the text reads as the go_to string, then the title; with no title
            // the raw URL takes its place.
            val goToMsg = resources.getString(R.string.go_to)
            if (TextUtils.isEmpty(linkTitle)) {
                binding.linkView.text = "$goToMsg $urlToLoad"
            } else {
                binding.linkView.text = "$goToMsg $linkTitle"
            }
            binding.linkView.setOnClickListener { openLinkUrl(urlToLoad!!,linkTitle) }
            binding.linkView.visibility = View.VISIBLE
        } else {
            binding.linkView.visibility = View.GONE
        }
        // Null is passed because only the fact of a change matters to the observer.
        heightChangeObserver?.onChanged(null)
    }

    private fun openAccessibilityPage(poiEntity: PoiEntity,
                                      isOriginSelection: Boolean) {
        // The click is tracked before the browsing intent starts.
        poiViewModel.trackInfoClick(poiEntity, isOriginSelection)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(poiEntity.accessibilityURL))
        context.startActivity(intent)
    }

    private fun openLinkUrl(urlToLoad: String, activityTitle: String?) {
        // An invalid URL only gets logged, and no screen opens.
        if(UrlValidator.isValid(urlToLoad))
        {
            val intent = Intent(context, GenericWebViewActivity::class.java).apply {
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", urlToLoad)
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                         when(TextUtils.isEmpty(activityTitle)){
                             true -> context.getString(R.string.app_name)
                             else -> activityTitle
                         })
            }
            // The view model's view action handler does the launch instead of this view.
            val payload = IntentViewActionPayload(intent, 19)
            viewModel.sendViewAction(ViewAction("start_activity", payload))
        }
        else{
            LOGGER.error("Couldn't open link, url is invalid: $urlToLoad")
        }
    }

    /**
     * Trigger the PoiSelectionView to resize the bottom sheet.
     */
    fun setOnViewHeightChangeObserver(observer: Observer<Void?>) {
        // Only one observer is kept, and each call replaces the one before.
        heightChangeObserver = observer
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(PoiSelectionView::class.java)
    }
}
