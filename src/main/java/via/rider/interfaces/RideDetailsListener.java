/*
 * Receives loaded ride details as separate values, or a retry request. Every value may be null
 * except currencyCode. startTime and endTime arrive as strings, so any parsing is left to the
 * implementor.
 */
package via.rider.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.ride.RideItem;

public interface RideDetailsListener {

    void onRideDetailsLoaded(
            @Nullable Integer rideId,
            @Nullable String currencyId,
            @Nullable List<RideItem> rideItems,
            @Nullable Integer cityId,
            @Nullable Integer serviceId,
            @Nullable String startTime,
            @Nullable String endTime,
            @NonNull String currencyCode,
            @Nullable Boolean isReversed
    );

    void onRetry();
}
