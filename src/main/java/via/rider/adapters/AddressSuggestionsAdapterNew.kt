/*
 * Binds the pickup and dropoff suggestion rows to whichever AddressesViewModel the LiveData holds
 * at each call. The list keeps no copy of its own and reads as empty while the holder is empty.
 * Header rows show only a section title and take no clicks. Place rows show a name and a
 * description and have two click targets: the row itself and the end icon. The sheet's drag offset
 * is stored and applied as every row's alpha, so each change of offset rebinds all rows.
 */
package via.rider.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.components.CustomTextView
import via.rider.model.AddressType
import via.rider.model.SerializableSuggestion
import via.rider.model.SuggestionType
import via.rider.statemachine.events.idle.ClickAddDestinationSuggestionToFavoriteEvent
import via.rider.statemachine.events.idle.ClickAddOriginSuggestionToFavoriteEvent
import via.rider.viewmodel.AddressesViewModel
import via.statemachine.Event

/**
 * The address suggestions list of the pickup / dropoff sheet: rows are read from the current view model's
 * suggestions, a click is handed back to the view model, and the rows fade in as the sheet
 * is dragged open.
 */
class AddressSuggestionsAdapterNew(
    private val context: Context,
    private val addressesViewModel: LiveData<AddressesViewModel>,
    private val screenWidth: Int,
    private val screenHeight: Int
) : RecyclerView.Adapter<AddressSuggestionsAdapterNew.SuggestionViewHolder>() {

    /**
     * Last sheet offset, used directly as row alpha; the initial 0 keeps rows invisible until the
     * sheet reports a drag.
     */
    private var slideOffset = 0f

    /**
     * Read afresh on every access; a new list reaches the screen only after the owner calls a
     * notify method.
     */
    private val suggestions: List<SerializableSuggestion>
        get() = addressesViewModel.value?.addressSuggestionsList ?: emptyList()

    fun setSlideOffset(slideOffset: Float) {
        // Equal offsets are ignored, so repeated drag callbacks with the same value cause no full
        // rebind.
        if (this.slideOffset != slideOffset) {
            this.slideOffset = slideOffset
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = suggestions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_suggestions_item_new, parent, false)
        // Rows are at least as wide as the screen.
        view.minimumWidth = screenWidth
        return SuggestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        holder.bind(suggestions[position], position)
    }

    inner class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val arrowIcon: ImageView = itemView.findViewById(R.id.arrowIcon)
        private val titleText: CustomTextView = itemView.findViewById(R.id.titleText)
        private val subtitleText: CustomTextView = itemView.findViewById(R.id.subtitleText)

        fun bind(suggestion: SerializableSuggestion, position: Int) {
            // Alpha follows the offset; e.g. 0.5 with the sheet halfway open gives
            // half-transparent rows.
            itemView.alpha = slideOffset
            val favorite = suggestion.serializableFavorite
            // A row with no favourite is drawn as a header even when its type is not a header
            // type, since the name and description below come from the favourite.
            val isHeader = favorite == null || suggestion.suggestionType in HEADER_TYPES
            if (isHeader) {
                titleText.text = context.getString(headerTitle(suggestion.suggestionType))
                subtitleText.visibility = View.GONE
                icon.visibility = View.GONE
                arrowIcon.visibility = View.GONE
                // A recycled view may still hold a place row's listener, so it is cleared.
                itemView.setOnClickListener(null)
                itemView.isClickable = false
                return
            }
            titleText.text = favorite!!.name
            subtitleText.text = favorite.desc
            // An empty or null description hides the second line instead of leaving a blank gap.
            subtitleText.visibility = if (favorite.desc.isNullOrEmpty()) View.GONE else View.VISIBLE
            icon.visibility = View.VISIBLE
            arrowIcon.visibility = View.VISIBLE
            // a place's end icon adds it to the favourites (the favourite mode of the map)
            arrowIcon.setOnClickListener(if (suggestion.suggestionType != SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT) null else View.OnClickListener {
                addressesViewModel.value?.let { viewModel ->
                    val origin = viewModel.currentAddressType == AddressType.PICKUP
                    viewModel.getStateMachine().dispatch(Event.Builder(if (origin) ClickAddOriginSuggestionToFavoriteEvent::class.java
                        else ClickAddDestinationSuggestionToFavoriteEvent::class.java).setPayload(suggestion))
                }
            })
            itemView.setOnClickListener {
                addressesViewModel.value?.let { viewModel ->
                    val addressType = viewModel.currentAddressType ?: AddressType.DROPOFF
                    viewModel.onSuggestionClicked(suggestion, addressType, position)
                }
            }
        }
    }

    /**
     * Null or other types, the suggestion header type included, fall back to the general
     * suggestions title.
     */
    private fun headerTitle(type: SuggestionType?): Int = when (type) {
        SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE -> R.string.suggestions_header_favorites
        SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY -> R.string.suggestions_header_history
        else -> R.string.suggestions_header_suggestions
    }

    companion object {
        /**
         * Types that always render as headers, whether or not a favourite is attached.
         */
        private val HEADER_TYPES = setOf(
            SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE,
            SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY,
            SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION
        )
    }
}
