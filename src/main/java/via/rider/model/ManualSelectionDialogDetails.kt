/*
 * Holds the optional header and body text of a manual-selection dialog, compared by value over
 * both fields.
 */
package via.rider.model

@Suppress("DuplicatedCode")
class ManualSelectionDialogDetails(
    val header: String? = null,
    val body: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ManualSelectionDialogDetails) return false

        if (header != other.header) return false
        if (body != other.body) return false

        return true
    }

    override fun hashCode(): Int {
        var result = header?.hashCode() ?: 0
        // Null fields hash as 0, so an instance with both fields null hashes to 0.
        result = 31 * result + (body?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ManualSelectionInactiveDialogDetails(header=$header, body=$body)"
    }
}
