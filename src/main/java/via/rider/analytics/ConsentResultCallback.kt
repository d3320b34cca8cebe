/*
 * Single-method callback that receives a yes-or-no result and can be written as a lambda.
 */
package via.rider.analytics

fun interface ConsentResultCallback {
    fun onResult(isGranted: Boolean)
}
