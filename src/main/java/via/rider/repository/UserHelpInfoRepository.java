/*
 * Keeps a list of SerializableUserHelpInfo records under one key, with one record per user id when
 * the list is written through add. Every call reads the whole list, and add writes the whole list
 * back, so lookups and updates take time in proportion to the number of users stored on the
 * device.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.SerializableUserHelpInfo;

/** Per-user help state (last ride id, whether the surcharge-waiver note was shown), one record per user id. */
public class UserHelpInfoRepository extends BaseRepository {

    private static final String USER_HELP_INFO_PREFS = "via.rider.repository.USER_HELP_INFO_PREFS";
    private static final String USER_HELP_INFOS = "via.rider.repository.USER_HELP_INFOS";

    public UserHelpInfoRepository(@NonNull Context context) {
        super(context, USER_HELP_INFO_PREFS);
    }

    @NonNull
    private List<SerializableUserHelpInfo> getAll() {
        List<SerializableUserHelpInfo> infos = getList(USER_HELP_INFOS, SerializableUserHelpInfo.class);
        // A store with no list yet gives an empty list that can be changed, so callers never
        // handle null and add can append to it.
        return infos != null ? infos : new ArrayList<>();
    }

    @Nullable
    public SerializableUserHelpInfo getUserHelpInfoById(long userId) {
        for (SerializableUserHelpInfo info : getAll()) {
            if (info.getUserId() == userId) {
                return info;
            }
        }
        return null;
    }

    /** Adds the record, replacing one kept for the same user. */
    public void add(@NonNull SerializableUserHelpInfo userHelpInfo) {
        List<SerializableUserHelpInfo> infos = getAll();
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getUserId() == userHelpInfo.getUserId()) {
                // Only one record per user can be present, so stopping after the first removal is
                // enough, and it also keeps the loop's index valid.
                infos.remove(i);
                break;
            }
        }
        infos.add(userHelpInfo);
        saveObject(USER_HELP_INFOS, infos);
    }

    /** Stores the record with the given last ride id. */
    public void updateUserHelpInfo(@Nullable Long lastRideId, @NonNull SerializableUserHelpInfo userHelpInfo) {
        // The record is changed in place before it is stored, so the caller's object also ends up
        // holding the new last ride id.
        userHelpInfo.setLastRideId(lastRideId);
        add(userHelpInfo);
    }
}
