/*
 * Events enter through dispatch and are handled one at a time from a queue. Each event is checked
 * with isSupportedIn, reported to analytics, and then offered to the routes registered for its
 * exact class, in registration order, until one returns a non-null state. moveTo then either keeps
 * the current state, notifying listeners only if buildState flagged its payload, or pushes the old
 * state onto the capped history and notifies all listeners. The payloadChanged and payloadTouched
 * flags are shared by handle, buildState and moveTo, so buildState's flags only take effect when
 * it is called from inside a handler.
 */
package via.statemachine;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import via.statemachine.analytics.AbstractAnalyticsLog;
import via.statemachine.analytics.AnalyticsReporter;
import via.statemachine.annotations.AutoEventHandler;
import via.statemachine.exceptions.IllegalEventInStateException;
import via.statemachine.interfaces.IAnalyticsTracker;
import via.statemachine.interfaces.IEventHandler;
import via.statemachine.interfaces.SpecificStateChangeListener;
import via.statemachine.interfaces.SpecificStateChangeListener.StateChangeType;
import via.statemachine.interfaces.StateChangeListener;
import via.statemachine.logging.ILogger;

/**
 * Keeps the current state and its history. Each dispatched event goes to the handler registered for
 * its type, through that handler's router ({@code XEventHandler} -> {@code XEventRouter}, or the
 * handler's {@code on<Event>} method for the types in its {@link AutoEventHandler}); the state the
 * handler returns becomes current and the listeners are told. An event that no handler takes (or
 * that its handler refuses in this state) leaves the state as it is. Handlers may save states by key
 * and pop them later.
 */
public class StateMachine {

    private static final String TAG = "StateMachine";
    /**
     * Entries beyond 50 push out the oldest, so getPreviousState and the history lookups see at
     * most the last 50 states left.
     */
    private static final int MAX_HISTORY = 50;

    private final State.Builder<?> initialState;
    /**
     * Keyed by the exact event class. Several handlers may register for one type, and they are
     * tried in the order they registered.
     */
    private final Map<Class<?>, List<Route>> routes = new HashMap<>();
    /**
     * Copy-on-write lists let a listener subscribe or unsubscribe while it is being notified,
     * without disturbing the loop already running.
     */
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final List<SpecificStateChangeListener<?>> specificListeners = new CopyOnWriteArrayList<>();
    private final ArrayList<State<?>> history = new ArrayList<>();
    private final Map<String, State<?>> savedStates = new LinkedHashMap<>();
    private final ArrayDeque<Event<?>> queue = new ArrayDeque<>();
    private final AnalyticsReporter analyticsReporter = new AnalyticsReporter();
    private boolean dispatching;
    /**
     * Set by buildState when a kept state gets a new payload or a forced notification; reset for
     * each event in handle and read in moveTo.
     */
    private boolean payloadChanged;
    /**
     * Set by buildState when a kept state is handed its own payload back; moveTo then only calls
     * onPayloadUpdatedInPlace.
     */
    private boolean payloadTouched;
    private State<?> state;
    private ILogger logger;

    public StateMachine(State.Builder<?> initialState) {
        this.initialState = initialState;
        // Reuse is switched off on the caller's own builder, which skips both reuse branches, so a
        // fresh instance is always made. No listener is notified of this first state.
        this.state = buildState(initialState.setReuseLastState(false));
    }

    // ---- handlers and routing

    /** Registers the handler for the event types its router (or {@link AutoEventHandler}) names. */
    public void registerEventHandler(IEventHandler handler) {
        List<Class<?>> routed = new ArrayList<>();
        // Walks the interfaces that each class in the hierarchy implements directly;
        // addRouterRoutes also climbs their parent interfaces.
        for (Class<?> type = handler.getClass(); type != null; type = type.getSuperclass()) {
            for (Class<?> eventInterface : type.getInterfaces()) {
                addRouterRoutes(handler, eventInterface, routed);
            }
        }
        AutoEventHandler auto = handler.getClass().getAnnotation(AutoEventHandler.class);
        if (auto != null) {
            for (Class<?> eventType : auto.events()) {
                // Types that already have a router route are skipped, so a handler is never routed
                // twice for one event type. The on<Event> method is looked up later, on first use.
                if (!routed.contains(eventType)) addRoute(eventType, new Route(handler, null, null));
            }
        }
    }

