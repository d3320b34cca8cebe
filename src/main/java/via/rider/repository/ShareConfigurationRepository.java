/*
 * Serializes the last GetShareConfigurationsResponse under one key and deserializes it on request.
 * Each save replaces the previous response.
 */
package via.rider.repository;

import android.content.Context;

import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.repository.BaseRepository;

/** The city's share texts and options as last fetched, kept across restarts. */
public class ShareConfigurationRepository extends BaseRepository {
    private static final String PREFS = "via.rider.repository.ShareConfigurationRepository";
    private static final String SHARING_RESPONSE = "sharing_response";

    public ShareConfigurationRepository(Context context) {
        super(context, PREFS);
    }

    /**
     * The whole response is stored as one object, so a later save overwrites every option, not
     * only the ones that changed.
     */
    public void save(GetShareConfigurationsResponse response) {
        saveObject(SHARING_RESPONSE, response);
    }

    /** Null until a response was saved. */
    public GetShareConfigurationsResponse getSharingResponse() {
        return getObject(SHARING_RESPONSE, GetShareConfigurationsResponse.class);
    }
}
