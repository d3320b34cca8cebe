/*
 * A single static entry point turns the calling activity into a bare confirmation dialog for
 * adding one favourite. A private helper appends the confirmed place to the stored favourites
 * under a fresh id. The outcome reaches the caller only through the activity result.
 */
package via.rider.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.DialogUtils;

/**
 * The map's favourite mode ({@link FavoritePickupDropoffActivity}): it reads the extras its callers put
 * ("extra.favorite.action" 1 = add, "extra.favorite.address.type", "extra.favorite" the place), asks the rider
 * to keep the place, saves it with the favourites and answers RESULT_OK (the map that asked with request code 5
 * then sends AddedFavoriteFinishedEvent); "Cancel" answers RESULT_CANCELED.
 */
final class FavoriteMode {
    private FavoriteMode() {
    }

    static void start(Activity activity) {
        // An empty content view, so only the dialog is visible over the screen.
        activity.setContentView(new FrameLayout(activity));
        SerializableFavorite place = (SerializableFavorite) activity.getIntent().getSerializableExtra("extra.favorite");
        // Any action other than 1, or a missing place, finishes at once without a result, which
        // Android reports to the caller as RESULT_CANCELED.
        if (activity.getIntent().getIntExtra("extra.favorite.action", 0) != 1 || place == null) {
            activity.finish();
            return;
        }
        // The label falls back to the description when the place has no name, and it becomes the
        // saved name too.
        String name = !TextUtils.isEmpty(place.getName()) ? place.getName() : place.getDesc();
        DialogUtils.showDialog(activity, activity.getString(R.string.favorite_add_question, name),
                activity.getString(R.string.favorite_save), (dialog, which) -> {
                    // The address type extra wins; without it the place keeps its own type.
                    save(place, activity.getIntent().getIntExtra("extra.favorite.address.type", place.getType()), name);
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                },
                activity.getString(R.string.cancel), (dialog, which) -> activity.finish(), false);
    }

    private static void save(SerializableFavorite place, int type, String name) {
        FavoritesAddressRepository favorites = RepositoriesContainer.getInstance().getFavoritesAddressRepository();
        // Works on a copy of the stored list and writes the whole list back in one save.
        List<SerializableFavorite> list = new ArrayList<>(favorites.getFavoritesList());
        // The new id is one more than the largest existing id, with a floor of 1. For example, ids
        // 1 and 4 give 5, and an empty list gives 1.
        int id = 1;
        for (SerializableFavorite favorite : list) {
            id = Math.max(id, favorite.getId() + 1);
        }
        place.setId(id);
        place.setType(type);
        place.setName(name);
        list.add(place);
        favorites.save(list);
    }
}
