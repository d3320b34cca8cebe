package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import via.rider.frontend.response.GoogleGeocodeWebResponse;
import via.rider.frontend.response.SnapToRoadResponse;

/**
 * Google's web services that the app calls directly (not through the rider server): text search
 * and geocoding of typed addresses, and snapping a point to the nearest road. GET calls with the
 * API key as a query parameter; the base URL is the network module's Google base URL.
 */
public interface GoogleApi {

    /** Places text search: the places matching {@code query}, biased to {@code radius} metres around {@code location} ("lat,lng"). */
    @GET("maps/api/place/textsearch/json")
    Call<GoogleGeocodeWebResponse> searchText(@Query("query") String query, @Query("key") String key,
                                             @Query("radius") String radius, @Query("location") String location,
                                             @Query("language") String language);

    /** Geocoding: the places matching the address. */
    @GET("maps/api/geocode/json")
    Call<GoogleGeocodeWebResponse> geocode(@Query("address") String address, @Query("key") String key);

    /** Google's reverse geocoding: the addresses at a "lat,lng" point, nearest first. */
    @GET("maps/api/geocode/json")
    Call<GoogleGeocodeWebResponse> reverseGeocode(@Query("latlng") String latLng, @Query("key") String key,
                                                  @Query("language") String language);

    /** Geocoding by place id: the place that a search answer named ({@code place_id}), with its point. */
    @GET("maps/api/geocode/json")
    Call<GoogleGeocodeWebResponse> geocodePlace(@Query("place_id") String placeId, @Query("key") String key,
                                                @Query("language") String language);

    /** Roads: the given path ("lat,lng|lat,lng...") snapped to roads. */
    @GET("v1/snapToRoads")
    Call<SnapToRoadResponse> snapToRoads(@Query("path") String path, @Query("interpolate") boolean interpolate,
                                         @Query("key") String key);
}
