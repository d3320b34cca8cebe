/*
 * Fetches a user account over the network, and completes a sign-up by storing the new account's
 * data. fetchAccount wraps the callback-based GetAccountRequest in an RxJava Single. A successful
 * response is saved through the shared response manager and emitted, and a failure emits the
 * APIError. The subscriber then turns either outcome into one call of the ActionCallback, with
 * null standing for failure. onCreateAccountResponse2 writes credentials, a help-info record, an
 * optional photo and the login email, then updates AppsFlyer, Leanplum and analytics, each behind
 * its own check.
 */
package via.rider.model.viewModel

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.appsflyer.AppsFlyerLib
import com.leanplum.Leanplum

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import via.rider.activities.BaseViaRiderActivity
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.wav.WavAnalyticsLog
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.request.GetAccountRequest
import via.rider.frontend.response.CreateAccountResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.Optional
import via.rider.managers.KioskModeManager
import via.rider.model.MParticleLoginType
import via.rider.model.SerializableUserHelpInfo
import via.rider.model.SerializableUserPhoto
import via.rider.repository.CredentialsRepository
import via.rider.repository.LoginEmailRepository
import via.rider.repository.UserHelpInfoRepository
import via.rider.repository.UserPhotoRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.util.LoginAnalytics
import via.statemachine.utils.ActionCallback

class UserAccountViewModel : ViewModel() {
    private fun fetchAccountSingle(
        whoAmI: WhoAmI?,
        requestId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger
    ): Single<Optional<GetAccountResponse>> {
        // Runs the request on the io scheduler and delivers on the main thread; an API failure
        // arrives as an error, not an empty Optional.
        return Single.create<Optional<GetAccountResponse>> { emitter ->
            requestAccount(whoAmI, requestId, clientDetails, logger, emitter)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    private fun onAccountReceived(
        logger: ViaLogger,
        responseCallback: ActionCallback<GetAccountResponse>,
        response: Optional<GetAccountResponse>
    ) {
        logger.debug("Handle received responses")
        // requestAccount only ever emits Optional.of or an error, so this passes the response; the
        // null branch only covers the Optional type.
        responseCallback.call(if (response.isPresent) response.get() else null)
    }

    private fun onAccountError(
        logger: ViaLogger,
        responseCallback: ActionCallback<GetAccountResponse>,
        e: Throwable?
    ) {
        logger.error("Unable to receive responses", e)
        // The callback cannot tell an API error from any other exception, since both arrive as
        // null.
        responseCallback.call(null)
    }

    private fun requestAccount(
        whoAmI: WhoAmI?,
        requestId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger,
        emitter: SingleEmitter<Optional<GetAccountResponse>>
    ) {
        // Nothing registers a cancellation on the emitter, so disposing the Single does not stop
        // the request; the isDisposed checks below only drop a late result.
        GetAccountRequest(whoAmI, requestId, clientDetails, false,
            { response: GetAccountResponse -> onAccountSuccess(logger, emitter, response) },
            { e: APIError -> onAccountFailure(logger, emitter, e) }
        ).send()
    }

    private fun onAccountSuccess(
        logger: ViaLogger,
        emitter: SingleEmitter<Optional<GetAccountResponse>>,
        getAccountResponse: GetAccountResponse
    ) {
        logger.debug("Got user account response")
        // Saved before the disposal check, so the stored account is updated even when nobody is
        // still subscribed.
        RepositoriesContainer.getInstance().responseManager.saveAccountResponse(getAccountResponse)
        if (!emitter.isDisposed) {
            emitter.onSuccess(Optional.of(getAccountResponse))
        }
    }

    private fun onAccountFailure(
        logger: ViaLogger,
        emitter: SingleEmitter<Optional<GetAccountResponse>>,
        e: APIError
    ) {
        logger.error("unable to get user account", e)
        // The guard keeps a late failure from reaching RxJava's global error handler after the
        // subscriber has gone.
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }

    @SuppressLint("CheckResult")
    fun fetchAccount(
        whoAmI: WhoAmI?,
        requestId: Long,
        clientDetails: ClientInfo,
        logger: ViaLogger,
        responseCallback: ActionCallback<GetAccountResponse>
    ) {
        // These scheduler calls repeat those in fetchAccountSingle. The subscribeOn nearest the
        // source wins, so work still starts on io and results arrive on the main thread.
        fetchAccountSingle(whoAmI, requestId, clientDetails, logger)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onAccountReceived(logger, responseCallback, response) },
                { e -> onAccountError(logger, responseCallback, e) }
            )
    }

