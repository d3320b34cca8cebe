/*
 * Builds one concession input row from a field definition and the concession's setting. The
 * constructor fills the title, pre-fills the text only for an enabled concession, and leaves the
 * field locked. The owner later calls expand() to unlock it and markAsLast() on the final row,
 * then reads the text back through value or fieldInput.
 */
package via.rider.components.concessions

import android.content.Context
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import maacom.saptco.R
import via.rider.components.CustomEditText
import via.rider.components.CustomTextView
import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionSetting

/**
 * One input a concession asks for: its title and its text field. The field can be edited only
 * while the row is expanded; otherwise it shows the value the concession holds.
 */
class ConcessionDynamicFieldView(
    context: Context,
    private val dynamicField: ConcessionDynamicField,
    concessionSetting: ConcessionSetting
) : LinearLayout(context) {

    private val fieldInputView: CustomEditText

    init {
        orientation = VERTICAL
        // Attaching to this makes the inflated views children of this row, so the findViewById
        // calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.view_concession_dynamic_field, this, true)
        findViewById<CustomTextView>(R.id.tvDynamicFieldTitle).text = dynamicField.title
        fieldInputView = findViewById(R.id.etDynamicField)
        // An enabled concession shows the value the server holds for the field.
        if (concessionSetting.isEnabled) {
            fieldInputView.setText(dynamicField.value)
        }
        // Every row starts read-only whatever the setting says; only expand() enables typing.
        fieldInputView.isEnabled = false
    }

    /**
     * Setting null clears the field; reading gives null only if the field has no text object.
     */
    var value: String?
        get() = fieldInputView.text?.toString()
        set(value) = fieldInputView.setText(value)

    /**
     * Unlike value, this is never null: missing text gives an empty string.
     */
    val fieldInput: String
        get() = fieldInputView.text?.toString() ?: ""

    /**
     * A null flag counts as required, because only an explicit true makes the field optional.
     */
    fun isOptional(): Boolean = dynamicField.isOptional == true

    fun expand() {
        fieldInputView.isEnabled = true
    }

    /** The last field closes the keyboard instead of moving on to a next field. */
    fun markAsLast() {
        fieldInputView.imeOptions = EditorInfo.IME_ACTION_DONE
    }
}
