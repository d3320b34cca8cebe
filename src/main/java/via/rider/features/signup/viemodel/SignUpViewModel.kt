/*
 * Keeps sign-up state in a view model: the account validity response and form field values keyed
 * by name.
 */
package via.rider.features.signup.viemodel

import androidx.lifecycle.ViewModel
import via.rider.frontend.response.CheckNewAccountValidResponse

class SignUpViewModel : ViewModel() {
    var accountValidResponse: CheckNewAccountValidResponse? = null
    var formData: HashMap<String, String> = hashMapOf()
}
