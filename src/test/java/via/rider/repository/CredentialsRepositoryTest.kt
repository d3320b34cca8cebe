/*
 * Saves a rider identity through the shared RepositoriesContainer and reads it back through newly
 * built CredentialsRepository objects, so the check covers what is stored rather than one object's
 * memory. It also pins what counts as logged out, and the city id when no city has been saved.
 */
package via.rider.repository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.repository.repository.RepositoriesContainer

@RunWith(RobolectricTestRunner::class)
class CredentialsRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savedCredentialsAreReadBackUntilDropped() {
        // The container is initialised with the context before its repositories are used; each
        // test that goes through the container does this first.
        RepositoriesContainer.getInstance().init(context)
        RepositoriesContainer.getInstance().credentialsRepository.saveCredentials(42L, "token-42")

        // read through a fresh repository: the identity is stored, not only held in memory
        val whoAmI = CredentialsRepository(context).credentials.get()
        assertEquals(42L, whoAmI.id)
        assertEquals("token-42", whoAmI.authToken)
        assertEquals(42L, RepositoriesContainer.getInstance().credentialsRepository.riderId)

        // After drop, a fresh repository returns no old identity: its credentials Optional is
        // empty and its riderId is null.
        RepositoriesContainer.getInstance().credentialsRepository.drop()
        assertFalse(CredentialsRepository(context).credentials.isPresent)
        assertNull(CredentialsRepository(context).riderId)
    }

    @Test
    fun identityWithoutTokenOrIdCountsAsLoggedOut() {
        val repository = CredentialsRepository(context)
        // An empty token (7 with "") or a zero id (0 with "token") leaves credentials empty, so
        // either one alone is treated as having no identity.
        repository.saveCredentials(7L, "")
        assertFalse(repository.credentials.isPresent)
        repository.saveCredentials(0L, "token")
        assertFalse(repository.credentials.isPresent)
    }

    @Test
    fun unsetCityAndToggleOffGiveDefaults() {
        RepositoriesContainer.getInstance().init(context)
        assertEquals(CityRepository.EMPTY_CITY_ID, RepositoriesContainer.getInstance().cityRepository.city.cityId)
        // prescheduling V3 off: the series' own opening time slot is used, not the display window
        val series = PrescheduledRecurringSeriesRideDetails(1000L, 2000L, null, null, null, null, null, emptyList())
        assertEquals(1000L, series.firstOpeningTimeSlotsTs)
    }
}
