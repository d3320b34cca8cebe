/*
 * Wraps an optional MultiLeg with header and footer flags, a requested title and a live-ETA flag.
 */
package via.rider.frontend.entity.directions

data class MultiLegViewWrapper(val multiLeg: MultiLeg? = null, var isHeader : Boolean = false, var isFooter : Boolean = false, var requestedTitle: String? = null, val isLiveEta: Boolean = false)
