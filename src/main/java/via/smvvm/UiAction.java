/*
 * A request to the view with a type and an optional payload, plus a handled flag that is checked
 * before the action is delivered again.
 */
package via.smvvm;

/** Something a view model asks its view to do: a type name and an optional payload. */
public interface UiAction {

    String getType();

    Object getPayload();

    /** The view is done with the action (its dialog was closed); it is not delivered again. */
    void onHandled();

    boolean isHandled();
}
