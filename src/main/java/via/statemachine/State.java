/*
 * A state stores its payload in the field it inherits from TypeAndPayload, and only the
 * package-private setPayload writes it, after validatePayloadContent accepts it. The payload type
 * is read from the subclass's generic superclass, so validation needs no separate declaration. The
 * nested Builder only records a request; StateMachine.buildState reads its package-private fields
 * to choose between keeping the current state and constructing a new one by reflection.
 */
package via.statemachine;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import via.statemachine.exceptions.IllegalStatePayloadException;

/**
 * A state of the machine, holding its payload. States are made by {@link StateMachine#buildState}
 * from a {@link Builder}; a subclass checks its payload in {@link #validatePayloadContent}.
 */
public abstract class State<P> extends TypeAndPayload {

    public static <T extends State<?>> Builder<T> builder(Class<T> stateClass) {
        return new Builder<>(stateClass);
    }

    @Override
    @SuppressWarnings("unchecked")
    public P getPayload() {
        return (P) payload;
    }

    public P getStatePayload() {
        return getPayload();
    }

    /** The payload class named by the state's type argument (Object when it can't be resolved). */
    public Class<?> getPayloadClassType() {
        // Walks up from the concrete class and stops at the first parameterized superclass with a
        // class argument. For B extends A and A extends State<List<String>>, B's superclass A is
        // not parameterized, so the walk reaches A, and State<List<String>> gives the raw List. A
        // type-variable argument, as in Base<T> extends State<T>, is passed over; if every level
        // is passed over, the result is Object.
        for (Class<?> c = getClass(); c != null && c != State.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
                if (arg instanceof Class) return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    /** Throws {@link IllegalStatePayloadException} when the payload doesn't suit this state. */
    protected void validatePayloadContent(P payload) {
        // Null is always accepted, and a subclass may override this method to check the content
        // beyond its type.
        if (payload != null && !getPayloadClassType().isInstance(payload)) {
            throw new IllegalStatePayloadException(getClass(), payload, "payload must be a " + getPayloadClassType().getName());
        }
    }

    @SuppressWarnings("unchecked")
    void setPayload(Object payload) {
        // Validation runs first, so a rejected payload throws and the old payload stays in place.
        validatePayloadContent((P) payload);
        this.payload = payload;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + payload + ")";
    }

    /** What to build: the state class, its payload, and whether the current state of that class may be kept. */
    public static final class Builder<T extends State<?>> {
        final Class<T> stateClass;
        Object payload;
        /**
         * Reuse is on by default; StateMachine's constructor and reset turn it off for the initial
         * state.
         */
        boolean reuseLastState = true;
        boolean updateReusedPayload;
        boolean forceNotifyListeners;

        Builder(Class<T> stateClass) {
            this.stateClass = stateClass;
        }

        public Builder<T> setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        /** When true (the default) and the current state has this exact class, that state is kept. */
        public Builder<T> setReuseLastState(boolean reuseLastState) {
            this.reuseLastState = reuseLastState;
            return this;
        }

        /** When the current state is kept, give it this builder's payload. */
        public Builder<T> setUpdateReusedPayload(boolean updateReusedPayload) {
            this.updateReusedPayload = updateReusedPayload;
            return this;
        }

        /** When the current state is kept, still tell the listeners, as for a changed payload. */
        public Builder<T> setForceNotifyListeners(boolean forceNotifyListeners) {
            this.forceNotifyListeners = forceNotifyListeners;
            return this;
        }
    }
}
