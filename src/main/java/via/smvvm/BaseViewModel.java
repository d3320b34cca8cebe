package via.smvvm;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import via.smvvm.payload.AlertDialogPayload;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.StateMachine;
import via.statemachine.interfaces.SpecificStateChangeListener;

/**
 * A view model that follows the state machine: it is told when the states it observes (by default
 * those of its type argument) are entered, left or change payload, sends events to the machine, and
 * sends {@link ViewAction}s to its view.
 */
public abstract class BaseViewModel<S extends State<?>> extends AndroidViewModel implements SpecificStateChangeListener<S> {

    private final MutableLiveData<UiAction> viewActionLiveData = new MutableLiveData<>();
    private StateMachine stateMachine;

    public BaseViewModel(Application application) {
        super(application);
    }

    /** Connects the view model to the machine (done by {@link ViewActionDispatcher#registerViewModel}). */
    void attach(StateMachine stateMachine) {
        if (this.stateMachine == stateMachine) return;
        if (this.stateMachine != null) this.stateMachine.unsubscribe(this);
        this.stateMachine = stateMachine;
        stateMachine.subscribe(this);
        onStateChanged(stateMachine.getState());
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    public State<?> getCurrentState() {
        return stateMachine.getState();
    }

    public boolean isInState(Class<?> type) {
        return type.isInstance(getCurrentState());
    }

    // ---- observed states

    /** The state class named by the type argument. */
    @SuppressWarnings("unchecked")
    public Class<? extends S> getType() throws ClassNotFoundException {
        for (Class<?> c = getClass(); c != null && c != BaseViewModel.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) return (Class<? extends S>) arg;
            }
        }
        throw new ClassNotFoundException("No state type for " + getClass().getName());
    }

    @Override
    public List<Class<? extends S>> getObservedStates() {
        try {
            return Collections.<Class<? extends S>>singletonList(getType());
        } catch (ClassNotFoundException e) {
            return Collections.emptyList();
        }
    }

    @Override
    public void onStateChanged(State<?> newState, State<?> previousState, StateChangeType stateChangeType) {
        onStateChanged(newState);
    }

    /** Called with the current state when an observed state is entered, left or changes payload. */
    public void onStateChanged(State<?> state) {
    }

    /** Whether the machine is now in one of the states this view model observes. */
    public boolean isActive() {
        if (stateMachine == null) return false;
        for (Class<?> type : getObservedStates()) {
            if (isInState(type)) return true;
        }
        return false;
    }

    /** Turns the current state into a value when it is of the given type. */
    public interface StateMapper<T, R> {
        R map(T state);
    }

    /** The mapper's value for the current state when it is a {@code type}, else {@code orElse}. */
    @SuppressWarnings("unchecked")
    public <T, R> R mapState(Class<T> type, StateMapper<T, R> mapper, R orElse) {
        return isInState(type) ? mapper.map((T) getCurrentState()) : orElse;
    }

    // ---- state conditions

    public <T> T ifStateReturnOrElse(Class<?> type, Supplier<T> value, T orElse) {
        return isInState(type) ? value.get() : orElse;
    }

    public <T> T ifInterfaceReturnOrElse(Class<?> type, Supplier<T> value, T orElse) {
        return ifStateReturnOrElse(type, value, orElse);
    }

    public <T> T ifStateOfAnyReturnOrElse(List<? extends Class<?>> types, Supplier<T> value, T orElse) {
        return isInAny(types) ? value.get() : orElse;
    }

    /** The value when the state is one of {@code types} and none of {@code notTypes}. */
    public <T> T ifStateOfAnyAndIsNotReturnOrElse(List<? extends Class<?>> types, List<? extends Class<?>> notTypes,
                                                  Supplier<T> value, T orElse) {
        return isInAny(types) && !isInAny(notTypes) ? value.get() : orElse;
    }

    private boolean isInAny(List<? extends Class<?>> types) {
        for (Class<?> type : types) {
            if (isInState(type)) return true;
        }
        return false;
    }

    // ---- events and view actions

    public void sendEvent(Class<? extends Event> eventType) {
        stateMachine.dispatch(eventType, null);
    }

    public void sendEventWithPayload(Class<? extends Event> eventType, Object payload) {
        stateMachine.dispatch(eventType, payload);
    }

    public LiveData<UiAction> getViewActionLiveData() {
        return viewActionLiveData;
    }

    public void sendViewAction(UiAction viewAction) {
        if (Looper.myLooper() == Looper.getMainLooper()) viewActionLiveData.setValue(viewAction);
        else viewActionLiveData.postValue(viewAction);
    }

    /** The dialog object that the view shows for a dialog payload; by default the payload itself. */
    public Object createAlertDialog(AlertDialogPayload alertDialogPayload,
                                    DialogInterface.OnClickListener onPositiveClickListener,
                                    DialogInterface.OnClickListener onNegativeClickListener) {
        return alertDialogPayload;
    }

    // ---- activity results

    public List<Integer> getRequestCodes() {
        return Collections.emptyList();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return getRequestCodes().contains(requestCode) && onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCleared() {
        if (stateMachine != null) stateMachine.unsubscribe(this);
        super.onCleared();
    }
}
