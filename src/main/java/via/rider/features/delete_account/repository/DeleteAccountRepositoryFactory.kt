/*
 * Creates a DeleteAccountRepository for a context by wiring new credentials, city and client-info
 * providers into a LegacyNetworking instance.
 */
package via.rider.features.delete_account.repository

import android.content.Context

import via.rider.frontend.network.LegacyNetworking
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoProvider

class DeleteAccountRepositoryFactory {

    companion object {

        /**
         * JvmStatic lets Java call DeleteAccountRepositoryFactory.create(context) without going
         * through Companion, and each call builds new objects.
         */
        @JvmStatic
        fun create(context: Context): DeleteAccountRepository {
            return DeleteAccountRepository(
                LegacyNetworking(
                    CredentialsRepository(context),
                    CityRepository(context),
                    ClientInfoProvider(context)
                )
            )
        }
    }
}
