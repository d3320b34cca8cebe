/*
 * A lazily created singleton over a preferences file with two nullable strings, the pickup note
 * and the drop-off note. Each note is set and read independently.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;

/**
 * The notes the rider writes for the driver about the pickup and the drop-off of the ride being
 * booked. Kept until the booking details are reset ({@link #drop()}).
 */
public class NotesRepository extends BaseRepository {

    private static final String NOTES_PREFS = "via.rider.repository.NOTES_PREFS";
    private static final String PICKUP_NOTES = "via.rider.repository.PICKUP_NOTES";
    private static final String DROPOFF_NOTES = "via.rider.repository.DROPOFF_NOTES";

    private static volatile NotesRepository instance;

    private NotesRepository(@NonNull Context context) {
        super(context, NOTES_PREFS);
    }

    @NonNull
    public static NotesRepository getInstance(@NonNull Context context) {
        // Uses the same double-checked locking as the other singletons: one instance per process,
        // built with the first caller's context.
        NotesRepository result = instance;
        if (result == null) {
            synchronized (NotesRepository.class) {
                result = instance;
                if (result == null) {
                    result = new NotesRepository(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    @Nullable
    public String getPickupNotes() {
        // Null until a pickup note is saved, and again after drop.
        return getString(PICKUP_NOTES, null);
    }

    public void setPickupNotes(@Nullable String notes) {
        // Each setter touches only its own key; the other note is kept.
        saveString(PICKUP_NOTES, notes);
    }

    @Nullable
    public String getDropoffNotes() {
        return getString(DROPOFF_NOTES, null);
    }

    public void setDropoffNotes(@Nullable String notes) {
        saveString(DROPOFF_NOTES, notes);
    }

    public void drop() {
        // clear empties the whole notes file, so both notes go at once.
        clear();
    }
}
