/*
 * Lets a state payload carry an AlertDialogPayload that callers can read or replace.
 */
package via.smvvm.payload;

/** A state payload that can carry the dialog its state shows. */
public interface IPayloadWithAlertDialog {

    AlertDialogPayload getAlertDialogPayload();

    void setAlertDialogPayload(AlertDialogPayload alertDialogPayload);
}