    fun onCreateAccountResponse2(
        activity: BaseViaRiderActivity?,
        response: CreateAccountResponse?,
        credentialsRepository: CredentialsRepository,
        userHelpInfoRepository: UserHelpInfoRepository,
        loginEmailRepository: LoginEmailRepository,
        intent: Intent,
        logger: ViaLogger,
        userPhotoRepository: UserPhotoRepository
    ) {
        // Every step up to the closing brace needs a user id. A null response or whoAmI skips
        // storage and login analytics, but still reaches the IDM flag, the Leanplum refresh and
        // the WAV check below.
        if (response != null && response.whoAmI != null) {
            credentialsRepository.saveCredentials(response.whoAmI.id, response.whoAmI.authToken)
            // A help-info record is created only when none exists for this id, starting with the
            // waive-surcharge threshold marked as not shown; an existing record is kept.
            if (userHelpInfoRepository.getUserHelpInfoById(response.whoAmI.id) == null) {
                val newUserHelpInfo = SerializableUserHelpInfo(response.whoAmI.id)
                newUserHelpInfo.setWaiveSurchargeThresholdShown(false)
                userHelpInfoRepository.add(newUserHelpInfo)
            }
            val selectedImageUrl = intent.getStringExtra("selected_image")
            // Both a missing and an empty "selected_image" extra skip the photo.
            if (!TextUtils.isEmpty(selectedImageUrl)) {
                userPhotoRepository.add(
                    SerializableUserPhoto(response.whoAmI.id, selectedImageUrl)
                )
            }

            if (KioskModeManager.isAppsFlyerEnabled()) {
                AppsFlyerLib.getInstance().setCustomerUserId(response.whoAmI.id.toString())
            }

            LoginAnalytics.logLogin(
                activity, MParticleLoginType.SIGNUP, response.riderAccount?.riderProfile?.contact?.email,
                response.whoAmI.id.toString(), "signup_info_screen"
            )

            // The email is saved only when the whole chain from riderAccount to email is non-null;
            // otherwise nothing is written.
            response.riderAccount?.riderProfile?.contact?.email?.let {
                loginEmailRepository.save(it)
            }

        }

        // Runs even for a null response; the flag is false when the extra is absent.
        loginEmailRepository.setIsIdmLogin(intent.getBooleanExtra("is_idm_login_extra", false))

        if (KioskModeManager.isLeanplumEnabled()) {
            response?.whoAmI?.let {
                Leanplum.setUserId(it.id.toString())
                logger.debug("onCreateAccountResponse() Leanplum.setUserId(${it.id})")
            }
            // The content update is forced even when no user id was set above.
            Leanplum.forceContentUpdate()
        }
        logger.debug("Signup: OnCreateAccountResponse, Start MapActivity")

        // A null response is treated as having no message, as the block above allows for null.
        if (!TextUtils.isEmpty(response?.wavMessage) && activity != null) {
            // The WAV log is sent only with a non-empty wavMessage and an activity to get the
            // tracker from.
            EventTracker.getInstance(activity).trackAnalyticsLog(
                WavAnalyticsLog(true, true)
            )
        }
        logger.debug("Signup: make async FTs request after adding PM")
    }
}
