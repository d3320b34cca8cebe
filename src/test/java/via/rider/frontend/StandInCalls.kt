/*
 * Helpers shared by the network tests. startNetwork builds the NetworkModule. call creates an
 * Outcome and lets the caller's send lambda start a request whose listeners write into it.
 * awaitOutcome then pumps the Robolectric main looper until a listener has written or ten seconds
 * have passed.
 */
package via.rider.frontend

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import via.rider.infra.ViaInfra
import via.rider.infra.frontend.LoggingInterceptorConfig
import via.rider.infra.frontend.NetworkModule
import via.rider.infra.frontend.error.APIError

/** Points the app's NetworkModule (rider server and Google web services) at the backend stand-in's base URL. */
fun startNetwork(baseUrl: String) {
    ViaInfra.start(
        RuntimeEnvironment.getApplication(),
        NetworkModule.Builder(baseUrl, ViaApi::class.java, GoogleApi::class.java)
            .withDefaultTimeoutInMillis(5_000)
            .withLoggingInterceptorConfig(object : LoggingInterceptorConfig {})
            .build()
    )
}

/** What a request's listeners received. */
class Outcome<T> {
    /**
     * Volatile so that a write from a listener running on another thread is seen by the polling
     * loop.
     */
    @Volatile var response: T? = null
    @Volatile var error: APIError? = null
    /**
     * A listener handed a null response leaves done false, so the wait would time out.
     */
    val done get() = response != null || error != null
}

/** Runs the main looper until the outcome has an answer (10 s at most). */
fun <T> awaitOutcome(outcome: Outcome<T>) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!outcome.done && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        // Robolectric's main looper runs posted tasks only when idled, so listeners posted there
        // fire here.
        shadowOf(Looper.getMainLooper()).idle()
    }
    assertTrue("no answer within 10 s", outcome.done)
}

/** Sends the request that [send] builds with the outcome's listeners and waits for the answer. */
fun <T> call(send: (Outcome<T>) -> Unit): Outcome<T> {
    val outcome = Outcome<T>()
    send(outcome)
    awaitOutcome(outcome)
    return outcome
}
