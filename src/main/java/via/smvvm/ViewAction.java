/*
 * Holds a fixed type and payload. The handled flag starts false and is set by onHandled; after
 * that, the observer in ViewActionDispatcher no longer passes the action on.
 */
package via.smvvm;

/** A {@link UiAction} that view models send to their views. */
public class ViewAction implements UiAction {

    private final String type;
    private final Object payload;
    private boolean handled;

    public ViewAction(String type) {
        this(type, null);
    }

    public ViewAction(String type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public void onHandled() {
        handled = true;
    }

    @Override
    public boolean isHandled() {
        return handled;
    }

    @Override
    public String toString() {
        // The payload is printed with its own toString, or as null when there is none.
        return "ViewAction(" + type + ", " + payload + ")";
    }
}
