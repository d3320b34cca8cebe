/*
 * A plain two-value enum with no fields or methods of its own.
 */
package via.rider.model

/**
 * What the multi-leg map zooms to: the rider's location or the whole route.
 */
enum class MultiLegZoomType {
    LOCATION,
    ROUTE
}
