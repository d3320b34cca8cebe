/*
 * Which of loading, loaded or failed a Resource is in.
 */
package via.rider.infra.frontend.repository.core

/** State of a network-bound [Resource]: being loaded, loaded, or failed. */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
