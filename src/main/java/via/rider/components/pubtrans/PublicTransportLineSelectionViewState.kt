/*
 * Holds no data; a screen renders according to which one of the four values it holds.
 */
package via.rider.components.pubtrans

/**
 * What a public-transport line selection shows: a spinner, an error, an empty list or the lines.
 */
enum class PublicTransportLineSelectionViewState {
    Loading,
    Error,
    Empty,
    Success
}
