package via.rider.model

/**
 * What the proposal map frames: origin with destination, or origin with the proposed pickup.
 */
enum class ProposalZoomType {
    ORIGIN_DESTINATION,
    ORIGIN_PICKUP
}
