/*
 * Wires a new RiderConfigurationRepository2 on every call. The legacy networking layer gets fresh
 * credentials, city and client-info objects built from the given context, and nothing is cached
 * between calls.
 */
package via.rider.features.common.repository

import android.content.Context

import via.rider.frontend.network.LegacyNetworking
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoProvider

/**
 * Builds the repositories shared by features (the rider configuration fetch) over the stored
 * credentials, city and client details. Java callers use CommonRepositoryFactory.create(context).
 */
class CommonRepositoryFactory {

    companion object {

        @JvmStatic
        fun create(context: Context): RiderConfigurationRepository2 {
            // Each call returns a distinct repository, so a caller that wants one shared instance
            // must keep it.
            return RiderConfigurationRepository2(
                LegacyNetworking(
                    CredentialsRepository(context),
                    CityRepository(context),
                    ClientInfoProvider(context)
                )
            )
        }
    }
}
