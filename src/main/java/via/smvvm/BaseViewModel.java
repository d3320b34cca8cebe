/*
 * Links an Android view model to a state machine and to data binding. attach subscribes it and
 * replays the machine's current state. Machine callbacks run the onStateChanged(State) hook and
 * then notify every property callback with id 0, so bindings re-read all values. The many state
 * queries come down to isInState, which tests the machine's raw state, or getCurrentState, which
 * filters by the state class read from the subclass's type argument. Events go to the machine's
 * dispatch, and view actions go out through a live data.
 */
package via.smvvm;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;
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
 * sends {@link ViewAction}s to its view. It is observable by data binding: the bindings that hold it
 * rebind when its state changes.
 */
public abstract class BaseViewModel<S extends State<?>> extends AndroidViewModel implements SpecificStateChangeListener<S>, Observable {

    /**
     * Live data keeps only its last value, so an observer that becomes active gets just the latest
     * action, not the ones set before it.
     */
    private final MutableLiveData<UiAction> viewActionLiveData = new MutableLiveData<>();
    /**
     * Callbacks are added by data binding; every notification uses property id 0, meaning the
     * whole object changed.
     */
    private final PropertyChangeRegistry propertyCallbacks = new PropertyChangeRegistry();
    /**
     * Null until attach; the event methods call dispatch on it directly, so events must be sent
     * only after attach.
     */
    private StateMachine stateMachine;

    public BaseViewModel(Application application) {
        super(application);
    }

    /** Connects the view model to the machine (done by {@link ViewActionDispatcher#registerViewModel}). */
    void attach(StateMachine stateMachine) {
        // Attaching again to the same machine does nothing, so the view model is never subscribed
        // twice.
        if (this.stateMachine == stateMachine) return;
        // When moving to another machine it unsubscribes from the old one first, so callbacks come
        // from one machine only.
        if (this.stateMachine != null) this.stateMachine.unsubscribe(this);
        this.stateMachine = stateMachine;
        stateMachine.subscribe(this);
        // Replays the current state at once through the one-argument hook only, so property
        // callbacks are not notified here.
        onStateChanged(stateMachine.getState());
    }

    public StateMachine getStateMachine() {
        return stateMachine;
    }

    /**
     * Returns the same field as getStateMachine, so both are null before attach.
     */
    public StateMachine stateMachine() {
        return stateMachine;
    }

    /** The machine's state while it is one this view model follows (its state type); null in any other state. */
    public State<?> getCurrentState() {
        // before the machine is attached (a live data answering inside the constructor) there is no state
        State<?> state = stateMachine != null ? stateMachine.getState() : null;
        try {
            // isInstance is false for null, so a missing machine also gives null.
            return getType().isInstance(state) ? state : null;
        } catch (ClassNotFoundException e) {
            // When no state type can be read the filter is skipped, and whatever state the machine
            // has is returned.
            return state;
        }
    }

    public boolean isInState(Class<?> type) {
        // Tests the machine's raw state rather than getCurrentState, so any class can be asked
        // about, not only this view model's state type.
        return stateMachine != null && type.isInstance(stateMachine.getState());
    }

    /** {@link #getCurrentState()} and {@link #isInState} under the other names the view models call them by. */
    public State<?> currentState() {
        return getCurrentState();
    }

    public boolean isCurrentState(Class<?> type) {
        return isInState(type);
    }

    public boolean doesListenedStateChangedIs(Class<?> type) {
        return isInState(type);
    }

    public boolean hasState(Class<?> type) {
        return isInState(type);
    }

    // ---- observed states

