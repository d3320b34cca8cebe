/*
 * Keeps the user's favorite POIs in memory, keyed by coordinates, by observing the repository's
 * favorite list for the owner's lifecycle. Each non-null emission rebuilds the map in list order
 * and passes a copy of its values to the registered callback; a null emission empties the map
 * without notifying anyone. Lookups by LatLng tell whether a POI was manually selected, and the
 * inner bitmap factory renders map icons for POIs, caching them by style key so that POIs with
 * equal colors, type, label and accessibility share one bitmap.
 */
package via.rider.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.components.map.PoiIconRenderer;
import via.rider.controllers.googlemap.MapPoiStyles;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.SerializableFavorite;
import via.rider.repository.RepositoryManager;
import via.rider.repository.entities.PoiEntity;

public class PoiSuggestionsController {

    private static final ViaLogger logger = ViaLogger.getLogger(PoiSuggestionsController.class);
    /**
     * Null until the first emission. Insertion order is kept, and a later POI with the same LatLng
     * replaces the earlier one but keeps that entry's original position.
     */
    @Nullable
    private LinkedHashMap<LatLng, PoiEntity> poiMap;
    private Context context;
    /**
     * Invoked only on non-null emissions; registering it later does not replay the current list.
     */
    @Nullable
    private ActionCallback<List<PoiEntity>> callback;

    public PoiSuggestionsController(@NonNull Context context, @NonNull RepositoryManager repositoryManager, @NonNull LifecycleOwner activity) {
        this.context = context;
        PoiBitmapFactory poiBitmapFactory = new PoiBitmapFactory();
        repositoryManager.getPoiRepository().getFavoritePoiListAsync().observe(activity, this::onFavoritesChanged);
    }

    private void onFavoritesChanged(List<PoiEntity> pois) {
        if (pois != null) {
            poiMap = new LinkedHashMap<>();
            for (PoiEntity poi : pois) {
                poiMap.put(poi.getLatLng(), poi);
            }
            if (callback != null) {
                callback.call(new ArrayList<>(poiMap.values()));
            }
        } else {
            poiMap = new LinkedHashMap<>();
        }
    }

    /**
     * Copies the coordinates and both descriptions; the third argument is always 3 for POIs.
     */
    public SerializableFavorite toSerializableFavorite(PoiEntity poi) {
        return new SerializableFavorite(poi.getLatitude(), poi.getLongitude(), poi.getDescription(), 3, poi.getShortDescription());
    }

    /**
     * Returns a new list on every call, empty before the first emission, so changes to it never
     * reach the map.
     */
    @NonNull
    public List<PoiEntity> getPois() {
        return poiMap == null ? new ArrayList<>() : new ArrayList<>(poiMap.values());
    }

    /**
     * False when the map is not loaded or has no POI at exactly this LatLng; LatLng equality
     * compares the coordinates exactly.
     */
    public boolean isManuallySelected2(LatLng latLng) {
        return poiMap != null
                && poiMap.containsKey(latLng)
                && poiMap.get(latLng).isManuallySelected();
    }

    public void setCallback(ActionCallback<List<PoiEntity>> callback) {
        this.callback = callback;
    }

    /**
     * As an inner class it reads the outer poiMap and context, so its results follow the latest
     * favorites.
     */
    public class PoiBitmapFactory implements Serializable {
        private Map<MapPoiStyles.PoiStyleKey, Bitmap> mPoiColoredIconBitmaprMap = new HashMap<>();

        /**
         * Color parsing runs inside resolveOrNull. The label is part of the key only when the POI
         * shows text on the map and has a non-empty short description, and the fourth field is
         * always 0.
         */
        private MapPoiStyles.PoiStyleKey createStyleKey(PoiEntity poi) {
            String tempShortDescription = poi.getShortDescription();
            return new MapPoiStyles.PoiStyleKey(
                    ObjectUtils.resolveOrNull(() -> Color.parseColor(poi.getMainColor())),
                    ObjectUtils.resolveOrNull(() -> Color.parseColor(poi.getSecondaryColor())),
                    poi.getPoiType(),
                    0,
                    poi.isTextOnMap() && !TextUtils.isEmpty(tempShortDescription) ? tempShortDescription : null,
                    ObjectUtils.resolveOrNull(() -> poi.getAccessibilityStatus()));
        }

        private PoiIconRenderer createIconRenderer(PoiEntity poi) {
            PoiIconRenderer poiIconRenderer = new PoiIconRenderer(context);
            poiIconRenderer.setIcon(poi.getPoiType().getIconResId(), poi.getMainColor());
            poiIconRenderer.setIconBackground(poi.getPoiType().getIconBgResId(), poi.getSecondaryColor());
            return poiIconRenderer;
        }

        /**
         * Returns null for unknown coordinates. Otherwise an equal style key reuses the cached
         * bitmap, and a new key renders one with PoiIconRenderer and caches it. Nothing in this
         * class removes cache entries.
         */
        public Bitmap getBitmap(@NonNull LatLng latLng) {
            Bitmap bitmap;

            PoiEntity poi = getPoiEntity(latLng);
            if (poi != null) {
                MapPoiStyles.PoiStyleKey poiStyleKey = createStyleKey(poi);
                if (mPoiColoredIconBitmaprMap.containsKey(poiStyleKey)) {
                    bitmap = mPoiColoredIconBitmaprMap.get(poiStyleKey);
                } else {
                    PoiIconRenderer poiIconRenderer = createIconRenderer(poi);
                    bitmap = poiIconRenderer.getBitmap();
                    mPoiColoredIconBitmaprMap.put(poiStyleKey, bitmap);
                }
            } else {
                bitmap = null;
            }
            return bitmap;
        }

        /**
         * Logs a warning and returns null when the map is not loaded or lacks these coordinates.
         */
        @Nullable
        public PoiEntity getPoiEntity(LatLng latLng) {
            PoiEntity poiEntity;
            if (poiMap != null && poiMap.containsKey(latLng)) {
                poiEntity = poiMap.get(latLng);
            } else {
                poiEntity = null;
                logger.warning("getPoiEntity: poi for lat lng is not found");
            }
            return poiEntity;
        }
    }
}
