/*
 * Each part is a static constant holding a lambda or method reference, so callers use them as
 * plain interface values without an instance. The private constructor keeps the class from being
 * created.
 */
package via.rider.managers;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import maacom.saptco.R;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The "spread the love" (refer friends) entry: its icon, and the two rider configuration flags that
 * must both be on for it to show (the free rides feature and the share item).
 */
public final class SpreadTheLoveManager {

    /** Gives the icon of the refer-friends entry. */
    public interface IconResolver {
        @DrawableRes
        int getIconRes();
    }

    /** Tells whether a configuration flag is on. */
    public interface FeatureFlag {
        boolean isEnabled(@NonNull RiderConfigurationRepository riderConfigurationRepository);
    }

    public static final IconResolver iconResolver = () -> R.drawable.ic_refer_friends;

    /**
     * Reads the free rides flag; shareEnabled below reads the refer-friends flag, and each is a
     * separate check against the repository it is given.
     */
    public static final FeatureFlag featureEnabled = RiderConfigurationRepository::isFreeRidesEnabled;

    public static final FeatureFlag shareEnabled = RiderConfigurationRepository::isReferFriendsEnabled;

    private SpreadTheLoveManager() {
    }
}
