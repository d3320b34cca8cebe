/*
 * An event carries one payload, set only by its Builder, which creates the event class by
 * reflection through its no-argument constructor and checks the payload against
 * getPayloadClassType. A subclass limits where the event applies by overriding
 * getSupportedCurrentStates, and limits the payload type by overriding getPayloadClassType.
 * StateMachine calls isSupportedIn before routing the event.
 */
package via.statemachine;

import java.util.Collections;
import java.util.List;

/** Something that happened, with its payload; built and dispatched through {@link Builder}. */
public abstract class Event<P> {

    private P payload;

    public P getPayload() {
        return payload;
    }

    /** The states (and their subclasses) in which the event is taken; empty means any state. */
    public List<Class<? extends State<?>>> getSupportedCurrentStates() {
        return Collections.emptyList();
    }

    public Class<?> getPayloadClassType() {
        return Object.class;
    }

    /**
     * The check uses isInstance, so listing a parent state class admits all its subclasses. A null
     * list is treated like an empty one, so the event is taken in any state.
     */
    boolean isSupportedIn(State<?> state) {
        List<Class<? extends State<?>>> supported = getSupportedCurrentStates();
        if (supported == null || supported.isEmpty()) return true;
        for (Class<? extends State<?>> type : supported) {
            if (type.isInstance(state)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + payload + ")";
    }

    public static class Builder<P> {
        private final Class<? extends Event<? extends P>> eventClass;
        private Object payload;

        public Builder(Class<? extends Event<? extends P>> eventClass) {
            this.eventClass = eventClass;
        }

        public Builder<P> setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Event<?> build() {
            Event<Object> event;
            try {
                // setAccessible lets private constructors work. An event class without a
                // no-argument constructor, such as a non-static inner class, ends in
                // IllegalArgumentException.
                java.lang.reflect.Constructor<?> constructor = eventClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                event = (Event<Object>) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Can't create event " + eventClass.getName(), e);
            }
            // A null payload always passes, and the default Object type accepts every payload.
            if (payload != null && !event.getPayloadClassType().isInstance(payload)) {
                throw new IllegalArgumentException(eventClass.getSimpleName() + " takes a "
                        + event.getPayloadClassType().getName() + " payload, not " + payload.getClass().getName());
            }
            event.payload = payload;
            return event;
        }
    }
}
