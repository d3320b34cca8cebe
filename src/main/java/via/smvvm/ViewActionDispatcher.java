/*
 * A state machine that also wires view models in. registerViewModel gets the activity-scoped view
 * model and attaches it to this machine. It then forwards that view model's actions to the screen,
 * skipping any that are already handled, and wraps the view model in live data for the layout.
 */
package via.smvvm;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import via.statemachine.State;
import via.statemachine.StateMachine;

/** A state machine that also connects view models to itself and their view actions to a screen. */
public class ViewActionDispatcher extends StateMachine {

    public ViewActionDispatcher(State.Builder<?> initialState) {
        super(initialState);
    }

    /**
     * Gets the screen's view model of the class, connects it to this machine, sends its view actions
     * to the observer while the screen lives, and returns it as live data.
     */
    public <T extends BaseViewModel<?>> MutableLiveData<T> registerViewModel(ComponentActivity owner, Class<T> cls,
                                                                             Observer<UiAction> viewActionObserver) {
        // The provider keeps one instance per class for this owner, so calling this again returns
        // the same view model.
        T viewModel = new ViewModelProvider(owner).get(cls);
        // attach does nothing when the view model is already on this machine, so registering again
        // does not subscribe it twice.
        viewModel.attach(this);
        // Live data hands its last action to a new observer (a recreated screen); one the screen already
        // handled is not shown again.
        viewModel.getViewActionLiveData().observe(owner, action -> {
            // A null value is passed through, so the observer must accept null.
            if (action == null || !action.isHandled()) {
                viewActionObserver.onChanged(action);
            }
        });
        // Each call makes a new live data that holds the view model as its value.
        return new MutableLiveData<>(viewModel);
    }
}
