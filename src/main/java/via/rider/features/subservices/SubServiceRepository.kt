/*
 * Saves and reads the rider's chosen sub service and the intro-banner flag through BaseRepository
 * under fixed keys. It reads the active sub services from the account response held by the
 * application's response manager. Callers share one instance per process, obtained through
 * getInstance.
 */
package via.rider.features.subservices

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.rider.services.SubServiceModel
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.repository.BaseRepository

class SubServiceRepository private constructor(context: Context) :
    BaseRepository(context, SUB_SERVICE_SELECTED) {

    companion object {
        private const val SUB_SERVICE_SELECTED = "via.rider.repository.SUB_SERVICE_SELECTED"
        private const val SUB_SERVICE_INTRO_BANNER = "via.rider.repository.SUB_SERVICE_INTRO_BANNER"

        @Volatile
        private var instance: SubServiceRepository? = null

        /**
         * The first volatile read skips locking once the instance exists, and the second check
         * inside the lock stops concurrent first calls from creating two instances. Only the
         * context from the creating call is used.
         */
        @JvmStatic
        fun getInstance(context: Context): SubServiceRepository {
            var instanceOrNull = instance
            if (instanceOrNull == null) {
                synchronized (this) {
                    instanceOrNull = instance
                    if (instanceOrNull == null) {
                        instanceOrNull =
                            SubServiceRepository(context).also { instance = it }
                    }
                }
            }
            return instanceOrNull!!
        }
    }

    /**
     * Returns a new list copied from the account response. Returns null when there is no account
     * response or it has no active sub services.
     */
    fun getActiveSubServices(): List<SubServiceModel>? {
        return ViaRiderApplication.getInstance().responseManager2.accountResponse?.activeSubServices?.toMutableList()
    }

    fun getSelectedSubService(): SubServiceModel? =
        super.getObject(SUB_SERVICE_SELECTED, SubServiceModel::class.java)

    /**
     * Defaults to true, so the banner counts as pending until setShouldShowIntroBanner(false) is
     * saved.
     */
    fun shouldShowIntroBanner(): Boolean {
        return super.getBoolean(SUB_SERVICE_INTRO_BANNER, true)
    }

    /**
     * Each account update is forwarded as its active sub service list, or null when the response
     * is null. The owner is passed on to observeAccount.
     */
    fun observeActiveSubServices(lifecycleOwner: LifecycleOwner, observer: Observer<List<SubServiceModel>?>) {
        ViaRiderApplication.getInstance().responseManager2.observeAccount(lifecycleOwner) { response: GetAccountResponse? ->
            observer.onChanged(response?.activeSubServices)
        }
    }

    fun saveSelectedSubService(SubService: SubServiceModel) {
        super.saveObject(SUB_SERVICE_SELECTED, SubService)
    }

    fun setShouldShowIntroBanner(show: Boolean) {
        super.setBoolean(SUB_SERVICE_INTRO_BANNER, show)
    }
}
