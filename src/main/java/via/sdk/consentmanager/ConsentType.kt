/*
 * The constant order matters, because it follows the column order in the consent files.
 */
package via.sdk.consentmanager

/**
 * The kinds of consent an event can need; the consent CSV files flag them in this column order.
 */
enum class ConsentType {
    OPERATIONAL,
    ANALYTICS,
    MARKETING
}
