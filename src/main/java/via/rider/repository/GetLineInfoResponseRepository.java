package via.rider.repository;

import androidx.annotation.Nullable;

import via.rider.frontend.response.GetLineInfoResponse;

/** The public transport line the rider looks at last, kept in memory for the map to draw its route. */
public class GetLineInfoResponseRepository {

    @Nullable
    private volatile GetLineInfoResponse getLineInfoResponse;

    public void save(@Nullable GetLineInfoResponse response) {
        getLineInfoResponse = response;
    }

    @Nullable
    public GetLineInfoResponse getGetLineInfoResponse() {
        return getLineInfoResponse;
    }
}
