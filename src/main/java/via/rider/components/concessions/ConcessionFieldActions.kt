/*
 * Builds the button strip for one concession row and exposes its three buttons so the owner can
 * attach click handlers. The constructor hides Apply and Discard and shows Edit only for an
 * enabled concession. expand() then swaps Edit for Apply and Discard, and setSendButtonEnabled()
 * changes only whether Apply takes taps, not whether it is shown.
 */
package via.rider.components.concessions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import maacom.saptco.R
import via.rider.components.CustomButton
import via.rider.frontend.entity.rider.concessions.ConcessionSetting

/**
 * The buttons under a concession's fields: Apply and Discard while the row is expanded, Edit
 * while it is collapsed on an enabled concession.
 */
class ConcessionFieldActions(context: Context, concessionSetting: ConcessionSetting) : LinearLayout(context) {

    val sendButton: CustomButton
    val discardButton: CustomButton
    val editButton: CustomButton

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_concession_field_actions, this, true)
        sendButton = findViewById(R.id.btnConcessionApply)
        discardButton = findViewById(R.id.btnConcessionDiscard)
        editButton = findViewById(R.id.btnConcessionEdit)
        sendButton.visibility = View.GONE
        discardButton.visibility = View.GONE
        // A concession that is not enabled shows no button at all until expand() is called.
        editButton.visibility = if (concessionSetting.isEnabled) View.VISIBLE else View.GONE
    }

    fun setSendButtonEnabled(enabled: Boolean) {
        sendButton.isEnabled = enabled
    }

    fun expand() {
        sendButton.visibility = View.VISIBLE
        discardButton.visibility = View.VISIBLE
        editButton.visibility = View.GONE
    }
}
