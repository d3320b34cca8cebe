/*
 * Holds a status, optional data and optional error together. Only the error factory sets the
 * error.
 */
package via.rider.infra.frontend.repository.core

data class Resource<out T>(
    val status: Status,
    val data: T?,
    val error: Exception?
) {
    companion object {
        fun <T> success(data: T?) = Resource(Status.SUCCESS, data, null)

        fun <T> loading(data: T?) = Resource(Status.LOADING, data, null)

        /**
         * Data is kept so a failure can still carry cached content.
         */
        fun <T> error(err: Exception, data: T?) = Resource(Status.ERROR, data, err)
    }
}
