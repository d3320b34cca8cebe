/*
 * Supplies the storage half of a NetworkBoundResource; only loading and saving must be written.
 */
package via.rider.infra.frontend.repository.core

import androidx.lifecycle.LiveData

/**
 * The storage side of a [NetworkBoundResource]: the cached value as live data, and how a fetched
 * answer is prepared and saved (on the disk executor) before the cache is read again.
 */
interface StorageResourceBinder<ResultType> {

    fun loadPersistent(): LiveData<ResultType>

    /**
     * The default passes the fetched answer through unchanged.
     */
    fun processResponse(response: ResultType): ResultType = response

    fun saveCallResult(item: ResultType)
}
