/*
 * Outcome of verify: Unknown means no consent data was found, Success means at least one type is
 * allowed, and Failure means none is allowed.
 */
package via.sdk.consentmanager

sealed class ConsentResult {
    object Unknown : ConsentResult() {
        override fun toString(): String {
            return "Unknown"
        }
    }

    /**
     * Equality and hash use only consentValues, so two results holding the same set compare equal.
     */
    class Success(val consentValues: Set<ConsentType>) : ConsentResult() {
        override fun toString(): String {
            return "Success(consentValues=${consentValues.joinToString()}"
        }

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o !is Success) return false
            if (consentValues != o.consentValues) return false
            return true
        }

        override fun hashCode(): Int {
            return consentValues.hashCode()
        }
    }

    object Failure : ConsentResult() {
        override fun toString(): String {
            return "Failure"
        }
    }
}
