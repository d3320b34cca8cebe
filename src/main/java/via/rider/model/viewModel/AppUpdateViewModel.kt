/*
 * Queries the Play in-app update manager and turns its answer into listener callbacks and
 * analytics events. checkForUpdateWithListener acts only on an available IMMEDIATE update. In that
 * case it records the access screen, logs an impression and an "update" action, clicks the
 * caller's dialog listener, then tells the AppUpdateListener. No update, or a failed query, calls
 * onUpdateDismissed. checkForFlexibleUpdate only reports an immediate update already in progress
 * and has no failure listener. accessFromScreen is shared by both analytics methods, so it must be
 * set before they log.
 */
package via.rider.model.viewModel

import android.app.Application
import android.content.DialogInterface

import androidx.lifecycle.AndroidViewModel

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.mparticle.MParticle

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.infra.analytics.AnalyticsLogger
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.AppUpdateListener

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {

    private val logger = ViaLogger.getLogger(
        AppUpdateViewModel::class.java
    )

    var accessFromScreen = AccessFromScreenEnum.NotAvailable

    private fun onUpdateInfoReceived(
        appUpdateViewModel: AppUpdateViewModel,
        accessFrom: AccessFromScreenEnum,
        listener: DialogInterface.OnClickListener?,
        onAppUpdateListener: AppUpdateListener,
        info: AppUpdateInfo
    ) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                appUpdateViewModel.logger.info("IMMEDIATE Update is available")
                // Set before the impression and action logs, which read accessFromScreen; logging
                // first would tag them with the previous screen.
                appUpdateViewModel.accessFromScreen = accessFrom
                appUpdateViewModel.logUpdateNotificationImpression()
                // Presses the neutral button on the caller's listener and logs an "update" action
                // without waiting for user input.
                appUpdateViewModel.onUpdateClicked(listener)
                onAppUpdateListener.onUpdateAvailable(info, AppUpdateType.IMMEDIATE)
            } else if (info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                // No listener is called here, so a flexible-only update yields neither
                // onUpdateAvailable nor onUpdateDismissed. The same holds when an update is
                // available but neither type is allowed.
                appUpdateViewModel.logger.info("FLEXIBLE Update is available, but not supported yet")
            }
        } else {
            appUpdateViewModel.logger.info("Update is not available")
            onAppUpdateListener.onUpdateDismissed()
        }
    }

    private fun onUpdateInfoFailure(
        appUpdateViewModel: AppUpdateViewModel,
        onAppUpdateListener: AppUpdateListener,
        e: Exception
    ) {
        appUpdateViewModel.logger.error(
            "In App update On Failure Listener called with exception ",
            e
        )
        onAppUpdateListener.onUpdateDismissed()
    }

    private fun notifyUpdateAvailable(
        onAppUpdateListener: AppUpdateListener,
        info: AppUpdateInfo
    ) {
        // Resumes an immediate update that is already underway; any other availability, including
        // UPDATE_AVAILABLE, produces no callback.
        if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            onAppUpdateListener.onUpdateAvailable(info, AppUpdateType.IMMEDIATE)
        }
    }

    private fun handleDialogAction(action: String, listener: DialogInterface.OnClickListener?, which: Int) {
        logUpdateNotificationAction(action)
        // The dialog argument is always null, so the listener cannot use it; with a null listener
        // only the analytics event is sent.
        listener?.onClick(null, which)
    }

    fun logUpdateNotificationImpression() {
        val eventProperties = HashMap<String, String>()
        // This stays NotAvailable until checkForUpdateWithListener or a caller assigns it.
        eventProperties["access_from_screen"] = accessFromScreen.value
        AnalyticsLogger.logCustomProperty(
            "force_update_notification_impression",
            MParticle.EventType.Navigation,
            eventProperties
        )
    }

    fun checkForUpdateWithListener(
        appUpdateManager: AppUpdateManager,
        accessFrom: AccessFromScreenEnum,
        listener: DialogInterface.OnClickListener?,
        onAppUpdateListener: AppUpdateListener
    ) {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info: AppUpdateInfo ->
                onUpdateInfoReceived(this, accessFrom, listener, onAppUpdateListener, info)
            }
            .addOnFailureListener { e: Exception ->
                onUpdateInfoFailure(
                    this,
                    onAppUpdateListener,
                    e
                )
            }
    }

    fun checkForFlexibleUpdate(
        appUpdateManager: AppUpdateManager,
        onAppUpdateListener: AppUpdateListener
    ) {
        appUpdateManager.appUpdateInfo
            .addOnSuccessListener { info: AppUpdateInfo ->
                notifyUpdateAvailable(
                    onAppUpdateListener,
                    info
                )
            }
    }

    fun onUpdateClicked(listener: DialogInterface.OnClickListener?) {
        handleDialogAction("update", listener, DialogInterface.BUTTON_NEUTRAL)
    }

    fun onCancelClicked(listener: DialogInterface.OnClickListener?) {
        handleDialogAction("cancel", listener, DialogInterface.BUTTON_NEGATIVE)
    }

    /**
     * Logs the same "update" action as onUpdateClicked, so analytics cannot tell the positive
     * button from the neutral one.
     */
    fun onUpdateConfirmed(listener: DialogInterface.OnClickListener?) {
        handleDialogAction("update", listener, DialogInterface.BUTTON_POSITIVE)
    }

    fun logUpdateNotificationAction(action: String) {
        val eventProperties = HashMap<String, String>()
        eventProperties["action"] = action
        eventProperties["access_from_screen"] = accessFromScreen.value
        AnalyticsLogger.logCustomProperty(
            "force_update_notification_action",
            MParticle.EventType.Navigation,
            eventProperties
        )
    }
}
