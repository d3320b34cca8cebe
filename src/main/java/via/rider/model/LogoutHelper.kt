/*
 * Signs the rider out from the given activity. It logs a logout success analytics event and saves
 * the current ride id as the user's last ride in the help-info store. It then wipes the per-user
 * repositories and expense codes, restarts the app at its launch activity and asks Leanplum to
 * refresh its content. The ride id and user id are read before the credential and ride
 * repositories are dropped, because the wipe discards them.
 */
package via.rider.model

import android.content.Intent
import com.leanplum.Leanplum
import via.rider.activities.BaseViaRiderActivity
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog
import via.rider.repository.ExpenseCodesRepository
import via.rider.repository.repository.RepositoriesContainer

object LogoutHelper {

    @JvmStatic
    fun logout(activity: BaseViaRiderActivity) {
        EventTracker.getInstance(activity).trackAnalyticsLog(LogoutSuccessAnalyticsLog())

        // Unwraps the optional ride id. It stays null when the ride repository is missing or holds
        // no ride, and then the help-info step is skipped.
        val tempRideId = RepositoriesContainer.getInstance().rideRepository?.rideId?.let {
            if (it.isPresent()) it.get() else null
        }
        if (tempRideId != null) {
            RepositoriesContainer.getInstance().credentialsRepository.credentials?.let {
                val userId = (if (it.isPresent()) it.get().id else null)?.toLong()

                if (userId != null) {
                    val userHelpInfoRepository = RepositoriesContainer.getInstance().userHelpInfoRepository
                    if (userHelpInfoRepository != null) {
                        // Updates the stored record for this user if one exists; otherwise it adds
                        // a new record for the user with the same last ride id.
                        userHelpInfoRepository.getUserHelpInfoById(userId)?.let { userHelpInfo ->
                            userHelpInfo.lastRideId = tempRideId
                            userHelpInfoRepository.updateUserHelpInfo(tempRideId, userHelpInfo)
                        } ?: run {
                            val newUserHelpInfo = SerializableUserHelpInfo(userId)
                            newUserHelpInfo.lastRideId = tempRideId
                            userHelpInfoRepository.add(newUserHelpInfo)
                        }
                    }
                }
            }
        }

        RepositoriesContainer.getInstance().apply {
            addressHistoryRepository.clearDB()
            mainActionsRepository.logout = true
            credentialsRepository.drop()
            rideCounterRepository.drop()
            rideDetailsRepository.drop()
            emailVerificationRepository.setEmailResent(false)
            rideRepository.drop()
            zoomTrackingRepository.drop()
            concessionPlusOneResponseManager.reset()
            travelReasonRepository.drop()
            responseManager.clear()
            menuBadgeRepository.drop()
        }

        ExpenseCodesRepository().clear()

        val packageManager = activity.packageManager
        // Builds an intent for the app's own launch activity. FLAG_ACTIVITY_CLEAR_TOP removes the
        // activities above it if it is already in the task.
        val intent = packageManager?.getLaunchIntentForPackage(activity.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        activity.startActivity(intent)

        Leanplum.forceContentUpdate()
    }
}
