/*
 * Base for the rider's state-machine view models. It takes the shared repositories container once
 * at construction and builds credentials, city, client info and configuration handling on it. A
 * city change runs fetchCity, then onCityResponse, then onCityChanged, which saves the new city
 * and calls synchronizeCity. Its callbacks pass through a CityConfigurationsForwarder back into
 * onRiderConfigurationResponse and onApiError. Credential lookups send a no-credentials view
 * action whenever none are stored. It also keeps a lifecycle owner that ends when the view model
 * is cleared, and tracks the last payment view so that in-place payload updates carrying a new one
 * become payload changes.
 */
package via.rider.viewmodel

import android.app.Application
import android.content.DialogInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.runBlocking
import via.rider.ViaRiderApplication
import via.rider.dialog.dialogs.AlertDialogData
import via.rider.eventbus.EventBusImpl
import via.rider.eventbus.EventBusProvider
import via.rider.frontend.RiderFrontendConsts
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.location.City
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.error.AuthError
import via.rider.frontend.request.GetCityRequest
import via.rider.frontend.response.GetCityResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Supplier
import via.rider.interfaces.HasPaymentViewPayload
import via.rider.statemachine.payload.PaymentViewPayload
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.util.CitySynchronizer
import via.rider.util.LatLngConverter
import via.rider.util.LocationProvider
import via.smvvm.BaseViewModel
import via.smvvm.ViewAction
import via.smvvm.payload.AlertDialogPayload
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import via.statemachine.utils.ActionCallback
import via.statemachine.utils.ObjectUtils

/**
 * Base class for rider view models that follow the state machine.
 *
 * Path: via/rider/viewmodel/ViaRiderStateMachineViewModel.kt
 */
