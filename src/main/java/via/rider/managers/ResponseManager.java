package via.rider.managers;

import androidx.annotation.Nullable;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;

/** Keeps the latest account and rider-configuration answers of the server for the screens to read. */
public class ResponseManager {

    private GetAccountResponse accountResponse;
    private GetRiderConfigurationResponse riderConfigurationResponse;

    @Nullable
    public GetAccountResponse getAccountResponse() {
        return accountResponse;
    }

    public void saveAccountResponse(@Nullable GetAccountResponse response) {
        accountResponse = response;
    }

    @Nullable
    public GetRiderConfigurationResponse getRiderConfigurationResponse() {
        return riderConfigurationResponse;
    }

    public void saveRiderConfiguration(@Nullable GetRiderConfigurationResponse response) {
        riderConfigurationResponse = response;
    }
}
