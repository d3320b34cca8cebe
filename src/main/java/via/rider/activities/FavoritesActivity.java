/*
 * Rebuilds a plain text list from the stored favourites every time the screen comes to the front.
 * An empty-state view replaces it when there is nothing to show.
 */
package via.rider.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;

import via.rider.model.SerializableFavorite;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.AddressUtils;

/**
 * The rider's saved places from the side menu: home, work, then the custom favorites, each with
 * its address.
 */
public class FavoritesActivity extends ToolbarActivity {

    /**
     * Each row holds the favourite's name, with its address on a second line when there is one.
     */
    private ListView favoritesList;
    private View emptyView;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_favorites;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getTitleKey() {
        return RiderConfigurationRepository.FAVORITES_TOOLBAR_TITLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesList = findViewById(R.id.lvFavorites);
        emptyView = findViewById(R.id.tvFavoritesEmpty);
    }

    /**
     * Loading here rather than in onCreate means places saved on other screens appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Integer.MIN_VALUE: no favorite is left out.
        List<SerializableFavorite> favorites = AddressUtils.getFavoriteSuggestions(RepositoriesContainer.getInstance(), Integer.MIN_VALUE);
        List<String> rows = new ArrayList<>();
        for (SerializableFavorite favorite : favorites) {
            // Prefers the short address and falls back to the description.
            String address = !TextUtils.isEmpty(favorite.getShortAddress()) ? favorite.getShortAddress() : favorite.getDesc();
            // With neither address nor description the row is just the name, without an empty
            // second line.
            rows.add(TextUtils.isEmpty(address) ? favorite.getName() : favorite.getName() + "\n" + address);
        }
        favoritesList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The empty view is shown only when no favourite produced a row.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
