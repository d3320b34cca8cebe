/*
 * Keeps one line-info response in a field with no persistence; save overwrites it and the getter
 * returns the last value saved.
 */
package via.rider.repository;

import androidx.annotation.Nullable;

import via.rider.frontend.response.GetLineInfoResponse;

/**
 * The public-transport line whose details are open, as the server last described it; the map
 * draws its route from here. Kept in memory for the process only.
 */
public class GetLineInfoResponseRepository {

    /**
     * Volatile, so a save on one thread is seen by reads on another.
     */
    @Nullable
    private volatile GetLineInfoResponse getLineInfoResponse;

    /** Keeps [response] as the open line; null forgets it. */
    public void save(@Nullable GetLineInfoResponse response) {
        getLineInfoResponse = response;
    }

    @Nullable
    public GetLineInfoResponse getGetLineInfoResponse() {
        return getLineInfoResponse;
    }
}
