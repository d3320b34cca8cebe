/*
 * Keeps the last seen balance as text and a flag for the zero-balance notice in one preferences
 * store named by PREFS. drop empties that whole store.
 */
package via.rider.repository

import android.content.Context
import via.rider.infra.repository.BaseRepository

/** The rider's ride-credit balance as last seen, and whether the "balance reached zero" notice was shown. */
class RideCounterRepository(context: Context) : BaseRepository(context, PREFS) {

    companion object {
        private const val PREFS = "via.rider.repository.RideCounterRepository"
        private const val LAST_BALANCE = "last_balance"
        private const val ZERO_SHOWN = "balance_goes_to_zero_shown"
    }

    /** Null forgets the balance. */
    fun setLastBalanceValue(balance: Double?) {
        // The Double is stored as its text, so 12.5 is kept as "12.5" and comes back as a string.
        if (balance == null) remove(LAST_BALANCE) else saveString(LAST_BALANCE, balance.toString())
    }

    fun setBalanceGoesToZeroShown(shown: Boolean) {
        saveBoolean(ZERO_SHOWN, shown)
    }

    /** Forgets everything (at logout). */
    fun drop() {
        // Clears every key of this store in a single edit, and apply writes it in the background.
        sharedPreferences.edit().clear().apply()
    }
}
