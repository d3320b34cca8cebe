/*
 * Reports a rider action on two channels. The track type goes to the fraud-prevention SDK behind a
 * rollout flag, and the lowercased action name is logged as a navigation-type custom analytics
 * event.
 */
package via.rider.util;

import com.forter.mobile.fortersdk.a_2;
import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import java.util.Locale;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.managers.KioskModeManager;

/**
 * Rider actions reported to fraud prevention (Forter, when it is rolled out) and, by name, to the
 * analytics events ("ADD_PAYMENT_METHOD" is logged as "add_payment_method").
 */
public final class AnalyticsEventUtils {

    private AnalyticsEventUtils() {
    }

    public static void trackEvent(TrackType trackType, String action) {
        // The SDK call is skipped while the rollout flag is off. The analytics event below is
        // logged either way.
        if (KioskModeManager.RolloutFlags.isForterEnabled()) {
            a_2.h().g(trackType);
        }
        // Locale.ROOT keeps the lowercasing the same in every device language; under a Turkish
        // locale "RIDE" would otherwise become "rıde". A null action throws here.
        AnalyticsLogger.logCustomEvent(action.toLowerCase(Locale.ROOT), MParticle.EventType.Navigation);
    }

    /**
     * Same as trackEvent.
     */
    public static void trackAction(TrackType trackType, String action) {
        trackEvent(trackType, action);
    }
}
