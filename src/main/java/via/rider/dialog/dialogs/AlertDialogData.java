/*
 * Holds the texts, button listeners and cancel flag of a simple alert, and builds the real
 * AlertDialog from them when the fragment creates its dialog. The Builder writes straight into one
 * instance and build returns that instance, so the fields are set before the fragment is shown.
 * onCreateDialog reads them each time the dialog is created. Callers can use isSameAs to skip an
 * alert equal to one already on screen, and onDismiss forwards every close to the optional dismiss
 * listener.
 */
package via.rider.dialog.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A plain alert (title, message, positive and negative buttons) that view models hand to the
 * screen, which shows it as a dialog fragment. Made by {@link #builder()} or {@link #newBuilder()}.
 */
public class AlertDialogData extends DialogFragment {

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Defaults to true; onCreateDialog copies it onto the fragment.
     */
    private boolean cancelableDialog = true;
    @Nullable
    private DialogInterface.OnDismissListener dismissListener;

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    @Nullable
    public CharSequence getMessage() {
        return message;
    }

    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Same texts and buttons: showing it again would stack the same dialog twice. */
    public boolean isSameAs(@Nullable AlertDialogData other) {
        // Compares only the four texts and ignores the listeners and the cancel flag.
        // TextUtils.equals treats two nulls as equal, so two alerts that have only the same
        // message match.
        return other != null && TextUtils.equals(title, other.title) && TextUtils.equals(message, other.message)
                && TextUtils.equals(positiveText, other.positiveText) && TextUtils.equals(negativeText, other.negativeText);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This is set on the fragment rather than on the AlertDialog, because DialogFragment
        // applies its own cancelable flag to the dialog it shows.
        setCancelable(cancelableDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setTitle(title).setMessage(message);
        // A button appears only when its text is non-empty, so a listener given without text is
        // dropped. A null listener still shows a button, which just closes the alert.
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismissal handling, for button clicks and cancels alike.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public static class Builder {
        /**
         * There is one instance per Builder: build returns this same object every time, so setters
         * called after build change the fragment that was already returned.
         */
        private final AlertDialogData data = new AlertDialogData();

        public Builder title(@Nullable CharSequence title) {
            data.title = title;
            return this;
        }

        public Builder message(@Nullable CharSequence message) {
            data.message = message;
            return this;
        }

        /**
         * The set-prefixed methods are aliases that delegate to the short-named ones.
         */
        public Builder setMessage(@Nullable CharSequence message) {
            return message(message);
        }

        public Builder cancelable(boolean cancelable) {
            data.cancelableDialog = cancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return cancelable(cancelable);
        }

        public Builder positiveButtonText(@Nullable CharSequence text) {
            data.positiveText = text;
            return this;
        }

        public Builder setPositiveButtonText(@Nullable CharSequence text) {
            return positiveButtonText(text);
        }

        public Builder setPositiveText(@Nullable CharSequence text) {
            return positiveButtonText(text);
        }

        public Builder negativeButtonText(@Nullable CharSequence text) {
            data.negativeText = text;
            return this;
        }

        public Builder setNegativeText(@Nullable CharSequence text) {
            return negativeButtonText(text);
        }

        public Builder onPositiveClick(@Nullable DialogInterface.OnClickListener listener) {
            data.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButtonListener(@Nullable DialogInterface.OnClickListener listener) {
            return onPositiveClick(listener);
        }

        public Builder setPositiveListener(@Nullable DialogInterface.OnClickListener listener) {
            return onPositiveClick(listener);
        }

        public Builder onNegativeClick(@Nullable DialogInterface.OnClickListener listener) {
            data.negativeListener = listener;
            return this;
        }

        public Builder setNegativeListener(@Nullable DialogInterface.OnClickListener listener) {
            return onNegativeClick(listener);
        }

        public AlertDialogData build() {
            return data;
        }
    }
}
