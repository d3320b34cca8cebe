/*
 * Three levels from full access to none, with no explicit serialized names.
 */
package via.rider.frontend.entity.location.poi

/**
 * Wheelchair accessibility of a station.
 */
enum class StationAccessibilityStatus {
    ACCESSIBLE,
    PARTIAL_ACCESSIBILITY,
    NO_ACCESSIBILITY
}
