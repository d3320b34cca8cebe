/*
 * Delivers loaded items of type T, which may be null, together with a non-null view.
 */
package via.rider.interfaces;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface ItemListCallback<T> {
    void onItemsLoaded(@Nullable List<T> items, @NonNull View view);
}
