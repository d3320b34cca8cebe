/*
 * Bundles the credentials repository, the city repository and the client info provider into one
 * object, so older request code receives a single dependency and reads each part through its
 * getter. The three references are set once in the constructor and never replaced, so each getter
 * always returns the instance the object was built with.
 */
package via.rider.frontend.network;

import androidx.annotation.NonNull;

import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.util.ClientInfoProvider;

/**
 * What a request of the older repositories needs besides its own arguments: the rider's stored
 * credentials, the current city and the client details, handed in together.
 */
public class LegacyNetworking {

    private final CredentialsRepository credentialsRepository;
    private final CityRepository cityRepository;
    private final ClientInfoProvider clientUtil;

    /**
     * All three are marked non-null, but nothing here checks them.
     */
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
