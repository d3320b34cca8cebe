/*
 * Turns the profile, city id and install id into one JSON string and compares it with the string
 * saved last. saveUserInfo stores that string, so isUserInfoChanged always compares against the
 * most recent saveUserInfo call.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.rider.RiderProfile
import via.rider.infra.repository.BaseRepository

/**
 * The rider details last reported to the marketing tools (profile, city, install id), so that
 * they are reported again only when one of them changed.
 */
class UserInfoRepository(context: Context) : BaseRepository(context, PREFS) {

    companion object {
        private const val PREFS = "via.rider.repository.UserInfoRepository"
        private const val USER_INFO = "user_info"
    }

    /** True when nothing was saved yet or the profile, city or install id differ from the saved ones. */
    fun isUserInfoChanged(riderProfile: RiderProfile, cityId: Long?, appsFlyerId: String?): Boolean =
        getString(USER_INFO, null) != snapshot(riderProfile, cityId, appsFlyerId)

    fun saveUserInfo(riderProfile: RiderProfile, cityId: Long?, appsFlyerId: String?) {
        saveString(USER_INFO, snapshot(riderProfile, cityId, appsFlyerId))
    }

    /**
     * mapOf keeps insertion order, so the same three values always produce the same text and
     * therefore compare as equal.
     */
    private fun snapshot(riderProfile: RiderProfile, cityId: Long?, appsFlyerId: String?): String =
        OBJECT_MAPPER.writeValueAsString(
            mapOf("profile" to riderProfile, "city_id" to cityId, "appsflyer_id" to appsFlyerId)
        )
}
