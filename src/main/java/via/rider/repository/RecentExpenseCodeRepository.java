/*
 * Stores one RecentExpenseCode object under a single key in its own preferences store, so each
 * save replaces the one before. getRecentExpenseCode reads it back as a RecentExpenseCode, or
 * null.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.RecentExpenseCode;

/** The expense code entered for the last trip, with its origin and destination; null forgets it. */
public class RecentExpenseCodeRepository extends BaseRepository {

    private static final String RECENT_EXPENSE_CODE_PREFS = "via.rider.repository.RECENT_EXPENSE_CODE_PREFS";
    private static final String RECENT_EXPENSE_CODE = "via.rider.repository.RECENT_EXPENSE_CODE";

    public RecentExpenseCodeRepository(@NonNull Context context) {
        super(context, RECENT_EXPENSE_CODE_PREFS);
    }

    /**
     * Overwrites whatever was kept before, because there is only ever one recent code under this
     * key.
     */
    public void save(@Nullable RecentExpenseCode recentExpenseCode) {
        saveObject(RECENT_EXPENSE_CODE, recentExpenseCode);
    }

    @Nullable
    public RecentExpenseCode getRecentExpenseCode() {
        return getObject(RECENT_EXPENSE_CODE, RecentExpenseCode.class);
    }
}
