/*
 * Pairs an Intent with a request code for a view action.
 */
package via.rider.statemachine.viewaction

import android.content.Intent

class IntentViewActionPayload(intent: Intent, requestCode: Int) {
    val intentPayload : Intent = intent
    val requestCode : Int = requestCode

    val intent: Intent
        get() = intentPayload

    /**
     * Equality looks only at the intent's target component and the request code. Intents that
     * differ in action, data or extras therefore compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other?.javaClass != IntentViewActionPayload::class.java) {
            false
        } else {
            other as IntentViewActionPayload
            // Two intents that both lack a component pass this check.
            if (intentPayload.component != other.intentPayload.component) {
                false
            } else requestCode == other.requestCode
        }
    }

    override fun hashCode(): Int {
        // Must agree with equals, which compares the intents by component
        return (intentPayload.component?.hashCode() ?: 0) * 31 + requestCode
    }

    override fun toString(): String {
        return "IntentViewActionPayload(intent=$intentPayload, requestCode=$requestCode)"
    }
}
