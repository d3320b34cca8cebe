/*
 * Every sign-in answers the same way: the token LiveData is set to null and the optional callback
 * receives null. The activity argument is not used.
 */
package via.rider.model.viewModel

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import via.rider.infra.logging.ViaLogger

/**
 * Signs the rider in with Google for the web login. Google sign-in needs Play services, which this
 * build has not: every attempt is answered as declined (a null ID token).
 */
class GoogleSignInViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Private and mutable, while idToken exposes it read-only, so only this view model changes the
     * token.
     */
    private val idTokenData = MutableLiveData<String?>()

    /** The ID token of the last attempt; null when it was declined. */
    val idToken: LiveData<String?>
        get() = idTokenData

    fun signIn(activity: Activity, webClientKey: String?, onResult: ((String?) -> Unit)?) {
        // Logs the web client key it was given, which may be null.
        logger.debug("Google sign-in for client $webClientKey declined: no Play services")
        // LiveData's value setter must run on the main thread, so signIn must be called from
        // there. The LiveData is set before the callback runs.
        idTokenData.value = null
        onResult?.invoke(null)
    }

    private companion object {
        val logger = ViaLogger.getLogger(GoogleSignInViewModel::class.java)
    }
}
