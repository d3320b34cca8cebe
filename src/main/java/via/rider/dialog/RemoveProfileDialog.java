/*
 * A confirmation alert whose message and both buttons are set up entirely in the constructor.
 */
package via.rider.dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

import maacom.saptco.R;

/**
 * Asks the rider to confirm removing a business profile; "Remove" runs the given action, "Cancel"
 * only closes the dialog.
 */
public class RemoveProfileDialog extends AlertDialog {

    public RemoveProfileDialog(@NonNull Context context, @NonNull Runnable onRemove) {
        super(context);
        setMessage(context.getString(R.string.profile_remove_message));
        // AlertDialog closes itself after a button click, so Remove also closes the dialog once
        // onRemove has run.
        setButton(BUTTON_POSITIVE, context.getString(R.string.profile_remove), (dialog, which) -> onRemove.run());
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dismiss());
    }
}