abstract class ViaRiderStateMachineViewModel<RelevantState : State<*>?>(
    application: Application,
) : BaseViewModel<RelevantState?>(
        application,
    ) {
    companion object {
        private val logger = ViaLogger.getLogger(ViaRiderStateMachineViewModel::class.java)
    }

    /**
     * Set once in init from the shared instance, and the private setter keeps callers from
     * replacing it.
     */
    lateinit var repositoriesContainer: RepositoriesContainer
        private set

    init {
        repositoriesContainer = RepositoriesContainer.getInstance()
    }

    /**
     * Null until ownerUntilCleared's lifecycle is first read, then created and reused.
     */
    private var lifecycleUntilCleared: LifecycleRegistry? = null

    /** An owner that lives until this view model is cleared, so what observes with it stops then. */
    protected val ownerUntilCleared: LifecycleOwner = object : LifecycleOwner {
        // The first read creates a registry already RESUMED, so observers added with this owner
        // become active at once.
        override val lifecycle: Lifecycle
            get() = lifecycleUntilCleared
                ?: LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }.also { lifecycleUntilCleared = it }
    }

    override fun onCleared() {
        super.onCleared()
        // Moving to DESTROYED ends observation by anything bound to ownerUntilCleared. If the
        // lifecycle was never read, there is nothing to end.
        lifecycleUntilCleared?.currentState = Lifecycle.State.DESTROYED
    }

    /** The app's repositories, under the names the view models use for them. */
    val repositories: RepositoriesContainer
        get() = repositoriesContainer

    /**
     * Returns the same container as repositories and repositoriesContainer.
     */
    fun getRepositoryProvider(): RepositoriesContainer = repositoriesContainer

    /** The signed-in rider's credentials; null (and the view told) when there are none. */
    val whoAmI: WhoAmI?
        get() = getCredentials()

    /** The id of the rider's current city. */
    val cityId: Long
        get() = getROI()

    val clientInfo: ClientInfo
        get() = getClientDetails()

    fun withWhoAmI(callback: (WhoAmI) -> Unit) = withCredentials(callback)

    fun synchronizeCity(
        currentCityId: Long,
        newCityId: Long,
        isAuthorizationFlow: Boolean,
        isMenuExists: Boolean,
        latLng: LatLng?,
        configurationsListener: CitySynchronizer.CityConfigListener? = null,
    ) {
        // Blocks the caller until the city change has been handed over
        runBlocking {
            // The caller's listener is wrapped so that repositories and the view model are updated
            // before it hears each result. getCredentials may pass null after sending the
            // no-credentials action.
            CitySynchronizer.onCityChanged(
                getCredentials(),
                getClientDetails(),
                currentCityId,
                newCityId,
                CityConfigurationsForwarder(this@ViaRiderStateMachineViewModel, configurationsListener),
                isMenuExists,
                isAuthorizationFlow,
                latLng,
                null,
            )
        }
    }

    /**
     * The callback runs only when credentials are stored. Otherwise the view gets the
     * no-credentials action and the callback never runs.
     */
    fun withCredentials(callback: (WhoAmI) -> Unit) {
        val credentials = repositoriesContainer.credentialsRepository.credentials
        if (credentials.isPresent) {
            callback(credentials.get())
        } else {
            sendViewAction(ViewAction("no_auth_credentials_action"))
        }
    }

    override fun onStateChanged(state: State<*>?) {
        // Recorded before super so a later in-place update can compare against it. A payload
        // without a payment view resets it to null.
        lastPaymentView = (state?.payload as? HasPaymentViewPayload)?.paymentViewPayload
        super.onStateChanged(state)
    }

    /** The toolbar's payment view (open the methods, switch the profile) last reported with a change. */
    private var lastPaymentView: PaymentViewPayload? = null

    /**
     * A kept state whose payload got a new payment view (the persona handlers write one and hand the payload
     * back) reports it as a payload change, once, so the toolbar acts on it; other in-place updates only
     * refresh the views.
     */
    override fun onPayloadUpdatedInPlace(state: State<*>) {
        val paymentView = (state.payload as? HasPaymentViewPayload)?.paymentViewPayload
        // Compared by identity, so a new object counts as new even when equal. The same object
        // already recorded falls through to a plain refresh.
        if (paymentView != null && paymentView !== lastPaymentView) {
            onStateChanged(state, state, SpecificStateChangeListener.StateChangeType.PAYLOAD_CHANGED)
        } else {
            super.onPayloadUpdatedInPlace(state)
        }
    }

    /**
     * When the application is not a ViaRiderApplication, each call builds a new EventBusImpl, so
     * nothing posted there is shared between calls.
     */
    fun getEventBus(): EventBusProvider =
        (getApplication<Application>() as? ViaRiderApplication)?.eventBus ?: EventBusImpl()

    /**
     * Reads the current city from the repository on every call, and is open so subclasses can
     * supply another id.
     */
    open fun getROI(): Long = repositoriesContainer.cityRepository.city.cityId.toLong()

    open fun getClientDetails(): ClientInfo = repositoriesContainer.clientUtil.clientDetails

    override fun createAlertDialog(
        alertDialogPayload: AlertDialogPayload,
        onPositiveClickListener: DialogInterface.OnClickListener,
        onNegativeClickListener: DialogInterface.OnClickListener,
    ): Any {
        // Texts are resolved from the app's localized resources, not from this view model's
        // application context.
        val resources = ViaRiderApplication.getInstance().localizedResources
        return AlertDialogData
            .builder()
            .title(alertDialogPayload.getTitleByResource(resources))
            .message(alertDialogPayload.getMessageByResource(resources))
            .cancelable(alertDialogPayload.isCancelable)
            .negativeButtonText(alertDialogPayload.getNegativeButtonTextByResource(resources))
            .positiveButtonText(alertDialogPayload.getPositiveButtonTextByResource(resources))
            .onPositiveClick(onPositiveClickListener)
            .onNegativeClick(onNegativeClickListener)
            .build()
    }

    /**
     * Reading this, or whoAmI, sends the no-credentials action as a side effect when nothing is
     * stored.
     */
    fun getCredentials(): WhoAmI? {
        val credentials = repositoriesContainer.credentialsRepository.credentials
        return if (credentials.isPresent) {
            credentials.get()
        } else {
            sendViewAction(ViewAction("no_auth_credentials_action"))
            null
        }
    }

    /**
     * Last known location, resolved against the current city
     */
    fun getLastKnownLocation(): LatLng =
        LatLngConverter.getLastKnownLocation(
            LocationProvider.lastKnownLocation(),
            repositoriesContainer.cityRepository.city,
        )

    /**
     * Follows the same rule as withCredentials, for ActionCallback callers.
     */
    fun withCredentialsCallback(callback: ActionCallback<WhoAmI>) {
        val credentials = repositoriesContainer.credentialsRepository.credentials
        if (credentials.isPresent) {
            callback.call(credentials.get())
        } else {
            sendViewAction(ViewAction("no_auth_credentials_action"))
        }
    }

    fun onApiError(apiError: APIError) {
        logger.error("getRiderConfiguration onErrorResponse: " + apiError.message)
        // Auth errors become an AuthErrorEvent. Other errors reach the repository only once
        // retries are finished, so earlier failures are only logged.
        if (apiError is AuthError) {
            sendEventWithPayload(AuthErrorEvent::class.java, apiError)
        } else if (apiError.isFinishedRetries) {
            repositoriesContainer.riderConfigurationRepository.onAllRetriesFailed()
        }
    }

    fun onRiderConfigurationResponse(getRiderConfigurationResponse: GetRiderConfigurationResponse) {
        repositoriesContainer.riderConfigurationRepository.apply {
            // Saved before onConfigurationReceived so anything that reacts there reads the new
            // configuration.
            save(getRiderConfigurationResponse)
            onConfigurationReceived()
        }
        repositoriesContainer.responseManager.saveRiderConfiguration(getRiderConfigurationResponse)
    }

    fun fetchCity(
        latLng: LatLng?,
        successListener: ResponseListener<GetCityResponse?>?,
        errorListener: ErrorListener?,
        isOnRiderAppStart: Boolean,
    ) {
        // Credentials may be null here, after the no-credentials action has been sent.
        GetCityRequest(
            latLng,
            getROI(),
            getClientDetails(),
            getCredentials(),
            RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
            { getCityResponse: GetCityResponse ->
                onCityResponse(isOnRiderAppStart, latLng, successListener, getCityResponse)
            },
            errorListener,
        ).send()
    }

    private fun onCityResponse(
        isOnRiderAppStart: Boolean,
        latLng: LatLng?,
        successListener: ResponseListener<GetCityResponse?>?,
        getCityResponse: GetCityResponse,
    ) {
        val cityInfo = getCityResponse.cityInfo
        // Must be read before onCityChanged saves the new city, since afterwards getROI would
        // already return the new id.
        val oldCityId = getROI()
        onCityChanged(oldCityId, cityInfo, isOnRiderAppStart, latLng)
        // Called only after the city is saved and synchronizeCity, which blocks, has returned.
        successListener?.onResponse(getCityResponse)
    }

    fun onCityChanged(
        oldCityId: Long,
        newCityInfo: City,
        isOnRiderAppStart: Boolean,
        lastKnownLocation: LatLng?,
    ) {
        val cityRepo = repositoriesContainer.cityRepository
        // Saved before synchronizing, so later getROI calls return the new id.
        cityRepo.saveCity(newCityInfo)
        // isOnRiderAppStart fills the isAuthorizationFlow parameter, and whether a menu exists is
        // read at call time.
        synchronizeCity(
            oldCityId,
            newCityInfo.cityId.toLong(),
            isOnRiderAppStart,
            repositoriesContainer.riderConfigurationRepository.isMenuExists(),
            lastKnownLocation,
        )
    }

    /**
     * A null from ObjectUtils.resolveOrElse is also replaced by defaultValue, so the result is
     * null only if defaultValue is.
     */
    protected fun <T> resolveOrElse(
        resolver: Supplier<T>,
        defaultValue: T,
    ): T = ObjectUtils.resolveOrElse({ resolver.get() }, defaultValue) ?: defaultValue

    /** Like [resolveOrElse], for a resolver that may give null: null counts as failing. */
    protected fun <T : Any> resolveOrElseNonNull(
        resolver: () -> T?,
        defaultValue: T,
    ): T = ObjectUtils.resolveOrElse({ resolver() }, defaultValue) ?: defaultValue
}
