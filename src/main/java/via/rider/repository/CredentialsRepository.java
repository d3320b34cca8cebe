/*
 * Stores the rider's identity as one WhoAmI object and reads it back only when it is complete.
 * getRiderId goes through the same check, so both agree on whether anyone is logged in. The chat
 * keys are read from the same store and go away with it in drop.
 */
package via.rider.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.repository.BaseRepository;
import via.rider.infra.utils.Optional;

/**
 * The logged-in rider's identity ({@link WhoAmI}: rider id and session token) and the chat keys
 * tied to the account. No credentials are present until a rider id above 0 and a non-empty token
 * are saved; {@link #drop()} logs the rider out of this repository.
 */
public class CredentialsRepository extends BaseRepository {

    /**
     * Every saved identity is given this account type.
     */
    public static final String ACCOUNT_TYPE_RIDER = "rider";
    private static final String CREDENTIALS_PREFS = "via.rider.repository.CREDENTIALS_PREFS";
    private static final String CREDENTIALS = "via.rider.repository.CREDENTIALS";
    private static final String SUNSHINE_CHAT_ACCOUNT_KEY = "via.rider.repository.SUNSHINE_CHAT_ACCOUNT_KEY";
    private static final String SUNSHINE_CHAT_PUSH_TOKEN = "via.rider.repository.SUNSHINE_CHAT_PUSH_TOKEN";

    public CredentialsRepository(@NonNull Context context) {
        super(context, CREDENTIALS_PREFS);
    }

    public void saveCredentials(long riderId, @Nullable String authToken) {
        // Stores whatever it gets, even id 0 or a null token; getCredentials decides later whether
        // it counts.
        saveObject(CREDENTIALS, new WhoAmI(riderId, authToken, ACCOUNT_TYPE_RIDER));
    }

    @NonNull
    public Optional<WhoAmI> getCredentials() {
        WhoAmI whoAmI = getObject(CREDENTIALS, WhoAmI.class);
        // Stored values still count as absent here: for example, id 0 or an empty token gives an
        // empty result.
        if (whoAmI == null || whoAmI.getId() <= 0 || TextUtils.isEmpty(whoAmI.getAuthToken())) {
            return Optional.empty();
        }
        return Optional.of(whoAmI);
    }

    /** The logged-in rider's id, or null when nobody is logged in. */
    @Nullable
    public Long getRiderId() {
        Optional<WhoAmI> credentials = getCredentials();
        // Null follows the same rule as getCredentials, so a stored but incomplete identity reads
        // as nobody logged in.
        return credentials.isPresent() ? credentials.get().getId() : null;
    }

    @Nullable
    public String getSunshineChatAccountKey() {
        // Null when no chat account key is stored.
        return getString(SUNSHINE_CHAT_ACCOUNT_KEY, null);
    }

    @Nullable
    public String getSunshineChatPushToken() {
        // Null when no chat push token is stored.
        return getString(SUNSHINE_CHAT_PUSH_TOKEN, null);
    }

    /** Forgets the rider's identity and chat keys (logout). */
    public void drop() {
        clear();
    }
}
