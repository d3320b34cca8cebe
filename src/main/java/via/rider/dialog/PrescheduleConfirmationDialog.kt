/*
 * Confirms a prescheduled ride after the server has answered, and fills everything from the
 * response given at construction. onCreate picks the title from the confirmation type, writes the
 * pickup window, and shows the return button only when the response carries text for it. Both
 * buttons go through choose, which closes the dialog and then tells the listener. The listener may
 * be set or replaced at any time before a click, because choose reads it only at that moment.
 */
package via.rider.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import maacom.saptco.R
import via.rider.components.CustomTextView
import via.rider.frontend.entity.ride.PrescheduledConfirmationType
import via.rider.frontend.response.PrescheduledRecurringRideResponse
import java.util.Date

/**
 * Confirms a booked (or edited) prescheduled ride with its pickup window. "Done" closes it; when
 * the response offers a return ride, a second button books the return. The listener hears which.
 */
class PrescheduleConfirmationDialog(
    private val activity: Activity,
    private val response: PrescheduledRecurringRideResponse?,
    cancelable: Boolean,
) : Dialog(activity) {

    enum class ConfirmationType { DONE, BOOK_RETURN }

    fun interface ConfirmationClickListener {
        fun onConfirmationClick(type: ConfirmationType)
    }

    private var confirmationClickListener: ConfirmationClickListener? = null

    init {
        // This decides whether back and outside touches close the dialog; such a close never
        // reaches the listener, since only choose calls it.
        setCancelable(cancelable)
    }

    fun setConfirmationClickListener(listener: ConfirmationClickListener?) {
        confirmationClickListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preschedule_confirmation_dialog)
        // Any type other than EDITED, including a null response or a null type, shows the reserved
        // title.
        findViewById<CustomTextView>(R.id.tvPrescheduleConfirmationTitle).setText(
            if (response?.confirmationType == PrescheduledConfirmationType.EDITED) R.string.preschedule_confirmation_edited
            else R.string.preschedule_confirmation_reserved
        )
        val start = response?.pickupStartTimestamp
        // A missing end falls back to the start, so a window with only one timestamp shows the
        // same time twice; with no start, the line is left empty.
        val end = response?.pickupEndTimestamp ?: start
        findViewById<CustomTextView>(R.id.tvPrescheduleConfirmationTime).text =
            if (start == null || end == null) "" else
                activity.getString(R.string.preschedule_confirmation_pickup_window, formatTime(start), formatTime(end))
        val bookReturn = findViewById<Button>(R.id.btnPrescheduleConfirmationBookReturn)
        val bookReturnText = response?.bookReturnButtonText
        if (bookReturnText.isNullOrEmpty()) {
            bookReturn.visibility = View.GONE
        } else {
            bookReturn.text = bookReturnText
            bookReturn.setOnClickListener { choose(ConfirmationType.BOOK_RETURN) }
        }
        findViewById<Button>(R.id.btnPrescheduleConfirmationDone).setOnClickListener { choose(ConfirmationType.DONE) }
    }

    private fun choose(type: ConfirmationType) {
        dismiss()
        confirmationClickListener?.onConfirmationClick(type)
    }

    /** Epoch seconds as a local time of day. */
    private fun formatTime(epochSeconds: Double): String =
        DateFormat.getTimeFormat(activity).format(Date((epochSeconds * 1000).toLong()))
}
