/*
 * Implemented by whoever starts a profile update, to learn its outcome through two separate
 * methods: one for the UpdateProfileResponse and one for the APIError.
 */
package via.rider.activities.listeners;

import via.rider.infra.frontend.error.APIError;
import via.rider.frontend.response.UpdateProfileResponse;

/**
 * Told how a rider profile update ended: the server's answer, or the error it refused with.
 */
public interface ProfileUpdateListener {
    void onProfileUpdated(UpdateProfileResponse response);

    void onError(APIError error);
}
