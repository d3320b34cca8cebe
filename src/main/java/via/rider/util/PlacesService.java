/*
 * One process-wide instance holds the application context and a language code, and init fixes the
 * language from the locale. fetchPlaceDetails turns a GooglePlaceGeocodeRequest's callbacks into a
 * Single. That Single yields an Address with the place's description and coordinates, or fails
 * with GeocodeException.
 */
package via.rider.util;

import android.content.Context;
import android.location.Address;

import androidx.annotation.NonNull;

import java.util.Locale;

import io.reactivex.Single;
import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.google.GeocodedAddressItem;
import via.rider.frontend.request.google.GooglePlaceGeocodeRequest;
import via.rider.exception.GeocodeException;
import via.rider.infra.logging.ViaLogger;

/**
 * The app's access to Google's place data: the language that place and geocoding requests ask for,
 * and the details of a place by id. Place details come from Google's geocoding by place id while Google
 * Play services are present; where they are missing the request fails and callers fall back to their error path.
 */
public class PlacesService {

    private static final ViaLogger logger = ViaLogger.getLogger(PlacesService.class);
    private static PlacesService instance;

    private final Context context;
    private String language;

    private PlacesService(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so two first callers cannot create two instances; later calls ignore their
     * context.
     */
    public static synchronized PlacesService getInstance(@NonNull Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton does
            // not hold an activity alive.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new PlacesService(app);
        }
        return instance;
    }

    /** Takes the language of the current locale for the place requests. */
    public void init() {
        // The language is fixed here; a later change of the default locale is not picked up until
        // init runs again.
        language = Locale.getDefault().getLanguage();
        logger.debug("PlacesService ready, language " + language
                + ", Play services " + (AutofillUtils.isPlayServicesAvailable(context) ? "available" : "missing"));
    }

    /** The language of the place requests: the one taken at init, else the current locale's. */
    @NonNull
    public String getLanguage() {
        return language != null ? language : Locale.getDefault().getLanguage();
    }

    /** The address of the place with this id. */
    @NonNull
    public Single<Address> fetchPlaceDetails(@NonNull String placeId) {
        // Play services are checked when this method is called, not on subscription.
        if (!AutofillUtils.isPlayServicesAvailable(context)) {
            return Single.error(new GeocodeException("No place details for " + placeId + ": Google Play services are missing", null));
        }
        // Google's geocoding by place id gives the place's address and point.
        return Single.create(emitter -> new GooglePlaceGeocodeRequest(placeId,
                ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.string_google_maps_api_key),
                getLanguage(),
                response -> {
                    // Single.create runs its body on each subscription, so each subscriber sends
                    // its own request. Only the first geocoding result is used, and an empty or
                    // missing list fails.
                    GeocodedAddressItem item = response == null || response.getGeocodedAddressList() == null
                            || response.getGeocodedAddressList().isEmpty() ? null : response.getGeocodedAddressList().get(0);
                    // A result without a point fails too, so a successful Address always carries a
                    // latitude and longitude.
                    if (item == null || item.getGeometry() == null || item.getGeometry().getLocation() == null) {
                        emitter.onError(new GeocodeException("No place details for " + placeId, null));
                        return;
                    }
                    // Only the first address line, latitude and longitude are filled; the Address
                    // locale is the current default.
                    Address address = new Address(Locale.getDefault());
                    address.setAddressLine(0, item.getDescription());
                    address.setLatitude(item.getGeometry().getLocation().getLat());
                    address.setLongitude(item.getGeometry().getLocation().getLng());
                    emitter.onSuccess(address);
                },
                error -> emitter.onError(new GeocodeException("No place details for " + placeId, error))).send());
    }
}
