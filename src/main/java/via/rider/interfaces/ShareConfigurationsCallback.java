package via.rider.interfaces;

import via.rider.frontend.response.GetShareConfigurationsResponse;

/**
 * Callback interface for handling results when loading share configurations.
 */
public interface ShareConfigurationsCallback {

    /**
     * Called when share configurations are successfully loaded.
     *
     * @param configuration The {@link GetShareConfigurationsResponse} containing the loaded configuration data.
     */
    void onShareConfigurationsLoaded(GetShareConfigurationsResponse configuration);

    /**
     * Called when an error occurs while loading share configurations.
     *
     * @param throwable The {@link Throwable} representing the error that occurred.
     */
    void onShareConfigurationsError(Throwable throwable);
}
