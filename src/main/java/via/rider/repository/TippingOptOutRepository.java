/*
 * Reads the tipping opt-out flag from its own preferences store, under a single key.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/** Whether the rider chose not to be offered tipping after rides; offered until they opt out. */
public class TippingOptOutRepository extends BaseRepository {

    private static final String TIPPING_OPT_OUT_PREFS = "via.rider.repository.TIPPING_OPT_OUT_PREFS";
    private static final String TIPPING_OPTED_OUT = "via.rider.repository.TIPPING_OPTED_OUT";

    public TippingOptOutRepository(@NonNull Context context) {
        super(context, TIPPING_OPT_OUT_PREFS);
    }

    public boolean isTippingOptedOut() {
        // The false default means a rider who never answered counts as not opted out, so tipping
        // stays on offer for them.
        return getBoolean(TIPPING_OPTED_OUT, false);
    }
}
