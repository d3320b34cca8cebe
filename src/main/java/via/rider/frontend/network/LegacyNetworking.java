package via.rider.frontend.network;

import androidx.annotation.NonNull;

import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ClientInfoProvider;

/**
 * What a request of the legacy API layer is sent with: the rider's credentials, the current city
 * and the client details, handed to the feature repositories that send such requests.
 */
public class LegacyNetworking {
    @NonNull
    private final CredentialsRepository credentialsRepository;
    @NonNull
    private final CityRepository cityRepository;
    @NonNull
    private final ClientInfoProvider clientUtil;

    public LegacyNetworking(@NonNull CredentialsRepository credentialsRepository,
                            @NonNull CityRepository cityRepository,
                            @NonNull ClientInfoProvider clientUtil) {
        this.credentialsRepository = credentialsRepository;
        this.cityRepository = cityRepository;
        this.clientUtil = clientUtil;
    }

    @NonNull
    public CredentialsRepository getCredentialsRepository() {
        return credentialsRepository;
    }

    @NonNull
    public CityRepository getCityRepository() {
        return cityRepository;
    }

    @NonNull
    public ClientInfoProvider getClientUtil() {
        return clientUtil;
    }
}
