/*
 * Builds a one-button alert from the data given to newInstance and makes sure the listener hears
 * exactly one answer. The button handler and onDismiss share the answered flag. A confirm sets the
 * flag before the alert closes itself, so the dismissal that follows stays silent. Any other kind
 * of close reports onDismissed once.
 */
package via.rider.dialog.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import maacom.saptco.R

/**
 * Tells the rider that a public-transport proposal is boarded at a bus station (named when
 * known). Confirming or closing the dialog is reported to the listener once.
 */
class BusStationDialog : DialogFragment() {

    interface Listener {
        fun onConfirmClicked()

        fun onDismissed()
    }

    private var data: BusStationDialogData? = null
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val stationName = data?.stationName
        // Null data, a null name and an empty name all fall back to the unnamed message.
        val message = if (stationName.isNullOrEmpty()) {
            getString(R.string.bus_station_dialog_message)
        } else {
            getString(R.string.bus_station_dialog_message_named, stationName)
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.bus_station_dialog_title)
            .setMessage(message)
            .setPositiveButton(R.string.bus_station_dialog_confirm) { _, _ ->
                answered = true
                data?.listener?.onConfirmClicked()
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!answered) {
            answered = true
            data?.listener?.onDismissed()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(data: BusStationDialogData): BusStationDialog =
            BusStationDialog().apply { this.data = data }
    }
}