    private void addRouterRoutes(IEventHandler handler, Class<?> eventInterface, List<Class<?>> routed) {
        // Stops at IEventHandler itself and ignores interfaces that don't extend it. Parent
        // interfaces are registered before this one.
        if (eventInterface == IEventHandler.class || !IEventHandler.class.isAssignableFrom(eventInterface)) return;
        for (Class<?> parent : eventInterface.getInterfaces()) addRouterRoutes(handler, parent, routed);
        try {
            // The router is found by name beside the interface: a.b.FooEventHandler maps to
            // a.b.FooEventRouter. That class must offer static routeEvent(interface, State, Event)
            // and handledEventTypes(interface) methods.
            Class<?> router = Class.forName(eventInterface.getName().replaceFirst("Handler$", "Router"),
                    true, eventInterface.getClassLoader());
            Method routeEvent = router.getMethod("routeEvent", eventInterface, State.class, Event.class);
            List<?> types = (List<?>) router.getMethod("handledEventTypes", eventInterface).invoke(null, handler);
            for (Object eventType : types) {
                addRoute((Class<?>) eventType, new Route(handler, routeEvent, null));
                routed.add((Class<?>) eventType);
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // No router beside this interface: the AutoEventHandler types route by method name.
        } catch (ReflectiveOperationException e) {
            // A router that exists but cannot be invoked, for example because its
            // handledEventTypes throws, stops registration.
            throw new IllegalStateException("Bad router for " + eventInterface.getName(), e);
        }
    }

    private void addRoute(Class<?> eventType, Route route) {
        List<Route> list = routes.get(eventType);
        if (list == null) routes.put(eventType, list = new ArrayList<>());
        list.add(route);
    }

    /** One handler for one event type: through its router's routeEvent, or its on<Event> method. */
    private static final class Route {
        final IEventHandler handler;
        final Method routeEvent;
        /**
         * Not final, because the method is found on the first call to route() and then kept for
         * this route.
         */
        Method onEvent;

        Route(IEventHandler handler, Method routeEvent, Method onEvent) {
            this.handler = handler;
            this.routeEvent = routeEvent;
            this.onEvent = onEvent;
        }

        State<?> route(State<?> state, Event<?> event) throws ReflectiveOperationException {
            // Router routes bypass verifyRequiredState.
            if (routeEvent != null) return (State<?>) routeEvent.invoke(null, handler, state, event);
            handler.verifyRequiredState(state, event);
            if (onEvent == null) onEvent = findOnEventMethod(handler.getClass(), event.getClass());
            // When no method matches, the result is null, so the next route is tried.
            return onEvent == null ? null : (State<?>) onEvent.invoke(handler, state, event);
        }

        private static Method findOnEventMethod(Class<?> handlerClass, Class<?> eventType) {
            // FooEvent becomes onFoo; a class name without the Event suffix is used whole, so Foo
            // also becomes onFoo.
            String name = "on" + eventType.getSimpleName().replaceFirst("Event$", "");
            for (Method method : handlerClass.getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // The method must be public (getMethods only lists public ones) and take exactly
                // two parameters: the first declared as State or a supertype of it, the second
                // able to accept this event class. The first such method found is used.
                if (method.getName().equals(name) && params.length == 2
                        && params[0].isAssignableFrom(State.class) && params[1].isAssignableFrom(eventType)) {
                    return method;
                }
            }
            return null;
        }
    }

    // ---- dispatching

    public void dispatch(Event.Builder<?> eventBuilder) {
        dispatch(eventBuilder.build());
    }

    public void dispatch(Class<? extends Event> eventType, Object payload) {
        // The Builder is raw here, so the payload type is only checked at build time, against the
        // event's getPayloadClassType.
        dispatch(new Event.Builder(eventType).setPayload(payload));
    }

    /** Handles the event now, or after the one being handled when called from a handler or listener. */
    public void dispatch(Event<?> event) {
        queue.add(event);
        if (dispatching) return;
        dispatching = true;
        try {
            Event<?> next;
            while ((next = queue.poll()) != null) handle(next);
        } finally {
            // The flag is cleared and the queue emptied even when a handler throws, so events
            // queued behind the failing one are dropped and the next dispatch starts afresh.
            dispatching = false;
            queue.clear();
        }
    }

    private void handle(Event<?> event) {
        State<?> current = state;
        // Events refused by getSupportedCurrentStates are not reported to analytics, while events
        // with no route are.
        if (!event.isSupportedIn(current)) {
            log("Ignored " + event + " in " + current, null);
            return;
        }
        analyticsReporter.onEvent(current, event);
        // The lookup uses the exact class, so a subclass of a registered event type finds no route
        // unless it is registered itself.
        List<Route> candidates = routes.get(event.getClass());
        if (candidates == null) {
            log("No handler for " + event + " in " + current, null);
            return;
        }
        // Cleared for each event so that flags set by an earlier event's buildState calls don't
        // reach this event's moveTo.
        payloadChanged = false;
        payloadTouched = false;
        for (Route route : candidates) {
            State<?> next;
            try {
                next = route.route(current, event);
            } catch (InvocationTargetException e) {
                // Reflective calls wrap the exceptions a handler throws. A wrapped
                // IllegalEventInStateException is treated like a direct one, and the next route is
                // tried. Any other cause is rethrown unwrapped, or wrapped once if it is a checked
                // exception.
                if (e.getCause() instanceof IllegalEventInStateException) {
                    log("Refused " + event, e.getCause());
                    continue;
                }
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
            } catch (IllegalEventInStateException e) {
                log("Refused " + event, e);
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // The first non-null state wins and later routes are not tried. If every route returns
            // null, the state stays as it is and no one is notified.
            if (next != null) {
                moveTo(next);
                return;
            }
        }
    }

    /** The listeners of the current state read it again, as after a payload changed in place (their data came from elsewhere). */
    public void notifyPayloadUpdatedInPlace() {
        for (SpecificStateChangeListener<?> listener : specificListeners) {
            if (observes(listener, state)) listener.onPayloadUpdatedInPlace(state);
        }
    }

    private void moveTo(State<?> next) {
        State<?> previous = state;
        // A handler that returns the current state adds no history entry. If payloadChanged is
        // set, listeners get the full PAYLOAD_CHANGED notification; if only payloadTouched is set,
        // they get just the in-place callback; with neither set, nothing is sent.
        if (next == previous) {
            if (payloadChanged) notifyListeners(next, previous);
            else if (payloadTouched) {
                for (SpecificStateChangeListener<?> listener : specificListeners) {
                    if (observes(listener, next)) listener.onPayloadUpdatedInPlace(next);
                }
            }
            return;
        }
        history.add(previous);
        // For example, the 51st entry pushes out the first.
        if (history.size() > MAX_HISTORY) history.remove(0);
        state = next;
        notifyListeners(next, previous);
    }

    @SuppressWarnings({"rawtypes"})
    private void notifyListeners(State<?> newState, State<?> previousState) {
        // Analytics hears of every change first, then the generic listeners, then the specific
        // ones.
        analyticsReporter.onStateChanged(newState, previousState);
        for (StateChangeListener listener : listeners) listener.onStateChanged((State) newState, (State) previousState);
        for (SpecificStateChangeListener<?> listener : specificListeners) {
            boolean observesNew = observes(listener, newState);
            // When both states have the same class, for example two instances of one state class
            // or a kept state with a new payload, observers get PAYLOAD_CHANGED only, never an
            // exit and an entry.
            if (observesNew && previousState != null && newState.getClass() == previousState.getClass()) {
                listener.onStateChanged(newState, previousState, StateChangeType.PAYLOAD_CHANGED);
                continue;
            }
            // a listener that moves between two of its states hears of the entry only (its handlers act once)
            if (observes(listener, previousState) && !observesNew) listener.onStateChanged(newState, previousState, StateChangeType.STATE_EXITED);
            if (observesNew) listener.onStateChanged(newState, previousState, StateChangeType.STATE_ENTERED);
        }
    }

    private static boolean observes(SpecificStateChangeListener<?> listener, State<?> state) {
        List<? extends Class<?>> observed = listener.getObservedStates();
        // A null list observes nothing, and a null state is never observed.
        if (observed == null || state == null) return false;
        for (Class<?> type : observed) {
            if (type.isInstance(state)) return true;
        }
        return false;
    }

    // ---- building states

    /**
     * Makes the state that the builder names with its payload. When reuse is on and the current state
     * has that exact class, the current state itself is returned (given the payload if asked); listeners
     * hear of it when asked. When the builder carries that state's own payload, its observers are told that
     * the payload may have changed in place (their views read it again), without a state change.
     */
    @SuppressWarnings("unchecked")
    public <T extends State<?>> T buildState(State.Builder<? extends T> builder) {
        // The class must match exactly, not by isInstance, so asking for a parent class of the
        // current state builds a new instance.
        if (builder.reuseLastState && state != null && state.getClass() == builder.stateClass) {
            if (builder.updateReusedPayload) {
                // This goes through setPayload, so validatePayloadContent can throw here, and the
                // kept state then keeps its old payload.
                state.setPayload(builder.payload);
                payloadChanged = true;
            }
            if (builder.forceNotifyListeners) payloadChanged = true;
            // The kept state's own payload handed back: it may have changed in place.
            if (builder.payload != null && builder.payload == state.getPayload()) payloadTouched = true;
            return (T) state;
        }
        // A state asked for with a payload of another type than it takes is its last instance in
        // the history, with the payload it had, when reuse is on.
        if (builder.reuseLastState && builder.payload != null) {
            // The history is searched newest first. The instance found is returned as it is, with
            // its old payload, and the builder's payload is dropped.
            for (int i = history.size() - 1; i >= 0; i--) {
                State<?> last = history.get(i);
                if (last.getClass() == builder.stateClass && !last.getPayloadClassType().isInstance(builder.payload)) {
                    return (T) last;
                }
            }
        }
        try {
            // Needs a no-argument constructor, which may be private. The new state's payload is
            // validated before the state is returned, so a bad payload throws
            // IllegalStatePayloadException from here.
            java.lang.reflect.Constructor<? extends T> constructor = builder.stateClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T newState = constructor.newInstance();
            newState.setPayload(builder.payload);
            return newState;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create state " + builder.stateClass.getName(), e);
        }
    }

    // ---- current and past states

    public State<?> getState() {
        return state;
    }

    public State<?> getPreviousState() {
        // The state left most recently, or null before the first move and after reset.
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    public boolean isStateInstanceOf(Class<?> type) {
        return type.isInstance(state);
    }

    public boolean isPreviousStateInstanceOf(Class<?> type) {
        return type.isInstance(getPreviousState());
    }

    public boolean isPreviousStateClassEquals(Class<?> type) {
        State<?> previous = getPreviousState();
        return previous != null && previous.getClass() == type;
    }

    /** The most recent state of the type (the current one included), or null. */
    @SuppressWarnings("unchecked")
    public <T extends State<?>> T getStateInHistoryByClassType(Class<? extends T> type) {
        // Uses isInstance, so subclasses match, and the current state is checked before the
        // history.
        if (type.isInstance(state)) return (T) state;
        for (int i = history.size() - 1; i >= 0; i--) {
            if (type.isInstance(history.get(i))) return (T) history.get(i);
        }
        return null;
    }

    public void removeStateFromHistoryByClassType(Class<?> type) {
        // Removes every matching entry, subclasses included; the current state and the saved
        // states are left alone.
        history.removeIf(type::isInstance);
    }

    public void savePreviousState(String key, State<?> state) {
        // Holds one state per key, and saving again under the same key replaces the old state.
        // Saved states are kept apart from the history and are not affected by its cap.
        savedStates.put(key, state);
    }

    public State<?> getSavedPreviousStateByKey(String key) {
        return savedStates.get(key);
    }

    /** Returns the state saved under the key and forgets it. */
    public State<?> popSavedPreviousStateByKey(String key) {
        return savedStates.remove(key);
    }

    public void removeSavedPreviousStateByKey(String key) {
        savedStates.remove(key);
    }

    /** Back to the initial state, with no history and no saved states; the listeners are told. */
    public void reset() {
        history.clear();
        savedStates.clear();
        State<?> previous = state;
        // The initial builder is reused, payload included, to make a new instance. Unlike in the
        // constructor, listeners are told, under the usual rules of notifyListeners.
        state = buildState(initialState.setReuseLastState(false));
        notifyListeners(state, previous);
    }

    // ---- listeners and logging

    public void subscribe(StateChangeListener listener) {
        // A listener already subscribed is not added again, so subscribing twice still notifies it
        // once.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unsubscribe(StateChangeListener listener) {
        listeners.remove(listener);
    }

    public void subscribe(SpecificStateChangeListener<?> listener) {
        if (!specificListeners.contains(listener)) specificListeners.add(listener);
    }

    public void unsubscribe(SpecificStateChangeListener<?> listener) {
        specificListeners.remove(listener);
    }

    /** Where the analytics logs of events and states go; none are sent before. */
    public void setAnalyticsTracker(IAnalyticsTracker tracker) {
        analyticsReporter.setTracker(tracker);
    }

    /** Reports the log for the events or states its AutoEventAnalytics/AutoStateAnalytics names. */
    public void registerAnalyticsLog(Class<? extends AbstractAnalyticsLog> logClass) {
        analyticsReporter.register(logClass);
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    private void log(String message, Throwable throwable) {
        // Without a logger, ignored and refused events leave no trace; refusals are logged at
        // warning level with their exception.
        if (logger == null) return;
        if (throwable == null) logger.d(TAG, message);
        else logger.w(TAG, message, throwable);
    }
}
