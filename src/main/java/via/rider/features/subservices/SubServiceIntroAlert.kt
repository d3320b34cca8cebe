/*
 * Builds a bottom-sheet message introducing sub services, with an animation and a single
 * acknowledge button, and shows it on the activity if that activity still exists.
 */
package via.rider.features.subservices

import android.app.Activity
import java.lang.ref.WeakReference
import maacom.saptco.R
import via.rider.components.BottomSheetHelper
import via.rider.frontend.entity.rider.services.SubServiceModel
import via.rider.util.DialogUtils

/**
 * SubServiceIntroAlert holds an Activity in a WeakReference
 * and shows the sub services intro alert on it.
 */
class SubServiceIntroAlert(activity: Activity) {
    private val activityRef = WeakReference(activity)

    fun showIntroAlert(subServices: List<SubServiceModel>) {
        // If the activity has already been collected, nothing is shown.
        val activity = activityRef.get() ?: return
        // Only a list of exactly two sub services gets a message naming both. Any other count,
        // including zero or one, gets the general text.
        val dialogMessage = when (subServices.size) {
            2 -> activity.getString(
                R.string.sub_services_alert_intro_two,
                subServices[0].display_name,
                subServices[1].display_name
            )

            else -> activity.getString(R.string.sub_services_alert_intro_general)
        }

        val alertDialog = BottomSheetHelper(activity).apply {
            setMessage(dialogMessage)
            setAnimation("lottie_sub_services_intro.json")
            setPositiveButton(activity.getString(R.string.got_it), null)
        }
        DialogUtils.showDialog(activity, alertDialog)
    }
}
