/*
 * Reads and writes the current city as one object in its own preferences store, and always answers
 * a city on read.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.location.City;
import via.rider.infra.repository.BaseRepository;

/**
 * The rider's current city. Never answers null: before any city is saved (or after a null city is
 * saved) it answers a city whose id is {@link #EMPTY_CITY_ID}.
 */
public class CityRepository extends BaseRepository {

    /**
     * Public so callers can recognise the placeholder city by comparing getCity().getId() with it.
     */
    public static final long EMPTY_CITY_ID = 0L;
    private static final String CITY_PREFS = "via.rider.repository.CITY_PREFS";
    private static final String CITY = "via.rider.repository.CITY";

    public CityRepository(@NonNull Context context) {
        super(context, CITY_PREFS);
    }

    @NonNull
    public City getCity() {
        City city = getObject(CITY, City.class);
        if (city == null) {
            // A new placeholder each time, with a null name, so changing it never touches the
            // stored value.
            return new City(EMPTY_CITY_ID, null);
        }
        return city;
    }

    public void saveCity(@Nullable City city) {
        saveObject(CITY, city);
    }
}
