/*
 * Bundles the delete-account repository with the rider configuration repository as two read-only
 * properties for injection.
 */
package via.rider.features.delete_account.di

import via.rider.features.common.repository.RiderConfigurationRepository2
import via.rider.features.delete_account.repository.DeleteAccountRepository

class DeleteAccountDependencies(
    val deleteAccountRepository: DeleteAccountRepository,
    val getConfigurationRepository: RiderConfigurationRepository2
)
