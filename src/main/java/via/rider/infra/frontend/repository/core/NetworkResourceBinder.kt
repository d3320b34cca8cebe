/*
 * Supplies the network half of a NetworkBoundResource. Only createCall has no default. The default
 * success and failure hooks pass results and errors through unchanged.
 */
package via.rider.infra.frontend.repository.core

import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError

/**
 * The network side of a [NetworkBoundResource]: whether to fetch (given the cached value), the
 * request to send, and what a success or a failure turns into before it is published.
 */
interface NetworkResourceBinder<ResultType> {

    /** By default the network is always asked, whatever is cached. */
    fun shouldFetch(data: ResultType?): Boolean = true

    fun createCall(): BaseRequest<ResultType, APIError>?

    fun onFetchSucceed(data: ResultType): ResultType = data

    fun onFetchFailed(error: APIError): APIError = error
}