    /** The state class named by the type argument. */
    @SuppressWarnings("unchecked")
    public Class<? extends S> getType() throws ClassNotFoundException {
        // Walks up from the runtime class to the first superclass declared with a concrete type
        // argument; for C extends A and A extends BaseViewModel<SomeState>, C finds SomeState
        // through A.
        for (Class<?> c = getClass(); c != null && c != BaseViewModel.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                // A parameterized argument such as SomeState<P> is reduced to its raw class; a
                // type variable is neither kind, so the walk moves on to the next superclass.
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) return (Class<? extends S>) arg;
            }
        }
        // Reached when only type variables are found up to BaseViewModel; every caller in this
        // class catches it and falls back.
        throw new ClassNotFoundException("No state type for " + getClass().getName());
    }

    @Override
    public List<Class<? extends S>> getObservedStates() {
        try {
            // By default the observed set is just the state type.
            return Collections.<Class<? extends S>>singletonList(getType());
        } catch (ClassNotFoundException e) {
            // Without a state type nothing is observed, so isActive is false even while attached.
            return Collections.emptyList();
        }
    }

    @Override
    public void onStateChanged(State<?> newState, State<?> previousState, StateChangeType stateChangeType) {
        // The subclass hook runs first, so bindings that re-read the object see the values it has
        // already updated.
        onStateChanged(newState);
        propertyCallbacks.notifyCallbacks(this, 0, null);
    }

    /** The views read the kept state's payload again; no state change is reported. */
    @Override
    public void onPayloadUpdatedInPlace(State<?> state) {
        // Only the bindings are refreshed here; the onStateChanged hook is not run.
        propertyCallbacks.notifyCallbacks(this, 0, null);
    }

    /** Called with the current state when an observed state is entered, left or changes payload. */
    public void onStateChanged(State<?> state) {
    }

    /** Whether the machine is now in one of the states this view model observes. */
    public boolean isActive() {
        // No state is active before attach.
        if (stateMachine == null) return false;
        for (Class<?> type : getObservedStates()) {
            if (isInState(type)) return true;
        }
        return false;
    }

    /** The mapper's value for the current state when it is a {@code type}, else {@code orElse}. */
    @SuppressWarnings("unchecked")
    public <T, R> R mapState(Class<T> type, StateMapper<? super T, R> mapper, R orElse) {
        // isInState is checked before the unchecked cast, so the mapper runs only while the
        // machine's state is a type.
        return isInState(type) ? mapper.map((T) getCurrentState()) : orElse;
    }

    // ---- state conditions

    /** Maps a state, already cast to the class asked for, to a value. */
    public interface StateMapper<C, T> {
        T map(@NonNull C state);
    }

    /** The value mapped from the current state when it is a {@code type}, else {@code orElse}. */
    public <C, T> T ifStateReturnOrElse(Class<C> type, StateMapper<? super C, T> value, T orElse) {
        State<?> current = getCurrentState();
        // Tests the filtered state, so orElse comes back whenever the machine is outside this view
        // model's state type; type.cast makes the cast checked.
        return type.isInstance(current) ? value.map(type.cast(current)) : orElse;
    }

    public <C, T> T ifInterfaceReturnOrElse(Class<C> type, StateMapper<? super C, T> value, T orElse) {
        return ifStateReturnOrElse(type, value, orElse);
    }

    /** The value mapped from the current state (one of this view model's states) when it is one of {@code types}. */
    @SuppressWarnings("unchecked")
    public <C, T> T ifStateOfAnyReturnOrElse(List<? extends Class<? extends C>> types, StateMapper<? super C, T> value, T orElse) {
        // Any one of the types is enough; an empty list always gives orElse.
        return isInAny(types) ? value.map((C) getCurrentState()) : orElse;
    }

    /** The value when the state is one of {@code types} and none of {@code notTypes}. */
    @SuppressWarnings("unchecked")
    public <C, T> T ifStateOfAnyAndIsNotReturnOrElse(List<? extends Class<? extends C>> types, List<? extends Class<?>> notTypes,
                                                     StateMapper<? super C, T> value, T orElse) {
        // A state that matches both lists gives orElse; an empty notTypes excludes nothing.
        return isInAny(types) && !isInAny(notTypes) ? value.map((C) getCurrentState()) : orElse;
    }

    public <C, T> T ifStatesReturnOrElse(List<? extends Class<? extends C>> types, List<? extends Class<?>> notTypes,
                                         StateMapper<? super C, T> value, T orElse) {
        return ifStateOfAnyAndIsNotReturnOrElse(types, notTypes, value, orElse);
    }

    /** The value mapped from the current state when it is a {@code type} and one of {@code types}. */
    public <C, T> T ifStatesReturnOrElse(Class<C> type, List<? extends Class<?>> types,
                                         StateMapper<? super C, T> value, T orElse) {
        // Both tests must pass: membership in types, checked on the raw state, then type, checked
        // on the filtered state.
        return isInAny(types) ? ifStateReturnOrElse(type, value, orElse) : orElse;
    }

    /** The value when the state is a {@code type} and none of {@code notTypes}. */
    public <C, T> T ifStateIsAndIsNotOfReturnOrElse(Class<C> type, List<? extends Class<?>> notTypes,
                                                    StateMapper<? super C, T> value, T orElse) {
        // The exclusion is checked first, so a state in notTypes gives orElse whatever else it is.
        return isInAny(notTypes) ? orElse : ifStateReturnOrElse(type, value, orElse);
    }

    /** The current state as this view model's state type; callers ask only while it is one. */
    @SuppressWarnings("unchecked")
    @NonNull
    public S getState() {
        return (S) getCurrentState();
    }

    public boolean isInStateOf(Class<?> type) {
        return isInState(type);
    }

    /** Whether the state before the current one was a {@code type}. */
    public boolean wasState(Class<?> type) {
        // Uses the machine's record of the previous state; false before attach.
        return stateMachine != null && stateMachine.isPreviousStateInstanceOf(type);
    }

    public boolean isPreviousState(Class<?> type) {
        return wasState(type);
    }

    /** Whether the current state or one in the machine's history is a {@code type}. */
    public boolean stateMachineBackStackContains(Class<? extends State<?>> type) {
        // A null result from the history lookup means the type is absent; false before attach.
        return stateMachine != null && stateMachine.getStateInHistoryByClassType(type) != null;
    }

    /**
     * Stops at the first matching class.
     */
    private boolean isInAny(List<? extends Class<?>> types) {
        for (Class<?> type : types) {
            if (isInState(type)) return true;
        }
        return false;
    }

    // ---- events and view actions

    public void fireEvent(Class<? extends Event> eventType) {
        // The event is dispatched with a null payload.
        stateMachine.dispatch(eventType, null);
    }

    public void sendEventWithPayload(Class<? extends Event> eventType, Object payload) {
        stateMachine.dispatch(eventType, payload);
    }

    /** {@link #fireEvent} and {@link #sendEventWithPayload} under the other names the view models call them by. */
    public void sendEvent(Class<? extends Event> eventType) {
        fireEvent(eventType);
    }

    public void dispatchEvent(Class<? extends Event> eventType) {
        fireEvent(eventType);
    }

    public void dispatchEventClass(Class<? extends Event> eventType) {
        fireEvent(eventType);
    }

    public void dispatchEvent(Class<? extends Event> eventType, Object payload) {
        sendEventWithPayload(eventType, payload);
    }

    public void fireEventWithPayload(Class<? extends Event> eventType, Object payload) {
        sendEventWithPayload(eventType, payload);
    }

    public void dispatchEventWithPayload(Class<? extends Event> eventType, Object payload) {
        sendEventWithPayload(eventType, payload);
    }

    public void dispatchEventOfClassWithPayload(Class<? extends Event> eventType, Object payload) {
        sendEventWithPayload(eventType, payload);
    }

    public LiveData<UiAction> getViewActionLiveData() {
        return viewActionLiveData;
    }

    /** Tells the view that the values it binds may have changed, by re-sending the current state. */
    public void notifyPropertiesChanged() {
        // Unlike a machine callback, the hook runs only when attached, but bindings are notified
        // either way.
        if (stateMachine != null) onStateChanged(getCurrentState());
        propertyCallbacks.notifyCallbacks(this, 0, null);
    }

    // ---- data binding

    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        propertyCallbacks.add(callback);
    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        propertyCallbacks.remove(callback);
    }

    /** {@link #doViewAction} under the other names the views and view models call it by. */
    public void showViewAction(UiAction viewAction) {
        doViewAction(viewAction);
    }

    public void sendViewAction(UiAction viewAction) {
        doViewAction(viewAction);
    }

    public void postViewAction(UiAction viewAction) {
        doViewAction(viewAction);
    }

    public void postAction(UiAction viewAction) {
        doViewAction(viewAction);
    }

    public void doViewAction(UiAction viewAction) {
        // On the main thread setValue delivers at once; from other threads postValue hands the
        // value to the main thread, and several posts before it runs keep only the last.
        if (Looper.myLooper() == Looper.getMainLooper()) viewActionLiveData.setValue(viewAction);
        else viewActionLiveData.postValue(viewAction);
    }

    /** The dialog object that the view shows for a dialog payload; by default the payload itself. */
    public Object createAlertDialog(AlertDialogPayload alertDialogPayload,
                                    DialogInterface.OnClickListener onPositiveClickListener,
                                    DialogInterface.OnClickListener onNegativeClickListener) {
        // Subclasses may override this to build a real dialog with the two listeners.
        return alertDialogPayload;
    }

    // ---- activity results

    public List<Integer> getRequestCodes() {
        // The list is empty by default, so handleActivityResult turns down every result until a
        // subclass lists its codes.
        return Collections.emptyList();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult runs only for listed codes, and its result tells whether the view model
        // consumed the result.
        return getRequestCodes().contains(requestCode) && onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCleared() {
        // Unsubscribes so the machine stops calling a cleared view model.
        if (stateMachine != null) stateMachine.unsubscribe(this);
        super.onCleared();
    }
}
