/*
 * Reads and writes the rider's saved places as a single list under one preferences key, and picks
 * home, work or custom entries out of it by their type. Each lookup reads the whole stored list
 * again, so results follow the latest save.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableFavorite;

/**
 * The rider's saved places (type 0 custom, 1 home, 2 work, 3 a point of interest), kept as one
 * JSON list. Home and work come back as an unnamed placeholder when the rider saved none.
 */
public class FavoritesAddressRepository extends BaseRepository {

    private static final String FAVORITES_PREFS = "via.rider.repository.FAVORITES_PREFS";
    private static final String FAVORITES = "via.rider.repository.FAVORITES";
    static final int TYPE_CUSTOM = 0;
    static final int TYPE_HOME = 1;
    static final int TYPE_WORK = 2;

    public FavoritesAddressRepository(@NonNull Context context) {
        super(context, FAVORITES_PREFS);
    }

    @NonNull
    public List<SerializableFavorite> getFavoritesList() {
        List<SerializableFavorite> favorites = getList(FAVORITES, SerializableFavorite.class);
        // When getList gives null, callers get a fresh empty list, never null.
        return favorites != null ? favorites : new ArrayList<>();
    }

    public void save(@Nullable List<SerializableFavorite> favorites) {
        saveObject(FAVORITES, favorites);
    }

    /** The saved home, named with the given label; an unnamed home placeholder when none is saved. */
    @NonNull
    public SerializableFavorite getHomeFavorite(String label) {
        return getByType(TYPE_HOME, label);
    }

    /** The saved work place, named with the given label; an unnamed placeholder when none is saved. */
    @NonNull
    public SerializableFavorite getWorkFavorite(String label) {
        return getByType(TYPE_WORK, label);
    }

    /** The custom favorites, in the order the rider saved them (by id). */
    @NonNull
    public List<SerializableFavorite> getCustomFavoritesOrdered() {
        List<SerializableFavorite> custom = new ArrayList<>();
        for (SerializableFavorite favorite : getFavoritesList()) {
            if (favorite.getType() == TYPE_CUSTOM) {
                custom.add(favorite);
            }
        }
        // Ascending id; ties keep their stored order because Collections.sort is stable.
        Collections.sort(custom, (a, b) -> Integer.compare(a.getId(), b.getId()));
        return custom;
    }

    private SerializableFavorite getByType(int type, String label) {
        for (SerializableFavorite favorite : getFavoritesList()) {
            if (favorite.getType() == type) {
                // The label replaces the name on the object returned, and this method saves
                // nothing back. With several entries of one type, the first in the list wins.
                favorite.setName(label);
                return favorite;
            }
        }
        SerializableFavorite placeholder = new SerializableFavorite();
        placeholder.setType(type);
        // Negating the type keeps the placeholders' ids apart: home gets -1, work gets -2. The
        // label is not applied to a placeholder, so its name stays unset.
        placeholder.setId(-type);
        return placeholder;
    }
}
