/*
 * A lazily created singleton over a preferences file that holds two boolean flags, the logout mark
 * and the in-logout-flow mark, both false until set.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/**
 * Marks the app-wide actions in progress that screens must know about: a logout that was started
 * (set before the credentials are dropped, so a missing session can be told from a logout).
 */
public class MainActionsRepository extends BaseRepository {

    private static final String MAIN_ACTIONS_PREFS = "via.rider.repository.MAIN_ACTIONS_PREFS";
    private static final String LOGOUT = "via.rider.repository.LOGOUT";
    private static final String IN_LOG_OUT_FLOW = "via.rider.repository.IN_LOG_OUT_FLOW";

    private static volatile MainActionsRepository instance;

    private MainActionsRepository(@NonNull Context context) {
        super(context, MAIN_ACTIONS_PREFS);
    }

    @NonNull
    public static MainActionsRepository getInstance(@NonNull Context context) {
        // Double-checked locking: the volatile field is read once on the fast path and again
        // inside the lock. Two threads racing on the first call therefore still build one
        // instance.
        MainActionsRepository result = instance;
        if (result == null) {
            synchronized (MainActionsRepository.class) {
                result = instance;
                if (result == null) {
                    // Only the first caller's context builds the instance; contexts passed later
                    // are ignored.
                    result = new MainActionsRepository(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    public boolean getLogout() {
        return getBoolean(LOGOUT, false);
    }

    public void setLogout(boolean logout) {
        saveBoolean(LOGOUT, logout);
    }

    public void setInLogOutFlow(boolean inLogOutFlow) {
        saveBoolean(IN_LOG_OUT_FLOW, inLogOutFlow);
    }
}
