/*
 * Wraps a PrescheduleConfirmationDialog in a DialogFragment. newInstance puts the ride response in
 * the fragment's argument bundle and the click listener in a companion-level field, and
 * onCreateDialog later reads both back to build the dialog. Because the listener lives in the
 * companion object, every instance shares it, and whichever of newInstance or
 * setConfirmationClickListener ran last decides which listener the next dialog gets.
 */
package via.rider.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import via.rider.frontend.response.PrescheduledRecurringRideResponse

class PrescheduleConfirmationDialogFragment : DialogFragment() {
    companion object {
        private var confirmationClickListener: PrescheduleConfirmationDialog.ConfirmationClickListener? = null

        @JvmStatic
        fun newInstance(
            prescheduledRecurringRideResponse: PrescheduledRecurringRideResponse,
            confirmationClickListener: PrescheduleConfirmationDialog.ConfirmationClickListener
        ): PrescheduleConfirmationDialogFragment {
            val args = Bundle()
            val fragment = PrescheduleConfirmationDialogFragment()
            args.putSerializable("response", prescheduledRecurringRideResponse)
            fragment.arguments = args
            setConfirmationClickListener(confirmationClickListener)
            return fragment
        }

        fun setConfirmationClickListener(confirmationClickListener: PrescheduleConfirmationDialog.ConfirmationClickListener?) {
            this.confirmationClickListener =
                confirmationClickListener
        }
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing "response" argument gives null here rather than throwing, because the cast is
        // to a nullable type.
        val returnDialog = PrescheduleConfirmationDialog(
            requireActivity(),
            arguments?.getSerializable("response") as PrescheduledRecurringRideResponse?, true
        )
        returnDialog.setConfirmationClickListener(
            confirmationClickListener
        )
        return returnDialog
    }
}
