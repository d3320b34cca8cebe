/*
 * Looks up addresses for typed text through a Google geocode request, and builds favorite and
 * place-detail suggestions for the address picker. reverseGeocode picks a bias point,
 * requestGeocode sends the request, and GeocodeResponseListener turns up to ten results into
 * Address objects for the GeocodeListener. The bias point is the device's last location for pickup
 * and favorite lookups when location permission is granted, and the city center otherwise.
 * getFavoriteSuggestions reads home, work and custom favorites from the favorites repository.
 * fetchPlaceDetails resolves a suggestion's place id on an IO thread and reports on the main
 * thread.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.google.GeocodedAddressItem;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.request.google.GoogleGeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.interfaces.GeocodeListener;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.address.trimmer.AddressTrimmer;

public class AddressUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(AddressUtils.class);

    /**
     * Sends the address text, not coordinates, for geocoding. All work is delegated, and the
     * result reaches listener asynchronously, or not at all when city is null.
     */
    public static void reverseGeocode(Context context, String addressString, City city, GeocodeListener listener, AddressType addressType, GoogleApiClient googleApiClient) {
        geocodeWithCurrentLocation(context, addressString, city, listener, addressType, googleApiClient);
    }

    @NonNull
    private static String cityCenterToString(@NonNull City city) {
        // Formats the city center as "lat,lng", the same form latLngToString produces: lat 1.5 and
        // lng 2.5 give "1.5,2.5".
        return city.getCityCenter().getLat() + "," + city.getCityCenter().getLng();
    }

    @NonNull
    private static String latLngToString(@NonNull LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }

    @SuppressLint("MissingPermission")
    private static void geocodeWithCurrentLocation(Context context, String addressString, City city, GeocodeListener listener,
                                                   AddressType addressType, GoogleApiClient googleApiClient) {
        // With no city there is no fallback center, so nothing is sent and the listener is never
        // called.
        if (city == null) {
            return;
        }
        // Starts true so that every address type other than PICKUP and FAVORITE goes to the
        // city-center request below. PICKUP and FAVORITE also go there when location permission is
        // missing.
        boolean requestByCityCenter = true;
        if (addressType.equals(AddressType.PICKUP) || addressType.equals(AddressType.FAVORITE)) {
            if(PermissionHelper.hasPermissions(context, PermissionHelper.LOCATION_PERMISSIONS)) {

                // Cleared before the asynchronous location lookup so the city-center request below
                // is not also sent; the callback then sends exactly one request.
                requestByCityCenter = false;
                //get current location
                LocationProvider.getInstance().getLastLocation(location -> {
                    if (location != null) {
                        requestGeocode(context, addressString, listener, latLngToString(new LatLng(location.getLatitude(), location.getLongitude())));
                    } else {
                        // With no last known location, falls back to the city center so the
                        // listener still gets an answer.
                        requestGeocode(context, addressString, listener, cityCenterToString(city));
                    }
                });
            }
        }

        if (requestByCityCenter) {
            requestGeocode(context, addressString, listener, cityCenterToString(city));
        }
    }

    private static void requestGeocode(Context context, String addressString, GeocodeListener listener, String center) {
        // Every center built in this class is non-null, so a radius of "300" is always sent along
        // with it here; a null center would leave both unset.
        String radius = center != null ? "300" : null;
        GoogleGeocodeRequest geocodeRequest = new GoogleGeocodeRequest(addressString,
                ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key), radius, center, PlacesService.getInstance(context).getLanguage());
        // Request failures report null to the listener, the same value used for an empty result,
        // so callers cannot tell the two apart.
        geocodeRequest.createRequest(new GeocodeResponseListener(listener), error -> {
            logger.error("Illegal response from google maps API");
            if (listener != null) {
                listener.onAddressesFound(null);
            }
        }).send();
    }


    /**
     * Builds the list in a fixed order: home, then work, then custom favorites in the repository's
     * order. requesterId keeps a favorite out of the list, and Integer.MIN_VALUE disables the
     * custom-list filter. Example: requesterId 5 with custom ids 3, 5 and 7 adds only 3 and 7.
     */
    public static List<SerializableFavorite> getFavoriteSuggestions(RepositoriesContainer repositoryManager, int requesterId) {
        List<SerializableFavorite> favoritesSuggestion = new ArrayList<>();
        FavoritesAddressRepository favRep = repositoryManager.getFavoritesAddressRepository();
        // Falls back to the shared container when the given one has no favorites repository.
        if (favRep == null) {
            favRep = RepositoriesContainer.getInstance().getFavoritesAddressRepository();
        }
        SerializableFavorite homeFavorite = favRep.getHomeFavorite(getHomeAddressLabel(repositoryManager));
        // Home is offered only when it has a non-empty name and is not the requester itself; work
        // follows the same rule.
        if (!TextUtils.isEmpty(homeFavorite.getName()) && homeFavorite.getId() != requesterId) {
            favoritesSuggestion.add(homeFavorite);
        }

        SerializableFavorite workFavorite = favRep.getWorkFavorite(getWorkAddressLabel(repositoryManager));
        if (!TextUtils.isEmpty(workFavorite.getName()) && workFavorite.getId() != requesterId) {
            favoritesSuggestion.add(workFavorite);
        }

        List<SerializableFavorite> customFavorites = favRep.getCustomFavoritesOrdered();
        // With the MIN_VALUE sentinel the custom list is added whole, after a ListUtils.isEmpty
        // check, instead of being filtered item by item.
        if (requesterId == Integer.MIN_VALUE) {
            if (!ListUtils.isEmpty(customFavorites)) {
                favoritesSuggestion.addAll(customFavorites);
            }
        } else {
            for (int i = 0; i < customFavorites.size(); i++) {
                if (customFavorites.get(i).getId() != requesterId) {
                    favoritesSuggestion.add(customFavorites.get(i));
                }
            }
        }
        return favoritesSuggestion;
    }

    public static String getHomeAddressLabel(RepositoriesContainer repositoryManager) {
        // Localized home label passed to the repository when reading the home favorite; the work
        // label below is used the same way.
        return repositoryManager.getResources().getString(R.string.favorites_home_address);
    }

    public static String getWorkAddressLabel(RepositoriesContainer repositoryManager) {
        return repositoryManager.getResources().getString(R.string.favorites_work_address);
    }

    @SuppressLint("CheckResult")
    public static void fetchPlaceDetails(Context context, SerializableSuggestion suggestion, PlaceDetailsListener listener) {
        // Does nothing, and never calls listener, when the suggestion has no place id. Otherwise
        // the lookup runs on an RxJava IO thread and both callbacks run on the Android main
        // thread.
        logger.debug("Places request investigation: getPlaceDetailsAndFinish() 1");

        String placeId = suggestion.getPlaceId();

        if (!TextUtils.isEmpty(placeId)) {
            PlacesService.getInstance(context).fetchPlaceDetails(placeId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        // Replaces the first address line with the suggestion's favorite name, so
                        // the returned suggestion carries that name rather than the looked-up
                        // text.
                        address.setAddressLine(0, suggestion.getSerializableFavorite().getName());
                        if (listener != null) {
                            listener.onPlaceDetails(new SerializableSuggestion(address, placeId));
                        }
                    }, e -> {
                        if (listener != null) {
                            listener.onPlaceDetailsError();
                        }
                    });
        }
    }

    public interface PlaceDetailsListener {

        void onPlaceDetails(SerializableSuggestion address);

        void onPlaceDetailsError();
    }

    /**
     * Adapts a geocode web response to the GeocodeListener contract; with a null listener every
     * response is ignored.
     */
    private static class GeocodeResponseListener implements ResponseListener<GoogleGeocodeWebResponse> {

        GeocodeListener listener;
        public GeocodeResponseListener(GeocodeListener listener) {
            this.listener = listener;
        }


        @Override
        public void onResponse(GoogleGeocodeWebResponse response) {
            ArrayList<Address> locationAddresses = new ArrayList<>();

            if (listener != null) {
                // A missing response, a missing list and an empty list all report null rather than
                // an empty list.
                if (response == null || response.getGeocodedAddressList() == null || response.getGeocodedAddressList().isEmpty()) {
                    listener.onAddressesFound(null);
                } else {
                    // Caps the results at ten: a response of 14 items yields Address objects for
                    // items 0 to 9 only.
                    for (int i = 0; i < response.getGeocodedAddressList().size() && i < 10; i++) {
                        Bundle bundle = new Bundle();
                        GeocodedAddressItem geocodedAddress = response.getGeocodedAddressList().get(i);
                        // The place id travels in the Address extras under this key, so each
                        // Address carries its id alongside its text.
                        bundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", geocodedAddress.getPlaceId());
                        Address address = new Address(Locale.getDefault());
                        // The description is shortened by AddressTrimmer and stored as the feature
                        // name. The Address uses the device's default locale.
                        address.setFeatureName(AddressTrimmer.getInstance().trim(geocodedAddress.getDescription()));
                        address.setExtras(bundle);
                        locationAddresses.add(address);
                    }

                    listener.onAddressesFound(locationAddresses);
                }
            }
        }
    }
}
