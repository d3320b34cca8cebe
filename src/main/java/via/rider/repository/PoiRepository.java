/*
 * Lists the POI type keys the app can request, taken from every PoiType value, and turns the
 * server's answer into PoiEntity objects. Each answer is published two ways: straight into the
 * shared PoiDataRepository cache, and through a LiveData for observers.
 */
package via.rider.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.location.poi.PoiType;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.repository.entities.PoiEntity;

/**
 * The city's points of interest: the kinds the app asks the server for, and the places it answered,
 * kept as entities for the map and offered to the suggestions.
 */
public class PoiRepository {

    /**
     * Starts with no value; observers get nothing until the first answer or removeAll.
     */
    private final MutableLiveData<List<PoiEntity>> poiList = new MutableLiveData<>();

    /** Every kind of POI the app can show. */
    @NonNull
    public List<String> getAvailablePoiTypes() {
        List<String> types = new ArrayList<>();
        for (PoiType type : PoiType.values()) {
            types.add(type.getKey());
        }
        return types;
    }

    /** The places of the last answer, for the suggestions. */
    @NonNull
    public LiveData<List<PoiEntity>> getFavoritePoiListAsync() {
        return poiList;
    }

    /** Turns the server's places into entities, hands them to the map's POI cache and to the suggestions. */
    public void onGetPoiResponse(@Nullable GetPoiResponse response) {
        List<PoiEntity> entities = new ArrayList<>();
        // A null response or a null list still passes an empty list on to both the cache and the
        // observers.
        if (response != null && response.getPois() != null) {
            for (Map<String, Object> poi : response.getPois()) {
                PoiEntity entity = toEntity(poi);
                if (entity != null) {
                    entities.add(entity);
                }
            }
        }
        // The cache is updated synchronously, before the LiveData value, which postValue hands to
        // the main thread later. Several posts before that runs deliver only the last.
        PoiDataRepository.INSTANCE.updatePoiElements(entities);
        poiList.postValue(entities);
    }

    @Nullable
    private static PoiEntity toEntity(@Nullable Map<String, Object> poi) {
        // Entries without a location map, or whose lat or lng isn't a number, are dropped without
        // failing the whole answer.
        if (poi == null || !(poi.get("location") instanceof Map)) {
            return null;
        }
        Map<?, ?> location = (Map<?, ?>) poi.get("location");
        // Checks for Number rather than Double, so integer coordinates such as 32 parse as well as
        // 32.5.
        if (!(location.get("lat") instanceof Number) || !(location.get("lng") instanceof Number)) {
            return null;
        }
        PoiEntity entity = new PoiEntity();
        entity.setLatLng(new LatLng(((Number) location.get("lat")).doubleValue(), ((Number) location.get("lng")).doubleValue()));
        entity.setPoiType(PoiType.fromKey(poi.get("poi_type") instanceof String ? (String) poi.get("poi_type") : null));
        // The one name fills title, description and short description; without a string name all
        // three stay unset.
        if (poi.get("name") instanceof String) {
            entity.setDescription((String) poi.get("name"));
            entity.setTitle((String) poi.get("name"));
            entity.setShortDescription((String) poi.get("name"));
        }
        if (poi.get("poi_id") instanceof String) {
            entity.setPoiId((String) poi.get("poi_id"));
        }
        return entity;
    }

    /** Forgets the places (the rider moved to another service or city). */
    public void removeAll() {
        // Only the observers' list is emptied here; PoiDataRepository keeps what it last received.
        poiList.postValue(new ArrayList<>());
    }
}
