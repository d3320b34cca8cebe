package via.smvvm;

/** Something a view model asks its view to do: a type name and an optional payload. */
public interface UiAction {

    String getType();

    Object getPayload();
}
