/*
 * Callback whose single method receives an ActionCallback typed to Boolean.
 */
package via.rider.interfaces;

import via.statemachine.utils.ActionCallback;

public interface ActionResultCallback {
    void onResult(ActionCallback<Boolean> callback);
}
