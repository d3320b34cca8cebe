/*
 * Caches one passengers-types response per city in a single preferences file. Each response sits
 * under a key made of a fixed prefix and the city id.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.response.GetPassengersTypesResponse
import via.rider.infra.repository.BaseRepository

/** The passenger types the server offered, kept per city. */
class PlusOneTypeRepository(context: Context) : BaseRepository(context, PREFS) {

    companion object {
        private const val PREFS = "via.rider.repository.PlusOneTypeRepository"
        private const val TYPES_OF_CITY = "plus_one_types_"
    }

    fun savePlusOneTypes(cityId: Long?, response: GetPassengersTypesResponse?) {
        // Kotlin string concatenation turns a null id into the text null, so a null city still
        // gets its own key, plus_one_types_null.
        saveObject(TYPES_OF_CITY + cityId, response)
    }

    /** The stored types of the city; null when none were stored. */
    fun getPlusOneTypes(cityId: Long?): GetPassengersTypesResponse? =
        getObject(TYPES_OF_CITY + cityId, GetPassengersTypesResponse::class.java)

    fun clearPlusOneTypes(cityId: Long?) {
        remove(TYPES_OF_CITY + cityId)
    }

    /** Forgets the types of every city. */
    fun drop() {
        sharedPreferences.edit().clear().apply()
    }
}
