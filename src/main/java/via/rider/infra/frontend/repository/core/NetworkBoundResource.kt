/*
 * Turns an optional storage binder and an optional network binder, both supplied by a subclass,
 * into one live stream of Resource states. The first asLiveData call runs requestResource. It
 * emits loading, reads storage if there is any, and asks shouldFetch whether fetchResource should
 * run. fetchResource sends the call and saves a success on the disk executor before showing fresh
 * storage, or reports a failure along with the cached value. The stored call ties the request to
 * the stream's activity.
 */
package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.response.BaseResponse
import via.rider.infra.viewmodels.livedata.EmptyLiveData

abstract class NetworkBoundResource<ResultType : BaseResponse> @MainThread constructor() {
    // Keep reference to the call, because of the cancel on inactive behavior
    // of the live data returned by 'asLiveData'.
    private var call: BaseRequest<ResultType, APIError>? = null

    private fun requestResource() {
        // Observers see loading before any cached or fetched value arrives.
        result.value = Resource.loading(null)

        val networkBinder = getNetworkBinder()
        val storageBinder = getStorageBinder()

        // Check if this resource has a persist storage,
        // and try to load the persist data, if exist.
        storageBinder?.apply {
            val persistentSource = loadPersistent()
            result.addSource(persistentSource) { cachedData ->
                result.removeSource(persistentSource)
                if (networkBinder?.shouldFetch(cachedData) == true) {
                    fetchResource(networkBinder, storageBinder, persistentSource)
                } else {
                    result.addSource(persistentSource) { result ->
                        setValue(Resource.success(result))
                    }
                }
            }

            // The storage path already covers fetching, so returning here prevents a second
            // request.
            return
        }

        // If both binders are null, the stream stays at loading(null).
        if (networkBinder != null) {
            fetchResource(
                networkBinder,
                storageBinder,
                EmptyLiveData.create()
            )
        }
    }

    private fun fetchResource(
        networkResourceBinder: NetworkResourceBinder<ResultType>?,
        storageResourceBinder: StorageResourceBinder<ResultType>?,
        persistentSource: LiveData<ResultType>
    ) {
        networkResourceBinder?.apply {
            // A null call leaves the stream at loading, with nothing to cancel or resend.
            createCall()?.also { request ->
                call = request
                storageResourceBinder?.also { storageBinder ->
                    result.addSource(persistentSource) { newValue: ResultType? ->
                        setValue(Resource.loading(newValue))
                    }
                    request.send({ data ->
                        onFetchSucceed(data).apply {
                            // Detached so that cached emissions cannot override the result while
                            // it is being saved.
                            result.removeSource(persistentSource)
                            // Processing and saving run on the disk executor; observing storage
                            // again is posted back to the main executor.
                            AppExecutors.diskIO.execute {
                                storageBinder.saveCallResult(
                                    storageBinder.processResponse(
                                        this
                                    )
                                )
                                AppExecutors.mainThread.execute {
                                    // Observe a newly loaded persistent source with the saved data.
                                    result.addSource(storageBinder.loadPersistent()) { newData ->
                                        setValue(Resource.success(newData))
                                    }
                                }
                            }
                        }
                    }, { error ->
                        onFetchFailed(error).apply {
                            // Removing and re-adding the source sends its current cached value
                            // again, now with error status.
                            result.removeSource(persistentSource)
                            result.addSource(persistentSource) { newData ->
                                setValue(Resource.error(this, newData))
                            }
                        }
                    })
                } ?: also {
                    request.send({ data ->
                        onFetchSucceed(data).apply {
                            setValue(Resource.success(this))
                        }
                    }, { error ->
                        onFetchFailed(error).apply {
                            setValue(Resource.error(this, null))
                        }
                    })
                }
            }
        }
    }

    @MainThread
    private fun setValue(newValue: Resource<ResultType>) {
        // Resource is a data class, so an equal status, data and error pair is not dispatched
        // twice.
        if (result.value != newValue) result.value = newValue
    }

    private val result =
        object : MediatorLiveData<Resource<ResultType>>() {
            override fun onActive() {
                super.onActive()
                // Restarts the load only when resendCall's conditions hold; a null call is a
                // no-op.
                resendCall()
            }

            override fun onInactive() {
                cancelCall()
                super.onInactive()
            }
        }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open fun getNetworkBinder(): NetworkResourceBinder<ResultType>? = null
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open fun getStorageBinder(): StorageResourceBinder<ResultType>? = null

    /**
     * Guards against running requestResource more than once through asLiveData; later reloads only
     * come from resendCall.
     */
    private var started = false

    /**
     * The resource's live data; the first call starts the load (not the constructor, so a subclass's own constructor
     * properties are set before its binders are asked for).
     */
    fun asLiveData(): LiveData<Resource<ResultType>> {
        if (!started) {
            started = true
            requestResource()
        }
        return result
    }

    /**
     * With the default cancelWhenInactive of true, losing the last observer cancels the stored
     * call.
     */
    fun cancelCall() = call?.takeIf { cancelWhenInactive }?.cancel()

    /**
     * Runs the full load again, starting from loading(null), only when a subclass enables
     * resending and the stored call was cancelled.
     */
    fun resendCall() = call?.takeIf { resendWhenActive && call!!.isCancelled }
        ?.also { requestResource() }

    open val resendWhenActive: Boolean get() = false
    open val cancelWhenInactive: Boolean get() = true

}
