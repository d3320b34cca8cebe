/*
 * Starts concession fetch and update requests through two repositories and passes each emitted
 * Resource on to observers supplied by the caller. Each public method observes the LiveData its
 * repository returns, bound to the given LifecycleOwner. A private handler then maps the resource
 * status: LOADING turns progress on, SUCCESS turns it off and then delivers the data, and ERROR
 * turns it off and then delivers the exception. The fetch path accepts a nullable progress
 * observer, while the update path requires one.
 */
package via.rider.components.ticket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.concessions.GetConcessionsResponse
import via.rider.frontend.response.concessions.SetConcessionResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

class ConcessionViewModel : ViewModel() {

    private val setConcessionRepository = SetConcessionRepository()
    private val getConcessionsRepository = ConcessionsFetcher()

    /**
     * The progress observer is optional here and is skipped through ?. when null; statuses other
     * than the three handled ones produce no callback at all.
     */
    private fun handleGetResult(
        progressObserver: Observer<Boolean>?,
        observer: Observer<GetConcessionsResponse>,
        errorObserver: Observer<Exception>,
        resource: Resource<GetConcessionsResponse>
    ) {
        when (resource.status) {
            Status.LOADING -> progressObserver?.onChanged(true)
            Status.SUCCESS -> {
                progressObserver?.onChanged(false)
                // A SUCCESS resource is expected to carry data; if data is null, !! throws
                // NullPointerException inside the LiveData callback.
                observer.onChanged(resource.data!!)
            }
            Status.ERROR -> {
                progressObserver?.onChanged(false)
                // An ERROR resource is expected to carry an exception; if it is null, !! throws
                // instead of notifying errorObserver.
                errorObserver.onChanged(resource.error!!)
            }
            else -> Unit
        }
    }

    private fun handleSetResult(
        progressObserver: Observer<Boolean>,
        observer: Observer<SetConcessionResponse>,
        errorObserver: Observer<Exception>,
        resource: Resource<SetConcessionResponse>
    ) {
        when (resource.status) {
            Status.LOADING -> progressObserver.onChanged(true)
            Status.SUCCESS -> {
                progressObserver.onChanged(false)
                observer.onChanged(resource.data!!)
            }
            Status.ERROR -> {
                progressObserver.onChanged(false)
                errorObserver.onChanged(resource.error!!)
            }
            else -> Unit
        }
    }

    /**
     * Each call attaches a new Observer to whatever LiveData fetchConcessions returns. LiveData
     * drops that Observer when the owner is destroyed, so the callbacks stop with the owner's
     * lifecycle.
     */
    fun observeConcessions(
        whoAmI: WhoAmI?,
        userId: Long?,
        clientInfo: ClientInfo?,
        customerId: Long?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>?,
        observer: Observer<GetConcessionsResponse>,
        errorObserver: Observer<Exception>
    ) {
        getConcessionsRepository
            .fetchConcessions(
                whoAmI,
                userId,
                clientInfo,
                customerId
            )
            .observe(owner, Observer { resource ->
                handleGetResult(progressObserver, observer, errorObserver, resource)
            })
    }

    /**
     * The concession id, active flag and optional field maps go to the repository unchanged, and
     * the results come back through handleSetResult in the same LOADING, SUCCESS, ERROR order.
     */
    fun setConcession(
        whoAmI: WhoAmI?,
        userId: Long?,
        clientInfo: ClientInfo?,
        customerId: Long?,
        concessionId: Int,
        active: Boolean,
        fields: ArrayList<Map<String, String>>?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>,
        observer: Observer<SetConcessionResponse>,
        errorObserver: Observer<Exception>
    ) {
        setConcessionRepository
            .setConcession(
                whoAmI,
                userId,
                clientInfo,
                customerId,
                concessionId,
                active,
                fields
            ).observe(owner, Observer { resource ->
                handleSetResult(progressObserver, observer, errorObserver, resource)
            })
    }
}
