/*
 * Opens a preferences file under its own name and adds no methods, so all it offers comes from
 * BaseRepository.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/** The store of the rider's newly bought ride passes; screens open it at start so it is ready. */
public class NewViaPassRepository extends BaseRepository {

    private static final String NEW_VIA_PASS_PREFS = "via.rider.repository.NEW_VIA_PASS_PREFS";

    public NewViaPassRepository(@NonNull Context context) {
        super(context, NEW_VIA_PASS_PREFS);
    }
}
