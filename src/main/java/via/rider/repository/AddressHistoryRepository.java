/*
 * Keeps a newest-first address history as one list in its own preferences store. Every change
 * reads the whole list, edits it in memory and saves it back under the same key. Adding trims the
 * list to the limit, deleting matches on the description, and clearing removes the key.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableAddress;

/** The addresses the rider used lately, newest first, at most MAX_HISTORY of them. */
public class AddressHistoryRepository extends BaseRepository {

    private static final String HISTORY_PREFS = "via.rider.repository.ADDRESS_HISTORY_PREFS";
    private static final String HISTORY = "via.rider.repository.ADDRESS_HISTORY";
    /**
     * The limit that add trims the list down to.
     */
    private static final int MAX_HISTORY = 20;

    public AddressHistoryRepository(@NonNull Context context) {
        super(context, HISTORY_PREFS);
    }

    @NonNull
    public List<SerializableAddress> getHistory() {
        List<SerializableAddress> history = getList(HISTORY, SerializableAddress.class);
        // A fresh empty list when nothing is stored, so callers can add to it.
        return history != null ? history : new ArrayList<>();
    }

    /** Puts the address first, dropping the oldest past the limit. */
    public void add(@NonNull SerializableAddress address) {
        List<SerializableAddress> history = getHistory();
        // No check for duplicates: adding the same address twice keeps both entries.
        history.add(0, address);
        // With 20 stored, adding one makes 21, and the last entry is dropped to get back to 20.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        saveObject(HISTORY, history);
    }

    /** Removes every entry with this description. */
    public void delete(String desc) {
        List<SerializableAddress> history = getHistory();
        Iterator<SerializableAddress> it = history.iterator();
        while (it.hasNext()) {
            String itemDesc = it.next().getDesc();
            // Compares in a null-safe way, so delete(null) removes the entries that have no
            // description.
            if (itemDesc == null ? desc == null : itemDesc.equals(desc)) {
                it.remove();
            }
        }
        // Saves even when nothing matched, which writes back the same list.
        saveObject(HISTORY, history);
    }

    public void clearDB() {
        // After this, getHistory answers an empty list.
        remove(HISTORY);
    }
}
