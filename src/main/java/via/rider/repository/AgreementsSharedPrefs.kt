/*
 * Keeps the ids of the agreements the rider checked in one shared store, through a lazily created
 * single instance.
 */
package via.rider.repository

import android.content.Context
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData
import via.rider.infra.repository.BaseRepository

/**
 * The agreements the rider accepted at sign-up: the ids of the checked ones, kept until the
 * account is created with them.
 */
class AgreementsSharedPrefs private constructor(context: Context) : BaseRepository(context, PREFS) {

    companion object {
        private const val PREFS = "via.rider.repository.AgreementsSharedPrefs"
        private const val ACCEPTED_IDS = "accepted_agreement_ids"

        /**
         * Volatile with a second null check inside the lock, so only one instance is created and
         * every thread sees it.
         */
        @Volatile
        private var instance: AgreementsSharedPrefs? = null

        fun getInstance(context: Context): AgreementsSharedPrefs =
            instance ?: synchronized(this) {
                // Holds the application context, not the caller's, so the single instance never
                // keeps an activity alive.
                instance ?: AgreementsSharedPrefs(context.applicationContext).also { instance = it }
            }
    }

    /** Keeps the ids of the checked agreements in [agreements], replacing what was kept before. */
    fun setAgreementsData(agreements: List<AgreementDetailsUiData>?) {
        // Unchecked agreements and those with no details or id are dropped. A null list saves an
        // empty list, which clears what was kept before.
        val ids = agreements.orEmpty().filter { it.isChecked }.mapNotNull { it.agreementDetails?.id }
        saveObject(ACCEPTED_IDS, ids)
    }

    /** The ids kept by [setAgreementsData]; empty when none were. */
    fun getAcceptedAgreementIds(): List<String> = getList(ACCEPTED_IDS, String::class.java) ?: emptyList()
}
