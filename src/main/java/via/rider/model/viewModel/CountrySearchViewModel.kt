/*
 * Opens the country search screen, passing the current country as an extra and asking for a result
 * under request code 2.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.Intent

import androidx.lifecycle.AndroidViewModel

import via.rider.activities.BaseViaRiderActivity
import via.rider.activities.CountrySearchActivity
import via.rider.configurations.Country

class CountrySearchViewModel(application: Application) : AndroidViewModel(application) {

    fun navigateToCountrySearch(activity: BaseViaRiderActivity, country: Country) {
        val intent = Intent(activity, CountrySearchActivity::class.java).apply {
            putExtra("original.country.extra", country)
        }
        activity.startActivityForResultWithAnimation(intent, 2)
    }
}
