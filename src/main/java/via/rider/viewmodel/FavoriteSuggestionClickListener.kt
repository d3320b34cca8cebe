/*
 * Opens the favorite pickup/dropoff screen prefilled from a tapped suggestion's favorite, and
 * tells the addresses view model which side the tap came from. On a safe click it resets the
 * favorite's type and packs the favorite and its coordinates into an intent. It posts that intent
 * as a start-activity view action, then dispatches an origin or destination event chosen by
 * isOrigin.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.Intent
import android.view.View
import via.rider.activities.FavoritePickupDropoffActivity
import via.rider.components.SafeClickListener
import via.rider.model.SerializableSuggestion
import via.rider.statemachine.events.idle.AddDestinationToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.events.idle.AddOriginToFavoriteAddressPlaceDetailsResponseEvent
import via.rider.statemachine.viewaction.IntentViewActionPayload
import via.smvvm.ViewAction

class FavoriteSuggestionClickListener(private val suggestion: SerializableSuggestion, private val addressesViewModel: AddressesViewModel, private val isOrigin: Boolean) : SafeClickListener() {

    override fun onSafeClick(view: View?) {
        // The type is overwritten before the extras are built, so both the type extra and the
        // serialized favorite carry the new value.
        suggestion.serializableFavorite?.type = 0
        val intent = Intent(addressesViewModel.getApplication<Application>(), FavoritePickupDropoffActivity::class.java)
        intent.putExtra("extra.favorite.action", 1)
        intent.putExtra("extra.favorite.address.type", suggestion.serializableFavorite.type)
        intent.putExtra("extra.start.from.suggestions.bar", true)
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", suggestion.serializableFavorite.latLng.lat)
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", suggestion.serializableFavorite.latLng.lng)
        intent.putExtra("extra.favorite", suggestion.serializableFavorite)
        addressesViewModel.postViewAction(ViewAction("start_activity", IntentViewActionPayload(intent, 5)))
        // Dispatched only after the start-activity view action has been posted, and always with a
        // null payload.
        addressesViewModel.dispatchEventOfClassWithPayload(if (isOrigin) AddOriginToFavoriteAddressPlaceDetailsResponseEvent::class.java else AddDestinationToFavoriteAddressPlaceDetailsResponseEvent::class.java, null)
    }
}
